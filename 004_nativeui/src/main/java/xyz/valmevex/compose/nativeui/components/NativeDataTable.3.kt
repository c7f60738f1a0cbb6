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
 * Standard ease-in-out curve shared by the header background colour transitions.
 */
private val NativeDataTableEasing = CubicBezierEasing(0.4f, 0f, 0.2f, 1f)

/**
 * Sums the widths of every column after index, so the last index (or any index past the end) gives
 * 0.dp. For example, widths 100, 80 and 60 with index 0 give 140dp.
 */
private fun furtherFixedOffset(columns: List<NativeDataTableColumnState<*>>, index: Int): Dp {
    var offset = 0.dp
    for (i in index + 1 until columns.size) {
        offset += columns[i].width
    }
    return offset
}

/**
 * Only one bottom corner is rounded: bottom-end for Left and bottom-start for Right. The radius is
 * taken as dp.
 */
private fun fixedCellShape(side: NativeDataTableFixed, radius: Float): Shape = when (side) {
    NativeDataTableFixed.Left -> RoundedCornerShape(bottomEnd = radius.dp)
    NativeDataTableFixed.Right -> RoundedCornerShape(bottomStart = radius.dp)
}

/**
 * Small shrinks the vertical cell padding by a quarter but never below xxs; Large grows it by a
 * quarter. For example, 12dp gives 9dp and 15dp.
 */
private fun NativeDataTableTokens.thPadding(size: NativeSize): Dp = when (size) {
    NativeSize.Small -> (cellPaddingY * 0.75f).coerceAtLeast(xxs)
    NativeSize.Large -> cellPaddingY * 1.25f
    else -> cellPaddingY
}

private fun NativeDataTableAlign.toAlignment(): Alignment = when (this) {
    NativeDataTableAlign.Center -> Alignment.Center
    NativeDataTableAlign.End -> Alignment.CenterEnd
    else -> Alignment.CenterStart
}

/**
 * A null order moves to Ascending when the column lists it, and to Descending otherwise. Ascending
 * moves to Descending only for a sortable column that lists Descending, and otherwise turns
 * sorting off. Descending always turns it off.
 */
private fun nativeDataTableNextSortState(
    column: NativeDataTableColumn<*>,
    sortOrder: NativeDataTableSortOrder?,
): NativeDataTableSortState = when (sortOrder) {
    null -> if (column.sortDirections.contains(NativeDataTableSortOrder.Ascending)) {
        NativeDataTableSortState.Ascending
    } else {
        NativeDataTableSortState.Descending
    }
    NativeDataTableSortOrder.Ascending -> if (column.sortable && NativeDataTableSortOrder.Descending in column.sortDirections) {
        NativeDataTableSortState.Descending
    } else {
        NativeDataTableSortState.Off
    }
    NativeDataTableSortOrder.Descending -> NativeDataTableSortState.Off
}

/**
 * These ratios are 13/14 and 16/14 of the base size. With a 14sp cell font they give 13sp for
 * Small and 16sp for Large.
 */
private fun fontSize(tokens: NativeDataTableTokens, size: NativeSize): TextUnit = when (size) {
    NativeSize.Small -> tokens.cellFontSize * 0.9285714f
    NativeSize.Large -> tokens.cellFontSize * 1.1428572f
    else -> tokens.cellFontSize
}

private fun toTextAlign(align: NativeDataTableAlign?): TextAlign = when (align) {
    NativeDataTableAlign.Center -> TextAlign.Center
    NativeDataTableAlign.End -> TextAlign.End
    else -> TextAlign.Start
}

