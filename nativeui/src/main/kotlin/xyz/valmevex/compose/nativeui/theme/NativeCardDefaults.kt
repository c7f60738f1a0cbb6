/*
 * Both fields default to null, so an instance built with no arguments leaves card size and border
 * unset.
 */
package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Immutable
import xyz.valmevex.compose.nativeui.core.NativeCardSize

@Immutable
data class NativeCardDefaults(
    val size: NativeCardSize? = null,
    val bordered: Boolean? = null,
)
