/*
 * Groups the heights, font sizes and button size used for one size variant of the transfer
 * component; being a data class, equal fields compare equal.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import xyz.valmevex.compose.nativeui.core.NativeSize

internal data class NativeTransferSizeSpec(
  val itemHeight: Dp,
  val headerHeight: Dp,
  val fontSize: TextUnit,
  val titleFontSize: TextUnit,
  val extraFontSize: TextUnit,
  val buttonSize: NativeSize,
)
