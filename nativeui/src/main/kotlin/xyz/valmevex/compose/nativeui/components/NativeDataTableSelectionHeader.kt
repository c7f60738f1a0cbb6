/*
 * Renders the selection column's header cell. A centred checkbox reports any change through
 * onToggleAll. When the column has selection options, an 18dp chevron at the right edge also
 * toggles a popup menu. The open flag is one remembered MutableState shared by the chevron's press
 * handler, the popup's dismiss request and the menu's item clicks. Any of the three can close the
 * popup, and the popup leaves composition once the flag is false.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.layout
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

// Selection header: draws a checkbox for all rows and, when options exist, an expandable
// chevron that opens a popup of selection options.
@Composable
internal fun <T> NativeDataTableSelectionHeader(
    column: NativeDataTableColumn<T>,
    checked: Boolean,
    indeterminate: Boolean,
    disabled: Boolean,
    onToggleAll: () -> Unit,
    onSelectionOption: (NativeDataTableSelectionOption<T>) -> Unit
) {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        // The checkbox's new boolean is ignored, so the header's onToggleAll alone decides what
        // toggling all means. The lambda is kept across recompositions and rebuilt only when
        // onToggleAll changes.
        val checkboxCallback = remember(onToggleAll) {
            { _: Boolean -> onToggleAll() }
        }
        NativeCheckbox(
            checked = checked,
            size = NativeSize.Small,
            indeterminate = indeterminate,
            disabled = disabled,
            onCheckedChange = checkboxCallback
        )
        // A column with no selection options gets no chevron, no open state and no popup.
        if (column.selectionOptions.isNotEmpty()) {
            // The state object is kept, not only the delegated variable, because the dismiss
            // lambda and NativeDataTableSelectionMenu write openState.value directly.
            val openState = remember { mutableStateOf(false) }
            var open by openState
            // The handler is rebuilt when disabled changes, and pointerInput is keyed on disabled,
            // so the gesture loop restarts. When disabled, the block returns without awaiting any
            // gesture, so presses do nothing.
            val handlePointer = remember(disabled) {
                PointerInputEventHandler {
                    if (!disabled) {
                        awaitEachGesture {
                            // Each press on the chevron toggles the options popup.
                            awaitFirstDown()
                            // The flag flips on the press itself, without waiting for release. A
                            // second press on the chevron closes an open popup.
                            open = !open
                        }
                    }
                }
            }
            // The 4dp offset pushes the chevron's 18dp target partly past the cell's right edge.
            // The hover icon shows as clickable only when enabled.
            Box(
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .offset(x = 4.dp)
                    .size(18.dp)
                    .pointerHoverIcon(nativeClickablePointerIcon(!disabled))
                    .pointerInput(disabled, handlePointer),
                contentAlignment = Alignment.Center
            ) {
                // When disabled, the chevron uses the palette's disabled text color, whatever its
                // open state.
                val chevronColor = if (disabled) {
                    NativeThemeDefaults.palette.textDisabled
                } else {
                    NativeThemeDefaults.semantic.dataTable.thIconColor
                }
                NativeDataTableChevronIcon(expanded = open, color = chevronColor)
                // The popup opens below the chevron, aligned to its start, with a 4px gap and an
                // 8px margin. Dismissing it clears the shared flag, which removes the whole branch
                // from composition.
                if (open) {
                    NativePopupLayer(
                        visible = true,
                        popupPositionProvider = NativeFollowerPositionProvider(
                            placement = NativePopupPlacement.BottomStart,
                            gapPx = 4,
                            marginPx = 8
                        ),
                        hiddenScale = 0.85f,
                        onDismissRequest = remember { { openState.value = false } },
                    ) { motion ->
                        NativeDataTableSelectionMenu(column, onSelectionOption, openState, motion)
                    }
                }
            }
        }
    }
}
