/*
 * Holds optional avatar defaults; every field defaults to null, so a bare instance sets nothing.
 */
package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Immutable
import xyz.valmevex.compose.nativeui.core.NativeSize

@Immutable
data class NativeAvatarDefaults(
    val size: NativeSize? = null,
    val round: Boolean? = null,
    val bordered: Boolean? = null,
)
