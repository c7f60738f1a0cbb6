/*
 * Holds right and bottom offsets plus a visual inset, all in Dp.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Stable
import androidx.compose.ui.unit.Dp

@Stable
internal data class NativeBackTopPlacement(
    val right: Dp,
    val bottom: Dp,
    val visualInset: Dp,
)
