/*
 * Shows a column's filter icon and owns the open flag of its popup. The icon takes its active look
 * whenever values is non-empty, and a column's renderFilterIcon replaces the default icon. The
 * state object itself is handed to the popup content, so the panel or a custom menu can close the
 * popup by writing to it.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.theme.NativeDataTableTokens

// Small clickable filter icon in a column header; clicking it toggles the filter popup.
@OptIn(ExperimentalComposeUiApi::class)
@Composable
internal fun <T> NativeDataTableFilterTrigger(
    column: NativeDataTableColumn<T>,
    values: List<Any>,
    tokens: NativeDataTableTokens,
    onFilterChange: (Any, List<Any>) -> Unit,
) {
    // The MutableState is kept apart from the delegated var so it can be passed to
    // FilterTriggerPopupContent.
    val openState = remember { mutableStateOf(false) }
    var open by openState
    val triggerModifier = Modifier
        .size(22.dp)
        .pointerHoverIcon(nativeClickablePointerIcon(true))
        // Keep press/release on the trigger from reaching the header underneath.
        .onPointerEvent(PointerEventType.Press) { event ->
            event.changes.forEach { it.consume() }
        }
        .onPointerEvent(PointerEventType.Release) { event ->
            event.changes.forEach { it.consume() }
        }
    val interactionSource = remember { MutableInteractionSource() }
    // Each click flips open, so a second click on the icon closes the popup.
    Box(
        triggerModifier
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = {
                    open = !open
                },
            ),
        contentAlignment = Alignment.Center,
    ) {
        // A custom icon receives the same active flag, plus whether the popup is currently
        // showing.
        column.renderFilterIcon?.let { render ->
            render(
                NativeDataTableFilterIconScope(
                    column = column,
                    active = values.isNotEmpty(),
                    show = open,
                ),
            )
        } ?: NativeDataTableFilterIcon(
            active = values.isNotEmpty(),
            size = tokens.filterSize,
            color = if (values.isNotEmpty()) tokens.thIconColorActive else tokens.thIconColor,
        )
        if (open) {
            // Remembered inside the open branch, so a new provider is created each time the popup
            // opens.
            val placement = remember { NativeFollowerPositionProvider(NativePopupPlacement.BottomEnd, 4, 8) }
            // visible is fixed to true because the layer exists only while open is true;
            // dismissing sets open to false, which removes it.
            NativePopupLayer(
                visible = true,
                popupPositionProvider = placement,
                hiddenScale = 0.85f,
                onDismissRequest = { open = false },
            ) { motion ->
                FilterTriggerPopupContent(
                    column = column,
                    values = values,
                    tokens = tokens,
                    onFilterChange = onFilterChange,
                    open = openState,
                    motion = motion,
                )
            }
        }
    }
}
