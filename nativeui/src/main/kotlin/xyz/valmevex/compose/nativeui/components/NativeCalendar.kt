/*
 * Renders a one-month calendar. NativeCalendar holds the shown month and, when uncontrolled, the
 * selected timestamp. It builds the day list with nativeCalendarDateItems and passes it to a
 * header with previous, today and next buttons, and to a seven-column grid. The grid places its
 * cells with its own Layout and draws separators and the selection bar in drawWithContent. Both
 * use the same integer split, so the lines match the cell edges. A click on a cell goes through
 * selectDate, which may switch the month before it reports the new value through onUpdateValue.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import kotlin.math.ceil
import kotlin.math.roundToInt
import org.jetbrains.compose.resources.painterResource
import xyz.valmevex.compose.nativeui.core.LocalNativePlatformInfo
import xyz.valmevex.compose.nativeui.generated.resources.Res
import xyz.valmevex.compose.nativeui.generated.resources.date_picker_backward
import xyz.valmevex.compose.nativeui.generated.resources.date_picker_forward
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.theme.NativeCalendarTokens
import xyz.valmevex.compose.nativeui.theme.NativeDateLocale
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * Shows one month and lets the user pick a day. The selection is a start-of-day timestamp in
 * timeZone. It is controlled when value is non-null or controlled is true, and held internally
 * otherwise. The shown month is always internal state and is reported through onPanelChange.
 */
@Composable
fun NativeCalendar(
    modifier: Modifier = Modifier,
    value: Long? = null,
    defaultValue: Long? = null,
    controlled: Boolean = false,
    timeZone: String? = null,
    isDateDisabled: ((Long) -> Boolean)? = null,
    onPanelChange: ((NativeCalendarPanelInfo) -> Unit)? = null,
    onUpdateValue: ((Long, NativeCalendarDateInfo) -> Unit)? = null,
    header: (@Composable NativeCalendarHeaderScope.() -> Unit)? = null,
    content: (@Composable NativeCalendarCellScope.() -> Unit)? = null,
) {
    val tokens = NativeThemeDefaults.semantic.calendar
    val dateLocale = NativeThemeDefaults.locale.date
    // The timestamp is captured once, on first composition. today is derived from it, so "today"
    // in the grid is recomputed only when timeZone changes, not when the clock moves on.
    val referenceTimestamp = remember { nativeCurrentTimeMillis() }
    // Keyed on defaultValue, so passing a different defaultValue discards any date the user picked
    // internally.
    var uncontrolledValue by remember(defaultValue) { mutableStateOf(defaultValue) }
    val isControlled = nativeCalendarIsControlled(value, controlled)
    val currentValue = nativeCalendarMergedValue(value, uncontrolledValue, isControlled)
    // The initial month comes from defaultValue, then value, then the reference time. Later
    // changes to value do not move the panel; only a change of defaultValue or timeZone rebuilds
    // it.
    var panel by remember(defaultValue, timeZone) {
        mutableStateOf(
            NativeCalendarMonth.from(
                (defaultValue ?: value ?: referenceTimestamp).toCalendarDate(timeZone)
            )
        )
    }
    val today = remember(timeZone) { referenceTimestamp.toCalendarDate(timeZone) }
    // Both sides are converted to calendar dates in the same zone, so selection matches by day
    // rather than by exact millisecond.
    val selectedDate = currentValue?.let { it.toCalendarDate(timeZone) }
    val firstDayOfWeek = dateLocale.firstDayOfWeek
    // The day list is rebuilt only when the month, today, the locale's first weekday or the zone
    // changes. Hover and selection changes do not rebuild it.
    val items = remember(panel, today, firstDayOfWeek, timeZone) {
        nativeCalendarDateItems(panel, today, firstDayOfWeek, timeZone)
    }

    // Returns early when the month is unchanged, so onPanelChange fires only on a real change. For
    // example, pressing Today while the current month is already shown reports nothing.
    fun updatePanel(next: NativeCalendarMonth) {
        if (panel == next) {
            return
        }
        panel = next
        onPanelChange?.invoke(NativeCalendarPanelInfo(next.year, next.monthValue))
    }

    // A disabled date stops the click before anything happens. Otherwise the order is: store the
    // value (uncontrolled only), switch the panel to the date's month, then notify the caller.
    // Clicking a padding day of the next month therefore moves the view forward before
    // onUpdateValue runs.
    fun selectDate(date: NativeCalendarDate, disabled: Boolean, inCurrentMonth: Boolean) {
        if (disabled) {
            return
        }
        // The stored and reported value is midnight of that date in timeZone, not the moment of
        // the click.
        val nextTimestamp = date.toStartOfDayTimestamp(timeZone)
        if (!isControlled) {
            uncontrolledValue = nextTimestamp
        }
        if (!inCurrentMonth) {
            updatePanel(NativeCalendarMonth.from(date))
        }
        onUpdateValue?.invoke(
            nextTimestamp,
            NativeCalendarDateInfo(date.year, date.month, date.dayOfMonth),
        )
    }

    Column(
        modifier = modifier
            .fillMaxWidth()
            .height(tokens.height),
    ) {
        NativeCalendarHeader(
            displayMonth = panel,
            dateLocale = dateLocale,
            tokens = tokens,
            header = header,
            onPrev = { updatePanel(panel.minusMonths(1)) },
            onToday = { updatePanel(NativeCalendarMonth.from(nativeCalendarToday(timeZone))) },
            onNext = { updatePanel(panel.plusMonths(1)) },
        )
        // isDateDisabled is asked once per cell on each composition, with the cell's start-of-day
        // timestamp. A missing predicate means nothing is disabled.
        NativeCalendarGrid(items = items, selectedDate = selectedDate, tokens = tokens) { item, index ->
            val disabled = isDateDisabled?.invoke(item.timestamp) ?: false
            val selected = selectedDate == item.date
            NativeCalendarCell(
                item = item,
                index = index,
                disabled = disabled,
                selected = selected,
                tokens = tokens,
                dateLocale = dateLocale,
                onClick = { selectDate(item.date, disabled, item.inCurrentMonth) },
                content = content,
            )
        }
    }
}

