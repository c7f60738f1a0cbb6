/*
 * Renders the open selection menu for a data table column: one clickable row per selection option,
 * drawn in the theme's dropdown colours inside a scale-animated overlay that grows from its
 * top-left corner. The open flag is a MutableState<Boolean> owned by the caller and read and
 * written through two small helpers. Clicking a row hands the option to the callback and then sets
 * the flag to false.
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

// Selection menu content shown by the selection header; picking an option reports it and closes the menu.
@Composable
private fun NativeDataTableSelectionMenuContent(
    menuColumn: NativeDataTableColumn,
    onSelectionOptionSelected: (NativeDataTableSelectionOption) -> Unit,
    selectionHeaderOpen: MutableState<Boolean>,
    motion: NativeOverlayScaleMotion,
) {
    // Background and border use the same 3.dp rounded shape, so the fill and the outline share
    // corners.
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
                1.dp,
                NativeThemeDefaults.semantic.dropdown.menuBorder,
                RoundedCornerShape(3.dp),
            )
            .padding(vertical = 4.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Rows follow the list order; with no options the menu is just its border plus 8dp of
        // vertical padding (4dp top and bottom).
        menuColumn.selectionOptions.forEach { option ->
            Box(
                modifier = Modifier
                    .width(NativeDataTableSelectionMenuWidth)
                    .pointerHoverIcon(nativeClickablePointerIcon(true))
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                    ) {
                        // The callback runs before the flag is cleared, so the caller handles the
                        // option while the menu still counts as open.
                        onSelectionOptionSelected(option)
                        // Writing false to the shared state recomposes whatever reads the flag.
                        setSelectionHeaderOpen(selectionHeaderOpen, false)
                    }
                    .padding(horizontal = 12.dp, vertical = 7.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                // At 13sp with a 1.4em line height, each label line is about 18.2sp tall.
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

/**
 * Reading the value during composition subscribes the caller to later changes of the flag.
 */
private fun selectionHeaderOpen(selectionHeaderOpen: MutableState<Boolean>): Boolean =
    selectionHeaderOpen.value

private fun setSelectionHeaderOpen(
    selectionHeaderOpen: MutableState<Boolean>,
    value: Boolean,
) {
    selectionHeaderOpen.value = value
}
