/*
 * Renders one data-table header cell as a composable. Its background animates from the sort and
 * hover state, and a click turns into the column's next sort state when sorting is allowed. Its
 * body is either a multi-select header or a title row with optional sorter icon and filter
 * trigger. When actions are on and the column is resizable, a trailing drag handle tracks a draft
 * width starting from the measured cell width. The handle reports each step through onColumnResize
 * with false and the final width with true. The cell keeps only hover, draft and measured-width
 * state; sorting, filtering and resizing are applied by the caller's callbacks.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.drag
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.theme.NativeDataTableTokens
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * Easing shared by the header background colour animation.
 */
private val NativeDataTableEasing = CubicBezierEasing(0.4f, 0f, 0.2f, 1f)

// Header cell: title, sort and filter controls, selection header and the resize handle.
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
    filterValues: List<Any?>,
    allPageSelected: Boolean,
    somePageSelected: Boolean,
    selectionMode: NativeDataTableSelectionMode,
    disabled: Boolean,
    enableActions: Boolean,
    onSortChange: (Any, NativeDataTableSortState) -> Unit,
    onFilterChange: (Any, List<Any?>) -> Unit,
    onColumnResize: (NativeDataTableColumn<T>, Dp, Boolean) -> Unit,
    onToggleAll: () -> Unit,
    onSelectionOption: (NativeDataTableSelectionOption<T>) -> Unit,
) {
    // One source feeds both the clickable and hoverable branches, so hover colouring works whether
    // or not the column sorts.
    val interactionSource = remember { MutableInteractionSource() }
    val hovered by interactionSource.collectIsHoveredAsState()
    // Sorting needs actions enabled plus either a sorter or the sortable flag.
    val canSort = enableActions && (column.sorter != null || column.sortable)
    // Filtering needs actions enabled plus either fixed options or a custom filter menu renderer.
    val canFilter = enableActions && (column.filterOptions.isNotEmpty() || column.renderFilterMenu != null)
    // Keyed on width, so a new width from the parent replaces any leftover draft value.
    var resizeDraft by remember(width) { mutableStateOf(width) }
    var resizing by remember { mutableStateOf(false) }
    // Stays 0 until the first layout; the drag start treats 0 as unmeasured and falls back to the
    // declared width.
    var measuredWidthPx by remember { mutableStateOf(0) }
    // The gesture coroutine is keyed only on key, minWidth and maxWidth, so it reads measured and
    // declared width through these holders to see current values without restarting.
    val latestMeasuredWidthPx = rememberUpdatedState(measuredWidthPx)
    val latestWidth = rememberUpdatedState(width)
    val resizeInteractionSource = remember { MutableInteractionSource() }
    val resizeHovered by resizeInteractionSource.collectIsHoveredAsState()
    val density = LocalDensity.current
    val background by animateColorAsState(
        targetValue = when {
            // An active sort outranks hover, so a sorted column keeps its sorting colour under the
            // pointer.
            sortOrder != null -> tokens.thColorSorting
            hovered -> tokens.thColorHover
            else -> tokens.thColor
        },
        animationSpec = tween(
            durationMillis = NativeThemeDefaults.motion.durationMid,
            easing = NativeDataTableEasing,
        ),
        label = "nativeDataTableHeaderBackground",
    )
    // Sortable headers get a click with no ripple; others are only hoverable, so they still pick
    // up the hover colour.
    val clickableModifier = if (canSort) {
        Modifier
            .pointerHoverIcon(nativeClickablePointerIcon(true))
            .clickable(
                interactionSource = interactionSource,
                indication = null,
            ) {
                // The next sort state comes from the column and its current order; the caller
                // decides what to do with it.
                onSortChange(column.key, nativeDataTableNextSortState(column, sortOrder))
            }
    } else {
        Modifier.hoverable(interactionSource)
    }
    // Selection and expand columns get no horizontal padding and centred content.
    val isActionColumn = columnType == NativeDataTableColumnType.Selection ||
        columnType == NativeDataTableColumnType.Expand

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
                horizontal = if (!isActionColumn) tokens.thPadding(size) else 0.dp,
                vertical = 0.dp,
            ),
        contentAlignment = if (!isActionColumn) {
            // A title alignment, when set, overrides the column's body alignment for the header.
            column.titleAlign?.toAlignment() ?: column.align.toAlignment()
        } else {
            Alignment.Center
        },
    ) {
        when (column.type) {
            NativeDataTableColumnType.Selection -> {
                // A selection column shows its header control only in multiple selection mode with
                // actions enabled; otherwise the cell stays empty.
                if (enableActions && selectionMode == NativeDataTableSelectionMode.Multiple) {
                    NativeDataTableSelectionHeader(
                        column,
                        allPageSelected,
                        somePageSelected,
                        disabled,
                        onToggleAll,
                        onSelectionOption,
                    )
                }
            }

            else -> {
                val headerAlign = column.titleAlign ?: column.align
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Weight 1 gives the title all width left over after the sorter and filter
                    // controls take their own size.
                    Box(
                        modifier = Modifier.weight(1f),
                        contentAlignment = headerAlign.toAlignment(),
                    ) {
                        if (column.renderHeader != null) {
                            // A custom header receives the current sort order and filter values
                            // through its scope.
                            column.renderHeader(NativeDataTableHeaderScope(column, sortOrder, filterValues))
                        } else {
                            Text(
                                text = column.title,
                                modifier = Modifier.fillMaxWidth(),
                                color = tokens.thTextColor,
                                fontSize = tokens.fontSize(size),
                                fontWeight = FontWeight(tokens.thFontWeight),
                                textAlign = headerAlign.toTextAlign(),
                                lineHeight = tokens.lineHeight,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1,
                            )
                        }
                    }
                    if (canSort) {
                        Box(modifier = Modifier.padding(start = 4.dp)) {
                            if (column.renderSorterIcon != null) {
                                column.renderSorterIcon(NativeDataTableSorterIconScope(column, sortOrder))
                            } else {
                                NativeDataTableSorterIcon(
                                    sortOrder,
                                    tokens.sorterSize,
                                    if (sortOrder == null) tokens.thIconColor else tokens.thIconColorActive,
                                )
                            }
                        }
                    }
                    if (canFilter) {
                        // The trigger gets the current filter values and reports changes through
                        // onFilterChange with the column key.
                        NativeDataTableFilterTrigger(column, filterValues, tokens, onFilterChange)
                    }
                }
            }
        }
        // The handle is 18dp wide on the trailing edge and drawn above the cell content with
        // zIndex 4, so it catches pointer input before the title does.
        if (enableActions && column.resizable) {
            Box(
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .width(18.dp)
                    .fillMaxHeight()
                    .zIndex(4f)
                    .hoverable(resizeInteractionSource)
                    .pointerHoverIcon(NativePointerIcons.HorizontalResize)
                    .pointerInput(column.key, column.minWidth, column.maxWidth) {
                        awaitEachGesture {
                            // The down is taken even if already consumed and is then consumed
                            // itself, so the header's sort click treats it as handled.
                            val down = awaitFirstDown(requireUnconsumed = false)
                            down.consume()
                            // Start from the measured width when known, otherwise from the declared width.
                            val startWidth = if (latestMeasuredWidthPx.value > 0) {
                                with(density) { latestMeasuredWidthPx.value.toDp() }
                            } else {
                                latestWidth.value
                            }
                            // Holds the total horizontal movement since the down, so each step is
                            // measured from startWidth rather than from the previous step.
                            var dragDistance = 0f
                            resizeDraft = startWidth
                            resizing = true
                            drag(down.id) { change ->
                                dragDistance += change.positionChange().x
                                change.consume()
                                // Example: a start of 120dp dragged left by 50dp with minWidth
                                // 100dp gives 100dp; dragged right by 100dp with maxWidth 200dp
                                // gives 200dp.
                                val draft = (startWidth + with(density) { dragDistance.toDp() })
                                    .coerceAtLeast(column.minWidth)
                                val maxWidth = column.maxWidth
                                // Without a maxWidth only the lower bound applies.
                                resizeDraft = if (maxWidth != null) draft.coerceAtMost(maxWidth) else draft
                                // The false flag marks a live, uncommitted width on every drag
                                // step.
                                onColumnResize(column, resizeDraft, false)
                            }
                            // drag returns when the pointer lifts or the gesture is cancelled;
                            // either way the last draft is reported with true as the final width.
                            resizing = false
                            onColumnResize(column, resizeDraft, true)
                        }
                    },
                contentAlignment = Alignment.Center,
            ) {
                Canvas(
                    modifier = Modifier
                        .width(2.dp)
                        .fillMaxHeight(0.5f),
                ) {
                    // The bar uses the active icon colour while the handle is hovered or being
                    // dragged, and the border colour otherwise.
                    drawRect(
                        color = if (resizeHovered || resizing) tokens.thIconColorActive else tokens.borderColor,
                    )
                }
            }
        }
    }
}