@Composable
private fun NativeCalendarHeader(
    displayMonth: NativeCalendarMonth,
    dateLocale: NativeDateLocale,
    tokens: NativeCalendarTokens,
    header: (@Composable NativeCalendarHeaderScope.() -> Unit)?,
    onPrev: () -> Unit,
    onToday: () -> Unit,
    onNext: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = tokens.headerPaddingBottom),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        ProvideTextStyle(
            LocalTextStyle.current.merge(
                TextStyle(
                    color = tokens.titleTextColor,
                    fontSize = tokens.titleFontSize,
                    fontWeight = FontWeight(tokens.titleFontWeight),
                    lineHeight = tokens.titleFontSize,
                )
            )
        ) {
            // A weight without fill lets the title take only the space it needs. It can then
            // shrink and ellipsize rather than push the button group out of the row.
            Box(modifier = Modifier.weight(1f, fill = false)) {
                if (header != null) {
                    // A custom header gets only the year and month number of the shown panel. It
                    // inherits the title text style provided above.
                    NativeCalendarHeaderScope(displayMonth.year, displayMonth.monthValue).header()
                } else {
                    Text(
                        text = nativeCalendarTitle(displayMonth, dateLocale),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                }
            }
        }
        NativeButtonGroup(size = NativeSize.Small) {
            // The arrow buttons pass empty text and show only the icon content.
            NativeButton(
                text = "",
                onClick = onPrev,
                content = { NativeCalendarNavIcon(backward = true) },
            )
            NativeButton(
                text = dateLocale.todayText,
                onClick = onToday,
            )
            NativeButton(
                text = "",
                onClick = onNext,
                content = { NativeCalendarNavIcon(backward = false) },
            )
        }
    }
}

/**
 * Tinted with LocalContentColor, so the arrow follows whatever content color the enclosing button
 * provides.
 */
@Composable
internal fun NativeCalendarNavIcon(backward: Boolean) {
    Image(
        painter = painterResource(if (backward) Res.drawable.date_picker_backward else Res.drawable.date_picker_forward),
        contentDescription = null,
        modifier = Modifier.size(14.dp),
        colorFilter = ColorFilter.tint(LocalContentColor.current),
    )
}

