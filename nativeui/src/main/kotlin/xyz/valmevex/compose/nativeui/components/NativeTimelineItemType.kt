package xyz.valmevex.compose.nativeui.components

/** Tone of a timeline row; each value picks its tone tokens. */
public enum class NativeTimelineItemType {
    Default,
    Success,
    Error,
    Warning,
    Info,
}
