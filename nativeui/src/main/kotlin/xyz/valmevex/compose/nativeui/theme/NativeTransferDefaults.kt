/*
 * Holds a transfer component's default settings, where a null size leaves none chosen.
 */
package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Immutable
import xyz.valmevex.compose.nativeui.core.NativeSize

@Immutable
data class NativeTransferDefaults(
    val size: NativeSize? = null,
)