@Composable
private fun <T> NativeDataTableHeaderCell(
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
    onSortChange: (Any?, NativeDataTableSortState) -> Unit,
    onFilterChange: (Any?, List<Any?>) -> Unit,
    onColumnResize: (NativeDataTableColumn<T>, Dp, Boolean) -> Unit,
    onToggleAll: () -> Unit,
    onSelectionOption: (NativeDataTableSelectionOption<T>) -> Unit,
) {
    val interactionSource = remember { MutableInteractionSource() }
    val hovered by interactionSource.collectIsHoveredAsState()
    // A column can sort with either a sorter or the sortable flag, but only while actions are
    // enabled.
    val canSort = enableActions && (column.sorter != null || column.sortable)
    val canFilter = enableActions && (column.filterOptions.isNotEmpty() || column.renderFilterMenu != null)
    // Keyed on width, so a new width from the caller replaces any draft left from an earlier drag.
    var resizeDraft by remember(width) { mutableStateOf(width) }
    var resizing by remember { mutableStateOf(false) }
    var measuredWidthPx by remember { mutableStateOf(0) }
    // The resize gesture below is keyed only on the column key and its limits. These holders let
    // the running gesture read the current measured and given widths without being restarted on
    // every resize.
    val latestMeasuredWidthPx = rememberUpdatedState(measuredWidthPx)
    val latestWidth = rememberUpdatedState(width)
    val resizeInteractionSource = remember { MutableInteractionSource() }
    val resizeHovered by resizeInteractionSource.collectIsHoveredAsState()
    val density = LocalDensity.current
    val background by animateColorAsState(
        targetValue = when {
            // Sorting takes priority over hover, so a sorted column keeps its sorting colour while
            // hovered.
            sortOrder != null -> tokens.thColorSorting
            hovered -> tokens.thColorHover
            else -> tokens.thColor
        },
        animationSpec = tween(NativeThemeDefaults.motion.durationMid, easing = NativeDataTableEasing),
        label = "nativeDataTableHeaderBackground",
    )
    // Sortable headers click to the next sort state with no ripple. The hover state still flows
    // through the shared source to drive the background.
    val clickableModifier = if (canSort) {
        Modifier
            .pointerHoverIcon(nativeClickablePointerIcon(true))
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = {
                    onSortChange(column.key, nativeDataTableNextSortState(column, sortOrder))
                },
            )
    } else {
        // Non-sortable headers still need hover tracking for the hover background.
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
                if (enableActions && selectionMode == NativeDataTableSelectionMode.Multiple) {
                    NativeDataTableSelectionHeader(
                        column = column,
                        allPageSelected = allPageSelected,
                        somePageSelected = somePageSelected,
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
                    Box(
                        modifier = Modifier.weight(1f),
                        contentAlignment = (column.titleAlign ?: column.align).toAlignment(),
                    ) {
                        if (column.renderHeader != null) {
                            column.renderHeader.invoke(NativeDataTableHeaderScope(column, sortOrder, filterValues))
                        } else {
                            Text(
                                text = column.title,
                                modifier = Modifier.fillMaxWidth(),
                                color = tokens.thTextColor,
                                fontSize = fontSize(tokens, size),
                                fontWeight = FontWeight(tokens.thFontWeight),
                                lineHeight = tokens.lineHeight,
                                textAlign = toTextAlign(column.titleAlign ?: column.align),
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                            )
                        }
                    }

                    if (canSort) {
                        Box(
                            modifier = Modifier.padding(start = 4.dp),
                            contentAlignment = Alignment.TopStart,
                        ) {
                            if (column.renderSorterIcon != null) {
                                column.renderSorterIcon.invoke(NativeDataTableSorterIconScope(column, sortOrder))
                            } else {
                                NativeDataTableSorterIcon(
                                    sortOrder = sortOrder,
                                    size = tokens.sorterSize,
                                    color = if (sortOrder != null) tokens.thIconColorActive else tokens.thIconColor,
                                )
                            }
                        }
                    }

                    if (canFilter) {
                        NativeDataTableFilterTrigger(column, filterValues, tokens, onFilterChange)
                    }
                }
            }
        }

        // The 18dp hit area sits on the cell's end edge and above the header content, so it wins
        // the press over the text and icons.
        if (enableActions && column.resizable) {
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
                        awaitEachGesture {
                            // requireUnconsumed is false so the handle still starts a drag if
                            // something else consumed the press. Consuming the down keeps the
                            // header's sort click from also reacting.
                            val down = awaitFirstDown(requireUnconsumed = false)
                            down.consume()
                            // Start from the measured cell width once layout has reported it
                            val startWidth = if (latestMeasuredWidthPx.value > 0) {
                                with(density) { latestMeasuredWidthPx.value.toDp() }
                            } else {
                                latestWidth.value
                            }
                            // The drag is accumulated from the press point rather than applied to
                            // the clamped width. Clamping then never loses movement. For example,
                            // start at 120dp with min 80: dragging -60 clamps to 80, and dragging
                            // back +20 totals -40, which stays at 80.
                            var dragDistance = 0f
                            resizeDraft = startWidth
                            resizing = true
                            try {
                                while (true) {
                                    // If the pressed pointer disappears from the event, the loop
                                    // ends and the last draft is still committed below.
                                    val change = awaitPointerEvent().changes.firstOrNull { it.id == down.id } ?: break
                                    if (!change.pressed) {
                                        change.consume()
                                        break
                                    }
                                    dragDistance += change.positionChange().x
                                    change.consume()
                                    // The minimum is applied first and the optional maximum
                                    // second. If maxWidth is below minWidth, maxWidth wins.
                                    var nextWidth = (startWidth + with(density) { dragDistance.toDp() })
                                        .coerceAtLeast(column.minWidth)
                                    column.maxWidth?.let { nextWidth = nextWidth.coerceAtMost(it) }
                                    resizeDraft = nextWidth
                                    // Each move reports a provisional width (false); only the
                                    // release reports the final one (true).
                                    onColumnResize(column, nextWidth, false)
                                }
                                // Reached only when the loop exits normally. If the gesture
                                // coroutine is cancelled, nothing final is reported, but the
                                // finally block still clears the resizing highlight.
                                onColumnResize(column, resizeDraft, true)
                            } finally {
                                resizing = false
                            }
                        }
                    },
                contentAlignment = Alignment.Center,
            ) {
                Canvas(
                    modifier = Modifier
                        .width(2.dp)
                        .fillMaxHeight(0.5f),
                ) {
                    // The line is drawn at x = 0 with a 2-pixel stroke inside a 2dp-wide canvas.
                    // It highlights while hovered or dragging.
                    drawLine(
                        color = if (resizeHovered || resizing) tokens.checkedColor else tokens.borderColor,
                        start = Offset(0f, 0f),
                        end = Offset(0f, this.size.height),
                        strokeWidth = 2f,
                    )
                }
            }
        }
    }
}

