/*
 * Exposes platform info to composition, defaulting to fixed desktop flags.
 */
package xyz.valmevex.compose.nativeui.core

import androidx.compose.runtime.staticCompositionLocalOf

val LocalNativePlatformInfo =
    staticCompositionLocalOf { NativePlatformRuntime.info }
