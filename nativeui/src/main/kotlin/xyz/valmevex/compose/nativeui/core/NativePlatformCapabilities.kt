package xyz.valmevex.compose.nativeui.core

import androidx.compose.runtime.Immutable

/** Capability flags reported by the current platform. */
@Immutable
data class NativePlatformCapabilities(
    val supportsMouseHover: Boolean,
    val supportsPointerIcon: Boolean,
    val supportsExternalUri: Boolean,
    val supportsSystemNotification: Boolean,
    val supportsLocalFileSystem: Boolean,
)
