/*
 * Exposes the URI handler to composition; by default, links open on Dispatchers.IO.
 */
package xyz.valmevex.compose.nativeui.core

import androidx.compose.runtime.staticCompositionLocalOf

val LocalNativeExternalUriHandler =
    staticCompositionLocalOf { NativeExternalUriRuntime.defaultHandler }