@Composable
private fun <T> NativeDataTableSelectionHeader(
    column: NativeDataTableColumn<T>,
    allPageSelected: Boolean,
    somePageSelected: Boolean,
    disabled: Boolean,
    onToggleAll: () -> Unit,
    onSelectionOption: (NativeDataTableSelectionOption<T>) -> Unit,
) {
    val tokens = NativeThemeDefaults.dataTableTokens
    // Keyed on the column key so a different selection column starts with its menu closed.
    var showSelectionMenu by remember(column.key) { mutableStateOf(false) }

    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(tokens.selectionColumnWidth * 0.08f),
    ) {
        NativeCheckbox(
            checked = allPageSelected,
            onCheckedChange = { onToggleAll() },
            modifier = Modifier.size(tokens.selectionColumnWidth * 0.8f),
            disabled = disabled,
            indeterminate = somePageSelected && !allPageSelected,
        )
        // The dropdown button appears only when there are options or a custom dropdown to show.
        if (column.selectionOptions.isNotEmpty() || column.renderSelectionDropdown != null) {
            Box {
                if (column.renderSelectionDropdown != null) {
                    NativeButton(
                        disabled = disabled,
                        onClick = { showSelectionMenu = true },
                        variant = NativeButtonVariant.Text,
                        size = NativeSize.Small,
                    ) {
                        if (column.renderSelectionDropdownContent != null) {
                            column.renderSelectionDropdownContent.invoke(NativeDataTableSelectionOptionScope(column))
                        } else {
                            Icon(
                                painter = nativeDropdownIndicatorPainter(false),
                                contentDescription = null,
                                tint = NativeTheme.colors.textSecondary,
                                modifier = Modifier.size(tokens.sorterSize),
                            )
                        }
                    }
                } else {
                    NativeButton(
                        disabled = disabled,
                        onClick = { showSelectionMenu = true },
                        variant = NativeButtonVariant.Text,
                        size = NativeSize.Small,
                    ) {
                        Icon(
                            painter = nativeDropdownIndicatorPainter(false),
                            contentDescription = null,
                            tint = NativeTheme.colors.textSecondary,
                            modifier = Modifier.size(tokens.sorterSize),
                        )
                    }
                }
                // A custom dropdown replaces the built-in menu. It receives the open flag and a
                // dismiss callback instead.
                if (column.renderSelectionDropdown == null) {
                    NativeMenu(
                        expanded = showSelectionMenu,
                        onDismissRequest = { showSelectionMenu = false },
                        maxHeight = NativeThemeDefaults.componentSpecs.menu.maxHeight,
                    ) {
                        // Picking an option closes the menu before reporting the choice.
                        column.selectionOptions.forEach { option ->
                            NativeMenuItem(
                                disabled = disabled || option.disabled,
                                content = { NativeText(option.text, color = NativeTextTone.Primary) },
                                onClick = {
                                    showSelectionMenu = false
                                    onSelectionOption(option)
                                },
                            )
                        }
                    }
                } else {
                    column.renderSelectionDropdown.invoke(
                        NativeDataTableDropdownScope(
                            column = column,
                            open = showSelectionMenu,
                            disabled = disabled,
                            onDismissRequest = { showSelectionMenu = false },
                        ),
                    )
                }
            }
        }
    }
}

