package xyz.valmevex.compose.nativeui.components

/**
 * Optional hooks for NativeUI platform watchers.
 */
public enum class NativeSplitWatchProp {
    /**
     * Marker for the default split size (divider position).
     */
    DefaultSize,
}