@Composable
private fun ColumnScope.NativeCalendarGrid(
    items: List<NativeCalendarDateItem>,
    selectedDate: NativeCalendarDate?,
    tokens: NativeCalendarTokens,
    cell: @Composable (NativeCalendarDateItem, Int) -> Unit,
) {
    val columns = 7
    val shape = RoundedCornerShape(tokens.borderRadius)
    // Rows are the item count divided by seven, rounded up, and at least one. For example, 35
    // items give 5 rows and 36 give 6. The minimum of one keeps the later divisions by rows away
    // from zero.
    val rows = maxOf(1, ceil(items.size.toFloat() / columns).toInt())
    // This is -1 when nothing is selected or the selected date is not among the shown items. In
    // that case no bar is drawn.
    val selectedIndex = items.indexOfFirst { it.date == selectedDate }
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .weight(1f)
            .clip(shape)
            .background(tokens.cellColor, shape)
            .drawWithContent {
                // Content is drawn first, so the grid lines, border and selection bar sit on top
                // of the cell backgrounds.
                drawContent()
                val strokeWidth = 1.dp.toPx()
                val half = strokeWidth / 2f
                val width = size.width.roundToInt().coerceAtLeast(0)
                val height = size.height.roundToInt().coerceAtLeast(0)
                // This is the same split the Layout below uses. For example, a width of 703 gives
                // 100 per column plus 3 extra, which the last column takes (103).
                val baseWidth = width / columns
                val baseHeight = height / rows
                val extraWidth = width - baseWidth * columns
                val extraHeight = height - baseHeight * rows
                for (column in 1 until columns) {
                    // In RTL, placeRelative puts column 0 at the right, so the boundary is
                    // measured from the right edge. With width 703 and column 1 the line goes at
                    // 603 instead of 100, matching the mirrored cells.
                    val x = if (layoutDirection == LayoutDirection.Rtl) width - baseWidth * column else baseWidth * column
                    drawLine(
                        color = tokens.borderColor,
                        start = Offset(x.toFloat(), half),
                        end = Offset(x.toFloat(), size.height - half),
                        strokeWidth = strokeWidth,
                    )
                }
                // Horizontal lines fall at multiples of the base height. The extra pixels belong
                // to the last row, below the final line.
                for (row in 1 until rows) {
                    val y = baseHeight * row
                    drawLine(
                        color = tokens.borderColor,
                        start = Offset(half, y.toFloat()),
                        end = Offset(size.width - half, y.toFloat()),
                        strokeWidth = strokeWidth,
                    )
                }
                // The border is inset by half the stroke so the whole stroke stays inside the
                // clipped rounded shape.
                drawRoundRect(
                    color = tokens.borderColor,
                    topLeft = Offset(half, half),
                    size = Size(
                        (size.width - strokeWidth).coerceAtLeast(0f),
                        (size.height - strokeWidth).coerceAtLeast(0f),
                    ),
                    cornerRadius = CornerRadius(tokens.borderRadius.toPx(), tokens.borderRadius.toPx()),
                    style = Stroke(width = strokeWidth),
                )
                if (selectedIndex >= 0) {
                    // Bar along the bottom edge of the selected cell
                    val column = selectedIndex % columns
                    val row = selectedIndex / columns
                    val x = baseWidth * column
                    val y = baseHeight * row
                    // The last column or row gets the leftover pixels, as in the Layout, so the
                    // bar spans the selected cell's full width.
                    val itemWidth = baseWidth + if (column == columns - 1) extraWidth else 0
                    val itemHeight = baseHeight + if (row == rows - 1) extraHeight else 0
                    val barHeight = tokens.selectedBarHeight.toPx()
                    // The bar sits on the bottom edge of the cell. In RTL its left edge is
                    // mirrored as width minus x minus the cell width, matching where placeRelative
                    // put the cell.
                    drawRect(
                        color = tokens.barColor,
                        topLeft = Offset(
                            (if (layoutDirection == LayoutDirection.Rtl) width - x - itemWidth else x).toFloat(),
                            y + itemHeight - barHeight,
                        ),
                        size = Size(itemWidth.toFloat(), barHeight),
                    )
                }
            },
    ) {
        // Cells are composed in item order, so the index passed to each cell equals its
        // measurable's position. Row and column are then derived as index divided by seven and
        // index mod seven.
        Layout(
            content = {
                items.forEachIndexed { index, item -> cell(item, index) }
            },
            modifier = Modifier.fillMaxSize(),
        ) { measurables, constraints ->
            val width = constraints.maxWidth.takeIf { it != Constraints.Infinity } ?: constraints.minWidth
            val height = constraints.maxHeight.takeIf { it != Constraints.Infinity } ?: constraints.minHeight
            // Leftover pixels go to the last column and the last row
            val baseWidth = width / columns
            val extraWidth = width - baseWidth * columns
            val baseHeight = height / rows
            val extraHeight = height - baseHeight * rows
            // Each cell gets a fixed size from the same base-plus-extra rule. Cells in one column
            // therefore always share a width, and cells in one row share a height.
            val placeables = measurables.mapIndexed { index, measurable ->
                val column = index % columns
                val row = index / columns
                val cellWidth = baseWidth + if (column == columns - 1) extraWidth else 0
                val cellHeight = baseHeight + if (row == rows - 1) extraHeight else 0
                measurable.measure(
                    Constraints.fixed(
                        cellWidth.coerceAtLeast(0),
                        cellHeight.coerceAtLeast(0),
                    )
                )
            }
            // Positions are accumulated from cell sizes in the same order used for measuring.
            // getOrNull skips grid slots past the last item, and placeRelative mirrors x in RTL.
            layout(width, height) {
                var y = 0
                for (row in 0 until rows) {
                    var x = 0
                    val cellHeight = baseHeight + if (row == rows - 1) extraHeight else 0
                    for (column in 0 until columns) {
                        val index = row * columns + column
                        val cellWidth = baseWidth + if (column == columns - 1) extraWidth else 0
                        placeables.getOrNull(index)?.placeRelative(x, y)
                        x += cellWidth
                    }
                    y += cellHeight
                }
            }
        }
    }
}