@Composable
private fun NativeDataTableFilterTrigger(
    column: NativeDataTableColumn<*>,
    filterValues: List<Any?>,
    tokens: NativeDataTableTokens,
    onFilterChange: (Any?, List<Any?>) -> Unit,
) {
    val scope = NativeDataTableFilterScope(column, filterValues, onFilterChange)
    // Keyed on the column key so the open state does not carry over to another column.
    var open by remember(column.key) { mutableStateOf(false) }
    val active = !column.filtered
    Box {
        // A custom filter dropdown takes over the whole trigger. Otherwise a custom menu body is
        // used, and otherwise the built-in option list.
        if (column.renderFilterDropdown != null) {
            column.renderFilterDropdown.invoke(NativeDataTableFilterScope(column, filterValues, onFilterChange))
        } else if (column.renderFilterMenu != null) {
            val tokens = NativeThemeDefaults.dataTableTokens
            NativeButton(
                onClick = { open = true },
                modifier = Modifier.size(tokens.filterSize),
                variant = NativeButtonVariant.Text,
                size = NativeSize.Small,
                contentPadding = PaddingValues(tokens.spinnerGap),
            ) {
                Icon(
                    painter = nativeFuncPainter(),
                    contentDescription = null,
                    tint = if (active) tokens.filterIconColorActive else tokens.filterIconColor,
                    modifier = Modifier.size(11.dp),
                )
            }
            NativeMenu(
                expanded = open,
                onDismissRequest = { open = false },
                maxHeight = NativeThemeDefaults.componentSpecs.menu.maxHeight,
            ) {
                column.renderFilterMenu.invoke(scope)
            }
        } else {
            NativeButton(
                onClick = { open = true },
                modifier = Modifier.size(tokens.filterSize),
                variant = NativeButtonVariant.Text,
                size = NativeSize.Small,
                contentPadding = PaddingValues(tokens.spinnerGap),
                colors = nativeFilterTriggerColors(tokens),
            ) {
                Icon(
                    painter = nativeFuncPainter(),
                    contentDescription = null,
                    tint = if (active) tokens.filterIconColorActive else tokens.filterIconColor,
                    modifier = Modifier.size(11.dp),
                )
            }
            NativeMenu(
                expanded = open,
                onDismissRequest = { open = false },
                maxHeight = NativeThemeDefaults.componentSpecs.menu.maxHeight,
            ) {
                // Each option shows as checked while its value is in filterValues.
                column.filterOptions.forEach { option ->
                    NativeMenuItem(
                        checked = filterValues.contains(option.value),
                        checkedContainer = true,
                        content = {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Box(
                                    modifier = Modifier
                                        .size(6.dp)
                                        .background(tokens.selectableActiveBg, shape = RoundedCornerShape(3.dp)),
                                )
                                Spacer(Modifier.width(8.dp))
                                NativeText(option.label, color = NativeTextTone.Primary)
                            }
                        },
                        onClick = {
                            val nextValues = if (filterValues.contains(option.value)) {
                                filterValues - option.value
                            } else {
                                filterValues + option.value
                            }
                            onFilterChange(column.key, nextValues)
                            open = false
                        },
                    )
                }
                // The reset entry appears only while some filter value is set, and it reports an
                // empty list.
                if (filterValues.isNotEmpty()) {
                    NativeDropdownDivider()
                    NativeMenuItem(
                        content = { NativeText("${tokens.filterReset}${tokens.filterConfirm}") },
                        onClick = {
                            onFilterChange(column.key, emptyList())
                            open = false
                        },
                    )
                }
            }
        }
    }
}

@Composable
internal fun NativeDataTableSorterIcon(
    sortOrder: NativeDataTableSortOrder?,
    size: Dp,
    color: Color,
) {
    // The same colour is used for all three directions. The active or idle colour is chosen by the
    // caller.
    NativeSortIndicator(
        direction = when (sortOrder) {
            NativeDataTableSortOrder.Ascending -> SortIndicatorDirection.Ascending
            NativeDataTableSortOrder.Descending -> SortIndicatorDirection.Descending
            null -> SortIndicatorDirection.None
        },
        size = size,
        ascendingTint = color,
        descendingTint = color,
        idleTint = color,
    )
}

/**
 * Draws an 8dp gradient strip behind the cell content. Left places it on the cell's right edge,
 * fading into the colour toward the edge. Right places it on the left edge, fading out from the
 * colour. Null draws nothing.
 */
internal fun Modifier.drawNativeDataTableFixedShadow(
    fixedShadow: NativeDataTableFixedShadow?,
    color: Color,
): Modifier = this.drawBehind {
    when (fixedShadow) {
        NativeDataTableFixedShadow.Left -> drawRect(
            brush = Brush.horizontalGradient(
                colors = listOf(Color.Transparent, color),
                startX = size.width - 8.dp.toPx(),
                endX = size.width,
            ),
            topLeft = Offset(size.width - 8.dp.toPx(), 0f),
            size = androidx.compose.ui.geometry.Size(8.dp.toPx(), size.height),
        )

        NativeDataTableFixedShadow.Right -> drawRect(
            brush = Brush.horizontalGradient(
                colors = listOf(color, Color.Transparent),
                startX = 0f,
                endX = 8.dp.toPx(),
            ),
            topLeft = Offset.Zero,
            size = androidx.compose.ui.geometry.Size(8.dp.toPx(), size.height),
        )

        null -> Unit
    }
}
