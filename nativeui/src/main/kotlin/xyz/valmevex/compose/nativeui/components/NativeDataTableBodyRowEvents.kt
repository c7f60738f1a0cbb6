package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.isSecondaryPressed
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.unit.IntRect

// Stores the row's bounds in window coordinates so context-menu positions can be reported relative to the window.
private fun nativeDataTableBodyRowOnPositioned(
    rowBounds: MutableState<IntRect>,
    coordinates: LayoutCoordinates,
) {
    rowBounds.value = coordinates.boundsInWindow().nativeDataTableToIntRect()
}

// Secondary button press on a body row: consume the event and open the row's context menu at the pointer position.
internal fun <T> AwaitPointerEventScope.nativeDataTableBodyRowOnPointerEvent(
    props: NativeDataTableRowProps<T>?,
    row: T,
    rowIndex: Int,
    rowBounds: MutableState<IntRect>,
    event: PointerEvent,
) {
    if (event.buttons.isSecondaryPressed) {
        // Without a handler, or with no pointer change, the event is left unconsumed.
        val onContextMenu = props?.onContextMenu ?: return
        val releasedPosition = event.changes.firstOrNull()?.position ?: return
        // Consuming every change lets other handlers that skip consumed changes ignore this press.
        event.changes.forEach { change -> change.consume() }
        // Pointer positions are local to the row, so the row's window offset is added. For
        // example, a row at (100, 40) clicked at (12.7, 5.2) gives (112, 45), since toInt
        // truncates.
        onContextMenu(
            NativeDataTableContextMenuScope(
                row,
                rowIndex,
                rowBounds.value.left + releasedPosition.x.toInt(),
                rowBounds.value.top + releasedPosition.y.toInt(),
            ),
        )
    }
}

// Checkbox toggle for a body row: propagates the selection and reports the resulting key set.
private fun <T> nativeDataTableBodyRowOnCheckedChange(
    disabled: Boolean,
    loading: Boolean,
    row: T,
    rowKey: Any,
    rowKeyOf: (T) -> Any,
    checkedKeys: Set<Any>,
    selectionMode: NativeDataTableSelectionMode,
    childrenOf: (T) -> List<T>,
    cascadingSelection: Boolean,
    allowCheckingNotLoadedNodes: Boolean,
    onCheckedRowsChange: (Set<Any>, T, NativeDataTableCheckAction) -> Unit,
    next: Boolean,
) {
    // Disabled or loading rows never report a change.
    if (!disabled && !loading) {
        val nextKeys = nativeDataTableSelectionKeysAfterToggle(
            row,
            rowKey,
            rowKeyOf,
            checkedKeys,
            next,
            selectionMode,
            childrenOf,
            cascadingSelection,
            allowCheckingNotLoadedNodes,
            loading,
        )
        // The action follows the requested state, whatever keys the cascade added or removed.
        onCheckedRowsChange(
            nextKeys,
            row,
            if (next) NativeDataTableCheckAction.Check else NativeDataTableCheckAction.Uncheck,
        )
    }
}

// Radio toggle for a body row: only a check selects this row alone.
private fun <T> nativeDataTableBodyRowOnRadioChange(
    disabled: Boolean,
    loading: Boolean,
    onCheckedRowsChange: (Set<Any>, T, NativeDataTableCheckAction) -> Unit,
    rowKey: Any,
    row: T,
    next: Boolean,
) {
    // Unchecking a radio is ignored, so the selected row stays selected.
    if (next && !disabled && !loading) {
        onCheckedRowsChange(setOf(rowKey), row, NativeDataTableCheckAction.Check)
    }
}
