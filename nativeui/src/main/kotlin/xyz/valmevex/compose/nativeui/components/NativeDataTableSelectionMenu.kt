/*
 * Builds the dropdown content for the selection header's popup. A column scales with the overlay
 * motion from its top-left corner and carries the menu background, a 1dp border and 3dp rounded
 * corners. Each option becomes one fixed-width clickable row with its label. A click reports the
 * option and then sets the shared open flag to false, and the header then drops the popup.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

// Dropdown menu of the selection header: each selection option is drawn as a clickable
// label; choosing one reports it and closes the menu.
@Composable
internal fun <T> NativeDataTableSelectionMenu(
  column: NativeDataTableColumn<T>,
  onSelectionOption: (NativeDataTableSelectionOption<T>) -> Unit,
  open: MutableState<Boolean>,
  motion: NativeOverlayScaleMotion,
) {
  // The transform origin is the top-left corner, matching the popup's BottomStart placement, so
  // the menu scales open from the corner under the chevron.
  Column(
    modifier = Modifier
      .nativeOverlayScaleLayer(
        motion,
        TransformOrigin(0f, 0f),
        6.dp,
        RoundedCornerShape(3.dp),
        true,
        true,
      )
      .background(NativeThemeDefaults.semantic.dropdown.menuBackground)
      .border(
        width = 1.dp,
        color = NativeThemeDefaults.semantic.dropdown.menuBorder,
        shape = RoundedCornerShape(3.dp),
      )
      .padding(vertical = 4.dp),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start,
  ) {
    // Each option row keeps its own remembered interaction source. Passing indication = null below
    // means a click shows no press effect.
    column.selectionOptions.forEach { option ->
      val interactionSource = remember { MutableInteractionSource() }
      // The option is reported before the menu closes. The lambda is rebuilt only when the
      // callback or the option changes.
      val onClick = remember(onSelectionOption, option) {
        {
          onSelectionOption(option)
          open.value = false
        }
      }
      Box(
        modifier = Modifier
          .width(NativeDataTableSelectionMenuWidth)
          .pointerHoverIcon(nativeClickablePointerIcon(true))
          .clickable(
            interactionSource = interactionSource,
            indication = null,
            onClick = onClick,
          )
          .padding(horizontal = 12.dp, vertical = 7.dp),
      ) {
        // Labels use a fixed 13sp size and a 1.4em line height rather than table tokens, so they
        // do not follow the table's size setting.
        Text(
          text = option.label,
          color = NativeThemeDefaults.palette.text,
          fontSize = 13.sp,
          lineHeight = 1.4.em,
        )
      }
    }
  }
}
