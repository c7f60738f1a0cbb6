/*
 * Describes a label width as either automatic or a fixed Dp value.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.unit.Dp

sealed interface NativeFormLabelWidth {
    data object Auto : NativeFormLabelWidth
    data class Fixed(val width: Dp) : NativeFormLabelWidth
}
