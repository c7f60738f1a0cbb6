package xyz.valmevex.compose.nativeui.core

/**
 * Platform families known to the library.
 */
enum class NativePlatformFamily {
    Desktop,
    Android,
    Web,
    /**
     * Used when no other family applies.
     */
    Unknown,
}
