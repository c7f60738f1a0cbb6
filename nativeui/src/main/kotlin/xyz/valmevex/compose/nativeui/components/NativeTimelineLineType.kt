package xyz.valmevex.compose.nativeui.components

/** Line drawn below a timeline row's marker: solid by default, or dashed. */
public enum class NativeTimelineLineType {
    Default,
    Dashed,
}