@Composable
private fun NativeCalendarCell(
    item: NativeCalendarDateItem,
    index: Int,
    disabled: Boolean,
    selected: Boolean,
    tokens: NativeCalendarTokens,
    dateLocale: NativeDateLocale,
    onClick: () -> Unit,
    content: (@Composable NativeCalendarCellScope.() -> Unit)?,
) {
    val interactionSource = remember { MutableInteractionSource() }
    // Hover is collected only where the platform reports mouse-hover support. Elsewhere it stays
    // false, so only pressing gives feedback.
    val hovered = if (LocalNativePlatformInfo.current.capabilities.supportsMouseHover) {
        interactionSource.collectIsHoveredAsState().value
    } else {
        false
    }
    val pressed by interactionSource.collectIsPressedAsState()
    // The resting color is the cell color made fully transparent, so the animation moves between
    // the hover color and a transparent version of the cell color.
    val restingBackground = tokens.cellColor.copy(alpha = 0f)
    val background by animateColorAsState(
        targetValue = if (nativeCalendarCellShowsFeedback(hovered, pressed, disabled)) {
            tokens.cellColorHover
        } else {
            restingBackground
        },
        animationSpec = tween(durationMillis = 300, easing = NativeCalendarEasing),
    )
    // Days outside the shown month and disabled days share the muted day text color, both for the
    // number and for custom content.
    val dayColor = if (disabled || !item.inCurrentMonth) {
        tokens.dayTextColor
    } else {
        tokens.textColor
    }
    // The ripple is turned off with indication set to null. Feedback comes only from the animated
    // background, and a disabled cell is neither clickable nor shows a clickable pointer.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(background)
            .pointerHoverIcon(nativeClickablePointerIcon(interactive = !disabled))
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                enabled = !disabled,
                onClick = onClick,
            )
            .padding(tokens.cellPadding),
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            NativeCalendarDateHeader(
                item = item,
                index = index,
                tokens = tokens,
                dateColor = dayColor,
                dateLocale = dateLocale,
            )
            if (content != null) {
                ProvideTextStyle(
                    LocalTextStyle.current.merge(
                        TextStyle(
                            color = dayColor,
                            fontSize = tokens.fontSize,
                            lineHeight = tokens.lineHeight,
                        )
                    )
                ) {
                    // Custom content gets the date parts, timestamp and every flag of the cell,
                    // including selection and disabled state computed by the parent.
                    NativeCalendarCellScope(
                        item.date.year,
                        item.date.month,
                        item.date.dayOfMonth,
                        item.timestamp,
                        item.inCurrentMonth,
                        item.current,
                        selected,
                        disabled,
                    ).content()
                }
            }
        }
    }
}

