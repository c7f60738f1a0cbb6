package xyz.valmevex.compose.nativeui.components

/** Composition key for timeline rows: either an explicit key or the row position. */
internal sealed interface NativeTimelineCompositionKey {
    /**
     * Separate types keep Explicit(0) and Positional(0) from being equal.
     */
    data class Explicit(val value: Any) : NativeTimelineCompositionKey
    data class Positional(val index: Int) : NativeTimelineCompositionKey
}
