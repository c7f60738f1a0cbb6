package xyz.valmevex.compose.nativeui.core

import androidx.compose.runtime.Immutable

/** Platform family together with its capability flags. */
@Immutable
data class NativePlatformInfo(
    val family: NativePlatformFamily,
    val capabilities: NativePlatformCapabilities,
)