@Composable
private fun NativeCalendarDateHeader(
    item: NativeCalendarDateItem,
    index: Int,
    tokens: NativeCalendarTokens,
    dateColor: Color,
    dateLocale: NativeDateLocale,
) {
    val density = LocalDensity.current
    // The text size is converted to dp so the header height and the today circle scale with the
    // font. For example, a 14sp font at a 1:1 scale gives a 24.5dp header and a 25.2dp circle.
    val fontSize = with(density) { tokens.fontSize.toDp() }
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(fontSize * 1.75f),
    ) {
        // The circle is 1.8 times the font size and shifted up and left by 0.4 times it. With a
        // 14dp font that is a 25.2dp circle moved 5.6dp. The effect is to center the circle around
        // a number sitting near the top-start corner; only today's circle is filled.
        Box(
            modifier = Modifier
                .align(Alignment.TopStart)
                .offset(x = -fontSize * 0.4f, y = -fontSize * 0.4f)
                .size(fontSize * 1.8f)
                .clip(CircleShape)
                .background(if (item.current) tokens.dateColorCurrent else Color.Transparent),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = item.date.dayOfMonth.toString(),
                color = if (item.current) tokens.dateTextColorCurrent else dateColor,
                fontSize = tokens.fontSize,
                lineHeight = tokens.fontSize,
            )
        }
        // Weekday names are shown on the first row only
        if (index < 7) {
            // The name comes from the item's own date, so the first row labels each weekday once,
            // starting from the locale's first day.
            Text(
                text = nativeCalendarWeekdayName(item.date, dateLocale.localeTag),
                modifier = Modifier.align(Alignment.TopEnd),
                color = tokens.dayTextColor,
                fontSize = tokens.fontSize,
                lineHeight = tokens.fontSize,
            )
        }
    }
}

/**
 * A non-null value forces controlled mode even without the flag. Passing null with controlled
 * false switches back to internal state.
 */
internal fun nativeCalendarIsControlled(value: Long?, controlled: Boolean): Boolean =
    controlled || value != null

/**
 * In controlled mode the internal value is ignored entirely, even when value is null, which then
 * means no selection.
 */
internal fun nativeCalendarMergedValue(
    value: Long?,
    internalValue: Long?,
    controlled: Boolean,
): Long? = if (controlled) value else internalValue

/**
 * A disabled cell never shows feedback, even while hovered or pressed.
 */
internal fun nativeCalendarCellShowsFeedback(
    hovered: Boolean,
    pressed: Boolean,
    disabled: Boolean,
): Boolean = !disabled && (hovered || pressed)

/**
 * Builds the grid days for one month. It starts with days before the 1st, continues with every day
 * of the month, and pads with following days to a whole number of weeks. Each day becomes an item
 * with its zone timestamp and month and today flags.
 */
internal fun nativeCalendarDateItems(
    displayMonth: NativeCalendarMonth,
    today: NativeCalendarDate,
    firstDayOfWeek: Int,
    timeZone: String? = null,
): List<NativeCalendarDateItem> {
    // Values outside 0 to 6 are clamped before conversion, so a bad locale setting still yields a
    // valid weekday.
    val firstCellDay = firstDayOfWeek.coerceIn(0, 6).toCalendarStopDay()
    val firstDay = displayMonth.atDay(1)
    val dates = buildList {
        // Walks backward from the day before the 1st, inserting each day at the front so the list
        // stays in date order. It stops at the first day whose weekday equals firstCellDay, and
        // that day is not added.
        var day = firstDay.minusDays(1)
        while (day.dayOfWeek != firstCellDay) {
            add(0, day)
            day = day.minusDays(1)
        }
        day = firstDay
        while (NativeCalendarMonth.from(day) == displayMonth) {
            add(day)
            day = day.plusDays(1)
        }
        // Pad with days of the next month to fill four, five or six full weeks
        val endSize = when {
            size <= 28 -> 28
            size <= 35 -> 35
            else -> 42
        }
        while (size < endSize) {
            add(day)
            day = day.plusDays(1)
        }
    }
    // inCurrentMonth is derived from the date itself, so leading and trailing padding days are
    // marked false.
    return dates.map { date ->
        NativeCalendarDateItem(
            date = date,
            timestamp = date.toStartOfDayTimestamp(timeZone),
            inCurrentMonth = NativeCalendarMonth.from(date) == displayMonth,
            current = date == today,
        )
    }
}

/**
 * This is the curve for the 300 ms cell background fade in NativeCalendarCell.
 */
private val NativeCalendarEasing = CubicBezierEasing(0.4f, 0f, 0.2f, 1f)
