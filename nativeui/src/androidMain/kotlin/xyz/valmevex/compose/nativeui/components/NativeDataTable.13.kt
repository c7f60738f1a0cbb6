/*
 * Supports an Android data table: it works out how a column's sort order cycles, turns pointer
 * gestures on rows into clicks with press feedback, and picks size-based tokens and alignments. It
 * also forwards table events to a controller binding or to local state. A sort request is first
 * resolved into a controller command and then handed to updateSort. When the effect is disposed,
 * each controller handler is detached only if it is still the one this table installed, so
 * handlers installed by another table stay in place. The virtual scroll offset lives in a
 * MutableState that is read and written through a small getter and setter.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.pointer.PointerType
import androidx.compose.ui.input.pointer.isPrimaryPressed
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.TextUnit
import kotlin.math.hypot
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.theme.NativeDataTableTokens

/**
 * Works out the next sort state for a column from its current order. By default the order cycles
 * null → Ascend → Descend → null, so a fourth click on a column returns to its first state. A
 * column's customNextSortOrder takes precedence, but if it returns null the elvis falls through to
 * the default cycle.
 */
private fun <T> nativeDataTableNextSortState(
    column: NativeDataTableColumn<T>,
    current: NativeDataTableSortOrder?,
): NativeDataTableSortState? {
    val nextOrder = column.customNextSortOrder?.invoke(current) ?: when (current) {
        null -> NativeDataTableSortOrder.Ascend
        NativeDataTableSortOrder.Ascend -> NativeDataTableSortOrder.Descend
        NativeDataTableSortOrder.Descend -> null
    }
    // A null next order gives no sort state, which leaves the column unsorted. A column without
    // sorterPriority gets priority 0.
    return nextOrder?.let {
        NativeDataTableSortState(
            columnKey = column.key,
            order = it,
            priority = column.sorterPriority ?: 0,
        )
    }
}

/**
 * Returns true for touch, stylus and other non-mouse pointers. A mouse press counts only with the
 * primary button, so a right-click returns false.
 */
internal fun nativeDataTableAcceptsRowPress(pointerType: PointerType, primaryButtonPressed: Boolean): Boolean =
    pointerType != PointerType.Mouse || primaryButtonPressed

/**
 * Feedback stays on while either flag is set, so a row that is hovered but not pressed still shows
 * it.
 */
internal fun nativeDataTableRowShowsInteractionFeedback(hovered: Boolean, pressed: Boolean): Boolean =
    hovered || pressed

/**
 * The pointerInput is keyed on both interactionSource and onClick, so the gesture loop restarts
 * whenever either one changes.
 */
private fun Modifier.nativeDataTableRowClick(
    interactionSource: MutableInteractionSource,
    onClick: () -> Unit,
): Modifier = pointerInput(interactionSource, onClick) {
    awaitEachGesture {
        // Passing requireUnconsumed = false lets the row see the down even when a child has
        // already consumed it.
        val down = awaitFirstDown(requireUnconsumed = false)
        // Mouse presses only count with the primary button; other pointer types always do.
        if (!nativeDataTableAcceptsRowPress(down.type, currentEvent.buttons.isPrimaryPressed)) return@awaitEachGesture
        val pressInteraction = PressInteraction.Press(down.position)
        interactionSource.tryEmit(pressInteraction)
        while (true) {
            // Only the pointer that started the press is tracked. If that pointer is missing from
            // an event, the press is cancelled instead of left hanging.
            val change = awaitPointerEvent().changes.firstOrNull { it.id == down.id }
            if (change == null) {
                interactionSource.tryEmit(PressInteraction.Cancel(pressInteraction))
                break
            }
            if (!change.pressed) {
                interactionSource.tryEmit(PressInteraction.Release(pressInteraction))
                // Release is always emitted so the press feedback ends. The click fires only if no
                // other handler consumed the up event.
                if (!change.isConsumed) onClick()
                break
            }
            // Moving past the touch slop turns the press into a drag, so the click is dropped.
            if (change.position.nativeDataTableDistanceTo(down.position) > viewConfiguration.touchSlop) {
                interactionSource.tryEmit(PressInteraction.Cancel(pressInteraction))
                break
            }
        }
    }
}

