/*
 * Renders one header cell of a native data table and routes its interactions. A click moves to the
 * next sort state, the filter icon opens a filter popup, a selection column shows a select-all
 * control, and a handle on the right edge resizes the column by dragging. The background animates
 * between sorting, hovered and plain colors. Resizing reports a width on every move and again with
 * a final flag on release. The cell tracks its own draft and measured widths so a drag starts from
 * the width actually on screen.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.coerceAtLeast
import androidx.compose.ui.unit.coerceAtMost
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.theme.NativeDataTableTokens
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * Sort, filter and resize are offered only when enableActions is true. Selection and expand
 * columns get no horizontal padding and are centered, while other columns align by titleAlign,
 * falling back to align.
 */
@Composable
internal fun <T> NativeDataTableHeaderCell(
    column: NativeDataTableColumn<T>,
    columnType: NativeDataTableColumnType,
    width: Dp,
    height: Dp,
    tokens: NativeDataTableTokens,
    size: NativeSize,
    isLast: Boolean,
    singleLine: Boolean,
    fixedShadow: NativeDataTableFixedShadow?,
    sortOrder: NativeDataTableSortOrder?,
    filterValues: List<Any>,
    allPageSelected: Boolean,
    somePageSelected: Boolean,
    selectionMode: NativeDataTableSelectionMode,
    disabled: Boolean,
    enableActions: Boolean,
    onSortChange: (Any?, NativeDataTableSortState?) -> Unit,
    onFilterChange: (Any, List<Any>) -> Unit,
    onColumnResize: (NativeDataTableColumn<T>, Dp, Boolean) -> Unit,
    onToggleAll: () -> Unit,
    onSelectionOption: (NativeDataTableSelectionOption<T>) -> Unit,
) {
    val interactionSource = remember { MutableInteractionSource() }
    val hovered by interactionSource.collectIsHoveredAsState()
    val canSort = enableActions && (column.sorter != null || column.sortable)
    val canFilter = enableActions && (column.filterOptions.isNotEmpty() || column.renderFilterMenu != null)
    // resizeDraft restarts from the width parameter whenever that changes, and otherwise holds the
    // width of the drag in progress.
    var resizeDraft by remember(width) { mutableStateOf(width) }
    var resizing by remember { mutableStateOf(false) }
    var measuredWidthPx by remember { mutableStateOf(0) }
    // The resize pointerInput is keyed only on the column key and width limits, so it does not
    // restart when the width changes. These updated states let the running gesture read the
    // current measured and given widths.
    val latestMeasuredWidthPx = rememberUpdatedState(measuredWidthPx)
    val latestWidth = rememberUpdatedState(width)
    val resizeInteractionSource = remember { MutableInteractionSource() }
    val resizeHovered by resizeInteractionSource.collectIsHoveredAsState()
    val density = LocalDensity.current
    val background by animateColorAsState(
        targetValue = when {
            sortOrder != null -> tokens.thColorSorting
            hovered -> tokens.thColorHover
            else -> tokens.thColor
        },
        animationSpec = tween(NativeThemeDefaults.motion.durationMid, easing = NativeDataTableEasing),
        label = "nativeDataTableHeaderBackground",
    )
    // Sortable cells move to the next sort state computed from the current order. Non-sortable
    // cells use hoverable on the same interaction source, so the hover background still applies
    // without any click action.
    val clickableModifier = if (canSort) {
        Modifier
            .pointerHoverIcon(nativeClickablePointerIcon(true))
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = {
                    onSortChange(column.key, column.nativeDataTableNextSortState(sortOrder))
                },
            )
    } else {
        Modifier.hoverable(interactionSource = interactionSource)
    }

    Box(
        modifier = Modifier
            .width(width)
            .height(height)
            .onSizeChanged { measuredWidthPx = it.width }
            .background(background)
            .drawNativeTableCellBorder(tokens.borderColor, true, !singleLine && !isLast)
            .drawNativeDataTableFixedShadow(fixedShadow, tokens.fixedColumnShadow)
            .then(clickableModifier)
            .padding(
                horizontal = if (columnType == NativeDataTableColumnType.Selection || columnType == NativeDataTableColumnType.Expand) 0.dp else tokens.thPadding(size),
            ),
        contentAlignment = when (columnType) {
            NativeDataTableColumnType.Selection,
            NativeDataTableColumnType.Expand,
            -> Alignment.Center
            else -> column.titleAlign?.toAlignment() ?: column.align.toAlignment()
        },
    ) {
        when (column.type) {
            NativeDataTableColumnType.Selection -> {
                // The select-all box appears only in multiple selection mode with actions on;
                // otherwise the selection header stays empty. It shows as indeterminate when some,
                // but not all, rows on the page are selected.
                if (enableActions && selectionMode == NativeDataTableSelectionMode.Multiple) {
                    NativeDataTableSelectionHeader(
                        column = column,
                        checked = allPageSelected,
                        indeterminate = somePageSelected && !allPageSelected,
                        disabled = disabled,
                        onToggleAll = onToggleAll,
                        onSelectionOption = onSelectionOption,
                    )
                }
            }

            else -> {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start,
                ) {
                    // weight(1f) gives the title the leftover width, which pushes the sorter and
                    // filter icons to the end of the row.
                    Box(
                        modifier = Modifier.weight(1f),
                        contentAlignment = (column.titleAlign ?: column.align).toAlignment(),
                    ) {
                        // A custom renderHeader receives the current sort order and filter values,
                        // and replaces the default one-line, ellipsized title.
                        if (column.renderHeader != null) {
                            column.renderHeader.invoke(NativeDataTableHeaderScope(column, sortOrder, filterValues))
                        } else {
                            Text(
                                text = column.title,
                                modifier = Modifier.fillMaxWidth(),
                                color = tokens.thTextColor,
                                fontSize = tokens.fontSize(size),
                                fontWeight = FontWeight(tokens.thFontWeight),
                                lineHeight = tokens.lineHeight,
                                textAlign = (column.titleAlign ?: column.align).toTextAlign(),
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                            )
                        }
                    }

                    // The sorter icon sits 4 dp after the title and appears only on sortable
                    // cells.
                    if (canSort) {
                        Box(
                            modifier = Modifier.padding(start = 4.dp),
                            contentAlignment = Alignment.TopStart,
                        ) {
                            // A custom renderSorterIcon replaces the default icon, which turns to
                            // the active color while the column is sorted.
                            if (column.renderSorterIcon != null) {
                                column.renderSorterIcon.invoke(NativeDataTableSorterIconScope(column, sortOrder))
                            } else {
                                NativeDataTableSorterIcon(
                                    order = sortOrder,
                                    size = tokens.sorterSize,
                                    color = if (sortOrder != null) tokens.thIconColorActive else tokens.thIconColor,
                                )
                            }
                        }
                    }

                    if (canFilter) {
                        // Selections from the trigger's popup reach onFilterChange together with
                        // this column's key.
                        NativeDataTableFilterTrigger(column, filterValues, tokens, onFilterChange)
                    }
                }
            }
        }

        if (enableActions && column.resizable) {
            // The 18 dp handle sits on the right edge above the cell content at zIndex 4, with a
            // horizontal resize pointer.
            Box(
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .width(18.dp)
                    .fillMaxHeight()
                    .zIndex(4f)
                    .hoverable(interactionSource = resizeInteractionSource)
                    .pointerHoverIcon(NativePointerIcons.HorizontalResize)
                    .pointerInput(
                        column.key,
                        column.minWidth,
                        column.maxWidth,
                    ) {
                        // Each gesture starts on any press in the handle, even one already
                        // consumed, and consumes it so that handlers which check consumption leave
                        // it alone.
                        awaitEachGesture {
                            val down = awaitFirstDown(requireUnconsumed = false)
                            down.consume()
                            // Start from the measured cell width once layout has reported it
                            val startWidth = if (latestMeasuredWidthPx.value > 0) {
                                with(density) { latestMeasuredWidthPx.value.toDp() }
                            } else {
                                // This is the fallback for a cell that has not been measured yet,
                                // when measuredWidthPx is still 0.
                                latestWidth.value
                            }
                            // Distance is summed from the press and added to the start width,
                            // rather than stepped from the last clamped value. Example: start 120
                            // dp with minWidth 80 dp; dragging left 60 dp clamps to 80 dp, and
                            // then moving back 30 dp gives 90 dp, not 110 dp.
                            var dragDistance = 0f
                            resizeDraft = startWidth
                            resizing = true
                            try {
                                while (true) {
                                    // The loop ends when an event no longer carries the original
                                    // pointer or when that pointer is released.
                                    val change = awaitPointerEvent().changes.firstOrNull { it.id == down.id } ?: break
                                    if (!change.pressed) {
                                        change.consume()
                                        break
                                    }
                                    dragDistance += change.positionChange().x
                                    change.consume()
                                    // Pixels are converted with the current density, then clamped
                                    // to minWidth and, when set, to maxWidth.
                                    var nextWidth = (startWidth + with(density) { dragDistance.toDp() })
                                        .coerceAtLeast(column.minWidth)
                                    column.maxWidth?.let { nextWidth = nextWidth.coerceAtMost(it) }
                                    resizeDraft = nextWidth
                                    onColumnResize(column, nextWidth, false)
                                }
                                // After the loop, the last draft width is reported once more with
                                // true, marking the drag as finished.
                                onColumnResize(column, resizeDraft, true)
                            } finally {
                                // The resizing flag is cleared even if the gesture is cancelled;
                                // in that case the final report with true is skipped.
                                resizing = false
                            }
                        }
                    },
                contentAlignment = Alignment.Center,
            ) {
                // A 2 dp line over half the cell height marks the handle and is highlighted while
                // hovered or dragging.
                Canvas(
                    modifier = Modifier
                        .width(2.dp)
                        .fillMaxHeight(0.5f),
                ) {
                    drawLine(
                        color = if (resizeHovered || resizing) tokens.thIconColorActive else tokens.borderColor,
                        start = Offset(0f, 0f),
                        end = Offset(0f, this.size.height),
                        strokeWidth = 2f,
                    )
                }
            }
        }
    }
}
