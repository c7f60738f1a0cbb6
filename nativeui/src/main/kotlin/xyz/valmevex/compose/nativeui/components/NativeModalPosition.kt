/*
 * Optional edge offsets for a modal, where a null side leaves that edge unset.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Immutable
import androidx.compose.ui.unit.Dp

@Immutable
data class NativeModalPosition(
    val left: Dp? = null,
    val top: Dp? = null,
    val right: Dp? = null,
    val bottom: Dp? = null,
)