/**
 * Euclidean distance between the two points. For example, (3, 4) measured against (0, 0) gives 5.
 */
private fun Offset.nativeDataTableDistanceTo(other: Offset): Float = hypot(x - other.x, y - other.y)

/**
 * Tiny has no tokens of its own and shares the Small values. The same pattern holds in the padding
 * and row height lookups below.
 */
private fun NativeDataTableTokens.fontSize(size: NativeSize): TextUnit = when (size) {
    NativeSize.Tiny, NativeSize.Small -> fontSizeSmall
    NativeSize.Medium -> fontSizeMedium
    NativeSize.Large -> fontSizeLarge
}

private fun NativeDataTableTokens.thPadding(size: NativeSize): Dp = when (size) {
    NativeSize.Tiny, NativeSize.Small -> thPaddingSmall
    NativeSize.Medium -> thPaddingMedium
    NativeSize.Large -> thPaddingLarge
}

private fun NativeDataTableTokens.tdPadding(size: NativeSize): Dp = when (size) {
    NativeSize.Tiny, NativeSize.Small -> tdPaddingSmall
    NativeSize.Medium -> tdPaddingMedium
    NativeSize.Large -> tdPaddingLarge
}

private fun NativeDataTableTokens.rowHeight(size: NativeSize): Dp = when (size) {
    NativeSize.Tiny, NativeSize.Small -> rowHeightSmall
    NativeSize.Medium -> rowHeightMedium
    NativeSize.Large -> rowHeightLarge
}

/**
 * Left and Right map to Start and End, so they swap places under a right-to-left layout.
 */
private fun NativeDataTableAlign.toAlignment(): Alignment = when (this) {
    NativeDataTableAlign.Left -> Alignment.CenterStart
    NativeDataTableAlign.Center -> Alignment.Center
    NativeDataTableAlign.Right -> Alignment.CenterEnd
}

private fun NativeDataTableAlign.toHorizontalAlignment(): Alignment.Horizontal = when (this) {
    NativeDataTableAlign.Left -> Alignment.Start
    NativeDataTableAlign.Center -> Alignment.CenterHorizontally
    NativeDataTableAlign.Right -> Alignment.End
}

private fun NativeDataTableAlign.toTextAlign(): TextAlign = when (this) {
    NativeDataTableAlign.Left -> TextAlign.Start
    NativeDataTableAlign.Center -> TextAlign.Center
    NativeDataTableAlign.Right -> TextAlign.End
}

/**
 * toInt truncates toward zero. For example, a left edge of 10.7 becomes 10 and a top of -0.5
 * becomes 0.
 */
private fun Rect.nativeDataTableToIntRect(): IntRect =
    IntRect(left = left.toInt(), top = top.toInt(), right = right.toInt(), bottom = bottom.toInt())

private fun onSortRequested(
    leafColumns: List<NativeDataTableColumn<Any?>>,
    sortStates: List<NativeDataTableSortState>,
    controlledSortColumns: List<Any?>,
    onUpdateSorter: ((NativeDataTableSortState?) -> Unit)?,
    onUpdateSorters: ((List<NativeDataTableSortState>) -> Unit)?,
    innerSortStates: MutableState<List<NativeDataTableSortState>>,
    key: Any, order: NativeDataTableSortOrder?
) {
    // If no command is resolved for the key and order, the request is dropped and no sort state
    // changes.
    val command = nativeDataTableResolveControllerSortCommand(leafColumns, key, order) ?: return
    updateSort(
        sortStates,
        controlledSortColumns,
        onUpdateSorter,
        onUpdateSorters,
        innerSortStates,
        command.columnKey,
        command.state
    )
}

