/*
 * Renders one body row of a data table as a custom Layout with one cell per rendered span. Hover,
 * press and striping set an animated row background, and per-cell style, sorting and custom row
 * props can override it. Cells are sized from column widths and spans, then placed through helper
 * functions that shift and stack fixed columns against the horizontal scroll. Selection, expand
 * and ordinary cells report changes upward by building new key sets rather than mutating the ones
 * passed in. The measure policy relies on the cell order in the content matching the order of the
 * spans it indexes.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.isSecondaryPressed
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.roundToIntRect
import kotlin.math.roundToInt
import xyz.valmevex.compose.nativeui.core.LocalNativePlatformInfo
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.core.nativeOnPointerEvent
import xyz.valmevex.compose.nativeui.theme.NativeDataTableTokens
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * Uses the same control points as Compose's FastOutSlowInEasing; its only use here is the row
 * background colour animation.
 */
private val NativeDataTableEasing = CubicBezierEasing(0.4f, 0.0f, 0.2f, 1.0f)

/*
 * Body row of the data table: resolves per-cell spans, backgrounds and hover/press
 * feedback, and lays the cells out with a custom measure policy.
 */
@Composable
internal fun <T> NativeDataTableBodyRow(
    columns: List<NativeDataTableResolvedColumn<T>>,
    displayRow: NativeDataTableDisplayRow<T>,
    rowHeight: Dp,
    tokens: NativeDataTableTokens,
    size: NativeSize,
    striped: Boolean,
    singleLine: Boolean,
    singleColumn: Boolean,
    drawBottom: Boolean,
    sortStates: List<NativeDataTableSortState>,
    checked: Boolean,
    checkedKeys: Set<Any>,
    disabled: Boolean,
    selectionMode: NativeDataTableSelectionMode,
    expanded: Boolean,
    expandedKeys: Set<Any>,
    rowKeyOf: (T) -> Any,
    children: (T) -> List<T>?,
    indent: Dp,
    cascade: Boolean,
    allowCheckingNotLoaded: Boolean,
    renderCell: @Composable NativeDataTableCellScope<T>.() -> Unit,
    renderExpandIcon: @Composable NativeDataTableExpandIconScope<T>.() -> Unit,
    rowProps: ((T, Int) -> NativeDataTableRowProps<T>)?,
    rowModifier: ((T, Int) -> Modifier)?,
    horizontalScrollPx: Int,
    viewportWidthPx: Int,
    shadowViewportWidthPx: Int,
    fixedMetrics: NativeDataTableFixedMetrics,
    visibleColumnIndices: Set<Int>?,
    allRows: List<NativeDataTableDisplayRow<T>>,
    allowRowSpan: Boolean,
    rowOrdinal: Int,
    loading: Boolean,
    onCheckedChange: (Set<Any>, T, NativeDataTableCheckAction) -> Unit,
    onExpandedChange: (Set<Any>) -> Unit,
    onLoad: (T) -> Unit,
    onRowClick: ((T) -> Unit)?,
) {
    val row = displayRow.row
    val rowIndex = displayRow.rowIndex
    val rowKey = displayRow.key
    val density = LocalDensity.current
    // One interaction source is shared by hover, press and the click modifier, so hover and press
    // feedback track the same pointer events that trigger the click.
    val rowInteractionSource = remember { MutableInteractionSource() }
    val customRowProps = rowProps?.invoke(row, rowIndex)
    // A click handler from the row props takes precedence over the table-wide onRowClick; when
    // both are null the row gets no click handling, press state or pointer icon.
    val resolvedRowClick = customRowProps?.onClick ?: onRowClick
    val rowIsClickable = resolvedRowClick != null
    val supportsMouseHover = LocalNativePlatformInfo.current.capabilities.supportsMouseHover
    // Hover is only read on platforms that report mouse-hover support, so touch-only platforms
    // never show hover colouring.
    val rowIsHovered =
        supportsMouseHover && rowInteractionSource.collectIsHoveredAsState().value
    val rowIsPressed =
        rowIsClickable && rowInteractionSource.collectIsPressedAsState().value
    // Updated on every global positioning pass and later read by the context-menu handler to turn
    // row-local press positions into window coordinates.
    var rowWindowBounds by remember { mutableStateOf(IntRect.Zero) }
    val rowBackground by animateColorAsState(
        targetValue = when {
            // Interaction feedback wins over striping, so a hovered or pressed striped row still
            // shows the hover colour.
            nativeDataTableRowShowsInteractionFeedback(
                hovered = rowIsHovered,
                pressed = rowIsPressed,
            ) -> tokens.tdColorHover
            // Striping uses the row's ordinal rather than its data index: ordinals 1, 3, 5 get the
            // striped colour and 0, 2, 4 the plain one.
            striped && rowOrdinal % 2 == 1 -> tokens.tdColorStriped
            else -> tokens.tdColor
        },
        animationSpec = tween(
            durationMillis = NativeThemeDefaults.motion.durationMid,
            easing = NativeDataTableEasing,
        ),
        label = "nativeDataTableRowBackground",
    )
    // Recomputed only when these inputs change, since span resolution looks at every row in the
    // table and not just this one.
    val cellSpans = remember(columns, allRows, rowOrdinal, allowRowSpan) {
        nativeDataTableCellSpans(columns, allRows, rowOrdinal, allowRowSpan)
    }
    // Filtering drops spans for columns outside the visible set, but x positions are still
    // computed from the full column list, so the cells that remain keep their places.
    val renderedSpans = remember(cellSpans, visibleColumnIndices) {
        if (visibleColumnIndices == null) {
            cellSpans
        } else {
            cellSpans.filter { span -> span.columnIndex in visibleColumnIndices }
        }
    }
    // Sums every column, visible or not, so the row keeps the full table width however many cells
    // are rendered.
    val totalTableWidth = columns.fold(0.dp) { width, column -> width + column.width }

    // The positioning callback is remembered without keys so the same lambda instance is reused;
    // it writes to the state holder, which stays the same across recompositions.
    var rowLayoutModifier = Modifier
        .width(totalTableWidth)
        .height(rowHeight)
        .onGloballyPositioned(
            remember {
                { coordinates: LayoutCoordinates ->
                    rowWindowBounds = coordinates.boundsInWindow().roundToIntRect()
                }
            },
        )
    // Hoverable is added only on hover-capable platforms, matching the hover read above.
    if (supportsMouseHover) {
        rowLayoutModifier = rowLayoutModifier.hoverable(rowInteractionSource)
    }
    // Caller modifiers from rowModifier and the row props come before the press listener and click
    // handling in the chain.
    rowLayoutModifier = rowLayoutModifier
        .then(rowModifier?.invoke(row, rowIndex) ?: Modifier)
        .then(customRowProps?.modifier ?: Modifier)
        .nativeOnPointerEvent(
            PointerEventType.Press,
            PointerEventPass.Initial,
            remember<AwaitPointerEventScope.(PointerEvent) -> Unit>(customRowProps, row, rowIndex) {
                { event ->
                    val change = event.changes.firstOrNull()
                    // Only secondary-button presses with a context-menu callback are reported;
                    // other presses pass through, and since this listens in the Initial pass it
                    // sees the press before the row's own click handling.
                    val onContextMenu = customRowProps?.onContextMenu
                    // Example: row bounds starting at (10, 200) and a press at local (35.6, 12.2)
                    // produce a window offset of (46, 212).
                    if (change != null && onContextMenu != null && event.buttons.isSecondaryPressed) {
                        // Report the press in window coordinates.
                        onContextMenu(
                            row,
                            rowIndex,
                            IntOffset(
                                rowWindowBounds.left + change.position.x.roundToInt(),
                                rowWindowBounds.top + change.position.y.roundToInt(),
                            ),
                        )
                    }
                }
            },
        )
    // The clickable pointer icon and the click modifier are added together, and only when a click
    // handler resolved above.
    if (rowIsClickable) {
        rowLayoutModifier = rowLayoutModifier.then(
            Modifier
                .pointerHoverIcon(nativeClickablePointerIcon(true))
                .nativeDataTableRowClick(
                    rowInteractionSource,
                    remember(resolvedRowClick, row) {
                        {
                            // Rebuilt only when the handler or the row changes, so the click
                            // modifier is not recreated on each recomposition.
                            resolvedRowClick.invoke(row)
                        }
                    },
                ),
        )
    }

    // All values read inside the policy are keys here; leaving one out would let the remembered
    // policy place cells from stale sizes or scroll positions.
    val rowPlacementMeasurePolicy = remember(
        renderedSpans,
        columns,
        density,
        rowHeight,
        totalTableWidth,
        horizontalScrollPx,
        viewportWidthPx,
        fixedMetrics,
    ) {
        MeasurePolicy { measurables, _ ->
            val placements = mutableListOf<NativeDataTableCellPlacement>()
            // Measurables are matched to spans by index, which requires every span below to emit
            // exactly one layout child in the same order.
            val placeables = measurables.mapIndexed { measurableIndex, measurable ->
                val span = renderedSpans[measurableIndex]
                val column = columns[span.columnIndex].column
                // Width is the sum of the spanned columns. Example: widths 80, 120, 100 dp with a
                // span starting at column 1 and colSpan 2 give 220 dp, which is 440 px at density
                // 2.
                val widthPx = with(density) {
                    columns.drop(span.columnIndex).take(span.colSpan)
                        .fold(0.dp) { value, spannedColumn -> value + spannedColumn.width }
                        .roundToPx()
                }
                // The unscrolled x offset is the sum of the widths before the span's first column;
                // in the example above that is 80 dp, or 160 px.
                val x = with(density) {
                    columns.take(span.columnIndex)
                        .fold(0.dp) { value, previousColumn -> value + previousColumn.width }
                        .roundToPx()
                }
                placements += NativeDataTableCellPlacement(column.key, x, widthPx, column.fixed)
                // A cell spanning several rows is measured taller than the row itself (rowHeight
                // 40 dp with rowSpan 3 gives 120 dp), so it extends down over the following rows.
                // Negative sizes are clamped to zero before being turned into fixed constraints.
                val heightPx = with(density) { (rowHeight * span.rowSpan).roundToPx() }
                measurable.measure(
                    Constraints.fixed(
                        width = widthPx.coerceAtLeast(0),
                        height = heightPx.coerceAtLeast(0),
                    ),
                )
            }
            // The row reports only a single row height whatever the cell spans, so row-spanning
            // cells draw outside the row's bounds.
            layout(
                width = with(density) { totalTableWidth.roundToPx() },
                height = with(density) { rowHeight.roundToPx() },
            ) {
                // Cells are placed in ascending z-index order; sortedBy keeps equal z-indices in
                // column order, so fixed cells are placed after scrolling ones whenever their
                // z-index is higher.
                placeables.indices
                    .sortedBy { nativeDataTableFixedZIndex(placements[it].fixed) }
                    .forEach { placeableIndex ->
                        val placement = placements[placeableIndex]
                        // The final x comes from the helper, using the scroll offset, viewport
                        // width and fixed metrics, and y is always 0 because spans only grow
                        // downward.
                        placeRelative(
                            placeable = placeables[placeableIndex],
                            x = nativeDataTableFixedPlacedX(
                                placement.fixed,
                                placement.columnKey,
                                placement.x,
                                horizontalScrollPx,
                                viewportWidthPx,
                                placement.width,
                                fixedMetrics,
                            ),
                            y = 0,
                            zIndex = nativeDataTableFixedZIndex(placement.fixed),
                        )
                    }
            }
        }
    }

    Layout(
        modifier = rowLayoutModifier,
        content = {
            renderedSpans.forEach { span ->
                val index = span.columnIndex
                val resolved = columns[index]
                val column = resolved.column
                // A cell counts as sorting when any active sort state names its column, whatever
                // the sort direction.
                val cellSorting = sortStates.any { it.columnKey == column.key }
                // Same span width as in the measure policy, but kept in dp for the cell
                // composable.
                val spanWidth = columns
                    .drop(index)
                    .take(span.colSpan)
                    .fold(0.dp) { value, spannedColumn -> value + spannedColumn.width }
                val style = column.cellStyle?.invoke(row, rowIndex)
                // Background precedence: the cell style's colour, then the sorting colour, then
                // the animated row colour.
                val cellBackground =
                    style?.backgroundColor
                        ?: if (cellSorting) tokens.tdColorSorting else rowBackground
                // A background colour from the row props overrides all of the above, including
                // hover and sorting colours.
                val resolvedCellBackground =
                    customRowProps?.backgroundColor ?: cellBackground
                // The boolean after the shadow is true when the span reaches the last column: with
                // 3 columns, a span at index 1 with colSpan 2 gives 3 > 2. The next flag is always
                // false in single-column mode.
                NativeDataTableCell(
                    column.type,
                    spanWidth,
                    rowHeight * span.rowSpan,
                    tokens,
                    size,
                    column.align,
                    resolvedCellBackground,
                    nativeDataTableFixedShadow(
                        columns,
                        index,
                        horizontalScrollPx,
                        shadowViewportWidthPx,
                        fixedMetrics,
                    ),
                    index + span.colSpan > columns.lastIndex,
                    singleLine,
                    drawBottom && !singleColumn,
                    column.cellModifier?.invoke(row, rowIndex) ?: Modifier,
                ) {
                    when (column.type) {
                        NativeDataTableColumnType.Selection -> {
                            // Checking is disabled for disabled rows, and while loading unless
                            // allowCheckingNotLoaded is set.
                            val enabled = !disabled && (allowCheckingNotLoaded || !loading)
                            // Single mode always reports Check with a set containing only this
                            // row's key, so it replaces any other selection; modes other than
                            // Single and Multiple render no control.
                            if (selectionMode == NativeDataTableSelectionMode.Single) {
                                NativeRadio(
                                    checked = checked,
                                    onCheckedChange = {
                                        onCheckedChange(setOf(rowKey), row, NativeDataTableCheckAction.Check)
                                    },
                                    enabled = enabled,
                                    size = size,
                                )
                            } else if (selectionMode == NativeDataTableSelectionMode.Multiple) {
                                // Example: with checkedKeys {a}, checking row b whose loaded
                                // children are c and d, with cascade on, reports {a, b, c, d};
                                // unchecking b afterwards reports {a}.
                                NativeCheckbox(
                                    checked = checked,
                                    onCheckedChange = {
                                        // Cascading selection also toggles every loaded descendant.
                                        val affectedKeys = mutableSetOf(rowKey)
                                        if (cascade) {
                                            // Walks descendants breadth-first; a null children
                                            // list counts as not loaded and is skipped, so
                                            // unloaded subtrees add no keys. Repeated keys merge
                                            // in the set.
                                            val pending = ArrayDeque(children(row).orEmpty())
                                            while (pending.isNotEmpty()) {
                                                val child = pending.removeFirst()
                                                affectedKeys += rowKeyOf(child)
                                                children(child)?.let(pending::addAll)
                                            }
                                        }
                                        if (checked) {
                                            // Set subtraction removes the row and its collected
                                            // descendants from the current selection without
                                            // touching unrelated keys.
                                            onCheckedChange(
                                                checkedKeys - affectedKeys,
                                                row,
                                                NativeDataTableCheckAction.Uncheck,
                                            )
                                        } else {
                                            onCheckedChange(
                                                checkedKeys + affectedKeys,
                                                row,
                                                NativeDataTableCheckAction.Check,
                                            )
                                        }
                                    },
                                    enabled = enabled,
                                    size = size,
                                )
                            }
                        }
                        NativeDataTableColumnType.Expand -> Row(
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // Indentation grows with tree depth: level 2 with an indent of 16 dp
                            // gives a 32 dp spacer before the icon.
                            Spacer(modifier = Modifier.width(indent * displayRow.level))
                            renderExpandIcon(
                                NativeDataTableExpandIconScope(
                                    row = row,
                                    expanded = expanded,
                                    tokens = tokens,
                                    size = size,
                                    onToggle = {
                                        // Rows whose children are not loaded yet are loaded first.
                                        if (children(row) == null) {
                                            onLoad(row)
                                        } else {
                                            // Toggling adds or removes only this row's key, so
                                            // other rows keep their expanded state.
                                            onExpandedChange(
                                                if (expanded) expandedKeys - rowKey else expandedKeys + rowKey,
                                            )
                                        }
                                    },
                                ),
                            )
                        }
                        else -> renderCell(
                            NativeDataTableCellScope(
                                row = row,
                                rowIndex = rowIndex,
                                column = column,
                                style = style,
                                tokens = tokens,
                                size = size,
                            ),
                        )
                    }
                }
            }
        },
        measurePolicy = rowPlacementMeasurePolicy,
    )
}
