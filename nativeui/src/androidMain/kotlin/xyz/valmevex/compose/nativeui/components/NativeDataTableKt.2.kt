/*
 * Renders the header cell of a table's selection column. A small checkbox sits in the centre; it
 * reports clicks through onToggleAll, and the caller supplies its checked and indeterminate
 * display. An options chevron appears only when the column lists selection options. Its open state
 * lives in local remembered state: a chevron tap flips it, the popup's dismiss request clears it,
 * and it can also be cleared by a closing callback handed to selectionOptionsPopup. Chosen options
 * leave through onSelectionOption.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/*
 * The selection header of a data table. It draws a checkbox that toggles every row and,
 * when the column offers selection options, a chevron that opens a popup listing those options.
 */
@Composable
private fun <T> NativeDataTableSelectionHeader(
    column: NativeDataTableColumn<T>,
    checked: Boolean,
    indeterminate: Boolean,
    disabled: Boolean,
    onToggleAll: () -> Unit,
    onSelectionOption: (NativeDataTableSelectionOption<T>) -> Unit,
) {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
        // The new checked value is ignored, so the caller decides how toggling all rows changes
        // checked and indeterminate.
        NativeCheckbox(
            checked = checked,
            onCheckedChange = { onToggleAll() },
            disabled = disabled,
            indeterminate = indeterminate,
            size = NativeSize.Small,
        )

        if (column.selectionOptions.isNotEmpty()) {
            // This is remembered inside the branch, so if the options list empties, the state
            // leaves composition and the menu starts closed when options return.
            var menuOpen by remember { mutableStateOf(false) }
            // Aligning to the end and shifting 4 dp outward places the 18 dp tap target at the
            // cell's edge, apart from the centred checkbox.
            Box(
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .offset(x = 4.dp)
                    .size(18.dp)
                    .pointerHoverIcon(nativeClickablePointerIcon(!disabled))
                    .pointerInput(disabled) {
                        // The pointerInput key is disabled, so the handler restarts whenever that
                        // flag changes; while disabled, no gesture loop runs and taps do nothing.
                        if (!disabled) {
                            // A completed tap on the chevron toggles the options popup.
                            awaitEachGesture {
                                awaitFirstDown()
                                // A null result means the gesture was cancelled, for example by
                                // dragging off the chevron, so the menu keeps its state.
                                if (waitForUpOrCancellation() != null) {
                                    menuOpen = !menuOpen
                                }
                            }
                        }
                    },
                contentAlignment = Alignment.Center,
            ) {
                NativeDataTableChevronIcon(
                    expanded = menuOpen,
                    color = if (disabled) {
                        NativeThemeDefaults.palette.textDisabled
                    } else {
                        NativeThemeDefaults.semantic.dataTable.thIconColor
                    },
                )
                // The layer is composed only while menuOpen is true, which is why open is passed
                // as a constant true.
                if (menuOpen) {
                    NativePopupLayer(
                        open = true,
                        positionProvider = NativeFollowerPositionProvider(
                            horizontal = NativePopupPlacement.BottomStart,
                            gap = 4,
                            margin = 8,
                        ),
                        initialScale = 0.85f,
                        onDismissRequest = { menuOpen = false },
                    ) { motion ->
                        selectionOptionsPopup(column, onSelectionOption, menuOpen, motion) { menuOpen = false }
                    }
                }
            }
        }
    }
}