/**
 * Passes the page index straight to the binding without changing it.
 */
private fun onPageChanged(controllerBinding: NativeDataTableControllerBinding, it: Int) = controllerBinding.page(it)

private fun onSortCommand(
    controllerBinding: NativeDataTableControllerBinding,
    key: Any,
    order: NativeDataTableSortOrder?
) = controllerBinding.sort(key, order)

private fun onFiltersChanged(controllerBinding: NativeDataTableControllerBinding, it: Map<Any?, Any?>) =
    controllerBinding.filters(it)

private fun onDownloadCsv(controllerBinding: NativeDataTableControllerBinding, it: NativeDataTableCsvOptions) =
    controllerBinding.downloadCsv(it)

/**
 * Both the identity check (===) and the nulling run only when the effect leaves composition. If
 * another table has since replaced a handler, that replacement fails the check and stays on the
 * controller.
 */
private fun DisposableEffectScope.installControllerEffect(
    controller: NativeDataTableController,
    installedClearFilters: (() -> Unit)?,
    installedClearSorter: (() -> Unit)?,
    installedPage: ((Int) -> Unit)?,
    installedScrollTo: ((Int, Int, Int) -> Unit)?,
    installedSort: ((Any, NativeDataTableSortOrder?) -> Unit)?,
    installedFilters: ((Map<Any?, Any?>) -> Unit)?,
    installedFiltersProvider: (() -> Map<Any?, Any?>?)?,
    installedSortProvider: (() ->
    NativeDataTableSortCommand?)?,
    installedSortersProvider: (() -> List<NativeDataTableSortState>)?,
    installedPageProvider: (() -> Int?)?,
    installedDownloadCsv: ((NativeDataTableCsvOptions?) -> String?)?
): DisposableEffectResult = onDispose {
    // Only clear handlers the controller still holds from this table.
    if (controller.clearFiltersHandler === installedClearFilters) controller.clearFiltersHandler = null
    if (controller.clearSorterHandler === installedClearSorter) controller.clearSorterHandler = null
    if (controller.pageHandler === installedPage) controller.pageHandler = null
    if (controller.scrollToHandler === installedScrollTo) controller.scrollToHandler = null
    if (controller.sortHandler === installedSort) controller.sortHandler = null
    if (controller.filtersHandler === installedFilters) controller.filtersHandler = null
    if (controller.filtersProvider === installedFiltersProvider) controller.filtersProvider = null
    if (controller.sortProvider === installedSortProvider) controller.sortProvider = null
    if (controller.sortersProvider === installedSortersProvider) controller.sortersProvider = null
    if (controller.pageProvider === installedPageProvider) controller.pageProvider = null
    if (controller.downloadCsvHandler === installedDownloadCsv) controller.downloadCsvHandler = null
}

/**
 * Sends the scroll offset through the same setter that every other write uses.
 */
private fun onVirtualScrollChanged(virtualScrollTop: MutableState<Int>, it: Int) = setVirtualScrollTop(virtualScrollTop, it)

private fun onColumnResized(
    resizableWidths: SnapshotStateMap<Any?, Dp?>,
    onUnstableColumnResize: ((NativeDataTableColumn<Any?>, Dp) -> Unit)?,
    column: NativeDataTableColumn<Any?>,
    width: Dp,
    finished: Boolean
) {
    // The width is stored on every resize step, so the layout follows the drag as it happens. The
    // external callback fires only once, when the resize finishes.
    resizableWidths[column.key] = width
    if (finished) onUnstableColumnResize?.invoke(column, width)
}

private fun getVirtualScrollTop(virtualScrollTop: MutableState<Int>): Int = virtualScrollTop.value

/**
 * Writing the snapshot state schedules recomposition of anything that reads the offset.
 */
private fun setVirtualScrollTop(virtualScrollTop: MutableState<Int>, value: Int) {
    virtualScrollTop.value = value
}
