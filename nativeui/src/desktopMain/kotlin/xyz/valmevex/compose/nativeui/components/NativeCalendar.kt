/*
 * Renders a month calendar panel: a header with a title and prev/today/next buttons above a
 * 7-column grid of day cells drawn with divider lines. The visible month and the uncontrolled
 * selection live in MutableState objects created in NativeCalendar; the header callbacks and the
 * cell clicks both change the month through updatePanel. nativeCalendarDateItems turns the month
 * into a list of 28, 35 or 42 dates. NativeCalendarGrid lays those dates out with a custom
 * MeasurePolicy and draws lines and the selection bar from the same integer cell math, so the
 * drawing lines up with the laid-out cells.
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
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import org.jetbrains.compose.resources.painterResource
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.generated.resources.Res
import xyz.valmevex.compose.nativeui.generated.resources.date_picker_backward
import xyz.valmevex.compose.nativeui.generated.resources.date_picker_forward
import xyz.valmevex.compose.nativeui.theme.NativeCalendarTokens
import xyz.valmevex.compose.nativeui.theme.NativeDateLocale
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults
import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalDate
import java.time.YearMonth
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.TextStyle as JavaTextStyle
import java.util.Locale
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.roundToInt

/** 缓动函数：日历内部悬停动画 */
private val NativeCalendarEasing = CubicBezierEasing(0.4f, 0f, 0.2f, 1f)

/** 日历默认时区 */
private val NativeCalendarZone: ZoneId = ZoneId.systemDefault()

/**
 * 内置日历面板组件
 *
 * 通过 `Modifier` 控制宽高，并支持内部选中态与可控选中态。
 */
@Composable
fun NativeCalendar(
    modifier: Modifier = Modifier,
    value: Long? = null,
    defaultValue: Long? = null,
    isDateDisabled: ((Long) -> Boolean)? = null,
    onPanelChange: ((NativeCalendarPanelInfo) -> Unit)? = null,
    onUpdateValue: ((Long, NativeCalendarDateInfo) -> Unit)? = null,
    content: (@Composable NativeCalendarCellScope.() -> Unit)? = null,
    header: (@Composable NativeCalendarHeaderScope.() -> Unit)? = null,
) {
    // Theme tokens and date locale come from NativeThemeDefaults on each composition, so a theme
    // change reaches the header text, the grid and the cell colors.
    val tokens = NativeThemeDefaults.semantic.calendar
    val dateLocale = NativeThemeDefaults.locale.date
    val locale = Locale.forLanguageTag(dateLocale.localeTag)
    // Captured once on first composition and only used to pick the initial month when defaultValue
    // is null; todayDate below is recomputed on every recomposition instead.
    val today = remember { System.currentTimeMillis() }
    // Keyed on defaultValue, so passing a different defaultValue resets the uncontrolled selection
    // to that value.
    val internalValue = remember(defaultValue) { mutableStateOf(defaultValue) }
    // A non-null value wins (controlled mode); when value is null the internally held selection is
    // shown.
    val resolvedValue = value ?: internalValue.value
    // The initial month comes from defaultValue, or from today when it is null. It is reset only
    // when defaultValue changes, so a new controlled value does not move the panel by itself.
    val displayMonth = remember(defaultValue) {
        mutableStateOf(YearMonth.from(Instant.ofEpochMilli(defaultValue ?: today).atZone(NativeCalendarZone).toLocalDate()))
    }
    val todayDate = LocalDate.now(NativeCalendarZone)
    // Epoch millis are turned into a calendar date in the system default zone, the same zone used
    // to build cell timestamps.
    val selectedDate = resolvedValue?.let { Instant.ofEpochMilli(it).atZone(NativeCalendarZone).toLocalDate() }
    val monthDate = displayMonth.value
    // The date list is rebuilt when the shown month, today's date or the first-day setting
    // changes.
    val calendarItems = remember(monthDate, resolvedValue, todayDate, dateLocale.firstDayOfWeek) {
        nativeCalendarDateItems(monthDate, todayDate, dateLocale.firstDayOfWeek)
    }

    Column(
        modifier = modifier
            .fillMaxWidth()
            .height(tokens.height),
    ) {
        // Each navigation lambda is remembered against the month state and onPanelChange, so the
        // header gets stable callbacks between recompositions.
        val showPrev = remember(displayMonth, onPanelChange) {
            {
                updatePanel(onPanelChange, displayMonth, displayMonth.value.minusMonths(1))
                Unit
            }
        }
        val showToday = remember(displayMonth, onPanelChange) {
            {
                // Jumps to the month of the current date, read when the button is clicked rather
                // than when the calendar was first composed.
                updatePanel(onPanelChange, displayMonth, YearMonth.from(LocalDate.now(NativeCalendarZone)))
                Unit
            }
        }
        val showNext = remember(displayMonth, onPanelChange) {
            {
                updatePanel(onPanelChange, displayMonth, displayMonth.value.plusMonths(1))
                Unit
            }
        }

        NativeCalendarHeader(
            displayMonth = monthDate,
            dateLocale = dateLocale,
            locale = locale,
            tokens = tokens,
            header = header,
            onPrev = showPrev,
            onToday = showToday,
            onNext = showNext,
        )

        NativeCalendarGrid(
            items = calendarItems,
            selectedDate = selectedDate,
            tokens = tokens,
        ) { item, index ->
            val disabled = isDateDisabled?.invoke(item.timestamp) == true
            // Selection is matched by calendar date, so any timestamp within the selected day
            // highlights that cell.
            val selected = selectedDate == item.date
            // The key list covers every value the click lambda captures, so a new controlled
            // value, callback or disabled flag replaces the lambda instead of leaving an old one
            // in place.
            val handleClick = remember(
                value,
                internalValue,
                displayMonth,
                onPanelChange,
                onUpdateValue,
                item,
                disabled,
            ) {
                {
                    selectDate(
                        controlledValue = value,
                        onUpdateValue = onUpdateValue,
                        internalValue = internalValue,
                        onPanelChange = onPanelChange,
                        displayMonth = displayMonth,
                        soughtDate = item.date,
                        disabled = disabled,
                        inCurrentMonth = item.inCurrentMonth,
                    )
                }
            }

            NativeCalendarCell(
                item = item,
                index = index,
                disabled = disabled,
                selected = selected,
                tokens = tokens,
                locale = locale,
                onClick = handleClick,
                content = content,
            )
        }
    }
}

/**
 * 日历顶部导航栏：月份标题（或自定义表头）与上一月 / 今天 / 下一月按钮。
 */
@Composable
private fun NativeCalendarHeader(
    displayMonth: YearMonth,
    dateLocale: NativeDateLocale,
    locale: Locale,
    tokens: NativeCalendarTokens,
    header: (@Composable NativeCalendarHeaderScope.() -> Unit)?,
    onPrev: () -> Unit,
    onToday: () -> Unit,
    onNext: () -> Unit,
) {
    // SpaceBetween pushes the title to the start and the button group to the end of the row.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = tokens.headerPaddingBottom),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The title style is merged into the current text style, so a custom header inherits the
        // title color, size and weight too.
        ProvideTextStyle(
            LocalTextStyle.current.merge(
                TextStyle(
                    color = tokens.titleTextColor,
                    fontSize = tokens.titleFontSize,
                    fontWeight = FontWeight(tokens.titleFontWeight),
                    lineHeight = tokens.titleFontSize,
                ),
            ),
        ) {
            // weight(1f, fill = false) lets the title shrink to make room for the buttons, and
            // Ellipsis cuts off a title that is too long.
            Box(modifier = Modifier.weight(1f, fill = false)) {
                if (header != null) {
                    // The custom header receives the shown year and a month number from 1 to 12.
                    header(NativeCalendarHeaderScope(displayMonth.year, displayMonth.monthValue))
                } else {
                    Text(
                        text = nativeCalendarTitle(displayMonth, dateLocale, locale),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
        }

        // The group always has three buttons in this order: previous month, today, next month.
        NativeButtonGroup(size = NativeSize.Small) {
            // The content text is empty, so the arrow icon is the only thing the button shows.
            NativeButton(
                content = "",
                icon = { NativeCalendarNavIcon(backward = true) },
                onClick = onPrev,
            )
            NativeButton(
                onClick = onToday,
                content = dateLocale.todayText,
            )
            NativeButton(
                content = "",
                icon = { NativeCalendarNavIcon(backward = false) },
                onClick = onNext,
            )
        }
    }
}

@Composable
internal fun NativeCalendarNavIcon(backward: Boolean) {
    // The tint comes from LocalContentColor, so the arrow takes the content color of the button
    // around it.
    Image(
        painter = painterResource(if (backward) Res.drawable.date_picker_backward else Res.drawable.date_picker_forward),
        contentDescription = null,
        modifier = Modifier.size(14.dp),
        colorFilter = ColorFilter.tint(LocalContentColor.current),
    )
}

/**
 * Lays out the cells row by row, seven to a row, and draws the grid lines, outer border and
 * selected-day bar over them.
 */
@Composable
private fun ColumnScope.NativeCalendarGrid(
    items: List<NativeCalendarDateItem>,
    selectedDate: LocalDate?,
    tokens: NativeCalendarTokens,
    cell: @Composable (NativeCalendarDateItem, Int) -> Unit,
) {
    val shape = RoundedCornerShape(tokens.borderRadius)
    val columns = 7
    // Rounds up to whole rows, for example 35 items give 5 rows. The floor of 1 keeps the row
    // divisions below from dividing by zero when the list is empty.
    val rows = max(1, ceil(items.size / columns.toFloat()).toInt())
    // Stays -1 when nothing is selected or the selected date is outside the 28 to 42 visible days,
    // and then no bar is drawn.
    val selectedIndex = items.indexOfFirst { it.date == selectedDate }
    // The draw lambda is remembered against the values it reads, so the modifier keeps the same
    // lambda until rows, tokens or the selection index change.
    val drawGrid: ContentDrawScope.() -> Unit = remember(rows, tokens, selectedIndex) {
        {
            // The cells are drawn first so that the lines, border and bar end up on top of them.
            drawContent()
            val lineWidth = 1.dp.toPx()
            val halfLineWidth = lineWidth / 2f
            // Sizes are rounded to whole pixels and split with integer division, the same way the
            // MeasurePolicy below computes cell sizes.
            val totalWidth = max(size.width.roundToInt(), 0)
            val totalHeight = max(size.height.roundToInt(), 0)
            val baseCellWidth = if (columns == 0) totalWidth else totalWidth / columns
            val baseCellHeight = if (rows == 0) totalHeight else totalHeight / rows
            // Leftover pixels go to the last column and last row. For example, a width of 703 px
            // gives base cells of 100 px and an extra 3 px.
            val extraWidth = totalWidth - (baseCellWidth * columns)
            val extraHeight = totalHeight - (baseCellHeight * rows)

            for (index in 1 until columns) {
                // In RTL the divider positions are measured from the right edge, matching the way
                // placeRelative mirrors the cells.
                val x = if (layoutDirection == LayoutDirection.Rtl) {
                    totalWidth - baseCellWidth * index.toFloat()
                } else {
                    baseCellWidth * index.toFloat()
                }
                drawLine(
                    color = tokens.borderColor,
                    start = Offset(x, halfLineWidth),
                    end = Offset(x, size.height - halfLineWidth),
                    strokeWidth = lineWidth,
                )
            }
            for (index in 1 until rows) {
                val y = baseCellHeight * index.toFloat()
                drawLine(
                    color = tokens.borderColor,
                    start = Offset(halfLineWidth, y),
                    end = Offset(size.width - halfLineWidth, y),
                    strokeWidth = lineWidth,
                )
            }
            val radius = tokens.borderRadius.toPx()
            // The border is inset by half a line width on every side so the whole stroke stays
            // inside the clipped bounds.
            drawRoundRect(
                color = tokens.borderColor,
                topLeft = Offset(halfLineWidth, halfLineWidth),
                size = Size(
                    width = max(size.width - lineWidth, 0f),
                    height = max(size.height - lineWidth, 0f),
                ),
                cornerRadius = CornerRadius(radius, radius),
                style = Stroke(width = lineWidth),
            )

            // The bar sits along the bottom edge of the selected cell. For example, index 10 is
            // column 3 of row 1; it widens by the leftover pixels on the last column and is
            // mirrored in RTL.
            if (selectedIndex >= 0) {
                val column = selectedIndex % columns
                val rowIndex = selectedIndex / columns
                val cellLeft = baseCellWidth * column.toFloat()
                val rowTop = baseCellHeight * rowIndex.toFloat()
                val currentWidth = baseCellWidth + if (column == columns - 1) extraWidth else 0
                val barLeft = if (layoutDirection == LayoutDirection.Rtl) totalWidth - cellLeft - currentWidth else cellLeft
                val currentHeight = baseCellHeight + if (rowIndex == rows - 1) extraHeight else 0
                val barHeight = tokens.selectedBarHeight.toPx()
                drawRect(
                    color = tokens.barColor,
                    topLeft = Offset(barLeft, rowTop + currentHeight - barHeight),
                    size = Size(currentWidth.toFloat(), barHeight),
                )
            }
        }
    }

    // clip and background share the rounded shape, so cell hover fills and the drawn lines are cut
    // to the rounded corners.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .weight(1f)
            .clip(shape)
            .background(tokens.cellColor, shape)
            .drawWithContent(drawGrid),
    ) {
        // The policy only depends on rows, since columns is fixed at 7, so it is remembered per
        // row count.
        val measurePolicy = remember(rows) {
            object : MeasurePolicy {
                override fun MeasureScope.measure(
                    measurables: List<Measurable>,
                    constraints: Constraints,
                ): MeasureResult {
                    // If a maximum is unbounded, the minimum is used as the grid size instead.
                    val totalWidth = constraints.maxWidth.takeIf { it != Int.MAX_VALUE } ?: constraints.minWidth
                    val totalHeight = constraints.maxHeight.takeIf { it != Int.MAX_VALUE } ?: constraints.minHeight
                    val baseCellWidth = totalWidth / columns
                    val extraWidth = totalWidth - baseCellWidth * columns
                    val baseCellHeight = totalHeight / rows
                    val extraHeight = totalHeight - baseCellHeight * rows
                    // Each child is measured at a fixed size for its cell, taken from its index in
                    // row-major order, with the extra pixels on the last column or row.
                    val placeables = measurables.mapIndexed { index, measurable ->
                        val column = index % columns
                        val row = index / columns
                        val cellWidth = baseCellWidth + if (column == columns - 1) extraWidth else 0
                        val cellHeight = baseCellHeight + if (row == rows - 1) extraHeight else 0
                        measurable.measure(
                            Constraints.fixed(max(cellWidth, 0), max(cellHeight, 0)),
                        )
                    }

                    // Cells are placed row by row, adding each cell's width and row height to the
                    // running x and y. placeRelative mirrors the x position in RTL.
                    return layout(totalWidth, totalHeight) {
                        var y = 0
                        repeat(rows) { row ->
                            var x = 0
                            val rowHeight = baseCellHeight + if (row == rows - 1) extraHeight else 0
                            repeat(columns) { column ->
                                val placeableIndex = row * columns + column
                                val cellWidth = baseCellWidth + if (column == columns - 1) extraWidth else 0
                                // getOrNull leaves a grid slot empty when there are fewer children
                                // than rows times seven.
                                val placeable = placeables.getOrNull(placeableIndex)
                                placeable?.placeRelative(x, y)
                                x += cellWidth
                            }
                            y += rowHeight
                        }
                    }
                }
            }
        }

        Layout(
            content = { items.forEachIndexed { index, item -> cell(item, index) } },
            modifier = Modifier.fillMaxSize(),
            measurePolicy = measurePolicy,
        )
    }
}

@Composable
private fun NativeCalendarCell(
    item: NativeCalendarDateItem,
    index: Int,
    disabled: Boolean,
    selected: Boolean,
    tokens: NativeCalendarTokens,
    locale: Locale,
    onClick: () -> Unit,
    content: (@Composable NativeCalendarCellScope.() -> Unit)?,
) {
    // Each cell has its own interaction source, so only the hovered cell animates its background.
    val interactionSource = remember { MutableInteractionSource() }
    val hovered by interactionSource.collectIsHoveredAsState()
    // The resting background is a fully transparent copy of the cell color, so the animation fades
    // between the hover color and nothing.
    val bgTarget = tokens.cellColor.copy(alpha = 0f)
    val backgroundColor by animateColorAsState(
        targetValue = if (!disabled && hovered) tokens.cellColorHover else bgTarget,
        animationSpec = tween(
            durationMillis = 300,
            delayMillis = 0,
            easing = NativeCalendarEasing,
        ),
    )
    // Disabled days and days outside the shown month use the muted day text color.
    val cellColor = if (disabled || !item.inCurrentMonth) tokens.dayTextColor else tokens.textColor

    val cursor = if (disabled) PointerIcon.Default else PointerIcon.Hand
    // The background comes before the padding so the hover fill covers the whole cell. Disabled
    // cells do not respond to clicks and keep the default cursor.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundColor)
            .pointerHoverIcon(cursor)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                enabled = !disabled,
                onClick = onClick,
            )
            .padding(tokens.cellPadding),
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
        ) {
            // The day number and, for the first row only, the weekday name are drawn above any
            // custom content.
            NativeCalendarDateHeader(item, index, tokens, cellColor, locale)
            if (content != null) {
                // Custom content inherits the cell text color and the token font size and line
                // height.
                ProvideTextStyle(
                    LocalTextStyle.current.merge(
                        TextStyle(
                            color = cellColor,
                            fontSize = tokens.fontSize,
                            lineHeight = tokens.lineHeight,
                        ),
                    ),
                ) {
                    content(
                        NativeCalendarCellScope(
                            year = item.date.year,
                            month = item.date.monthValue,
                            day = item.date.dayOfMonth,
                            timestamp = item.timestamp,
                            isCurrentMonth = item.inCurrentMonth,
                            isToday = item.current,
                            selected = selected,
                            disabled = disabled,
                        ),
                    )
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
    cellColor: Color,
    locale: Locale,
) {
    // The sp font size is converted to dp so that the header height, the circle and its offset
    // scale with the text.
    val density = LocalDensity.current
    val fontSizeDp = with(density) { tokens.fontSize.toDp() }
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(fontSizeDp * 1.75f),
    ) {
        // date
        val dateCircleSize = fontSizeDp * 1.8f
        // The circle is shifted up and to the start by 0.4 times the font size, into the cell
        // padding. For example, at 14 dp text the circle is 25.2 dp wide, shifted by 5.6 dp, in a
        // header 24.5 dp tall.
        val circleOffset = fontSizeDp * 0.4f
        // Today's number uses its own text color and sits on a filled circle; other days have a
        // transparent circle.
        val dateColor = if (item.current) tokens.dateTextColorCurrent else cellColor
        Box(
            modifier = Modifier
                .align(Alignment.TopStart)
                .offset(0.dp - circleOffset, 0.dp - circleOffset)
                .size(dateCircleSize)
                .clip(CircleShape)
                .background(if (item.current) tokens.dateColorCurrent else Color.Transparent),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                item.date.dayOfMonth.toString(),
                color = dateColor,
                fontSize = tokens.fontSize,
                lineHeight = tokens.fontSize,
            )
        }

        // week
        if (index < 7) {
            // Only the first seven cells, the first row, show a weekday name, so each weekday is
            // labelled once above its column.
            Text(
                text = item.date.dayOfWeek.getDisplayName(JavaTextStyle.SHORT, locale),
                modifier = Modifier.align(Alignment.TopEnd),
                color = tokens.dayTextColor,
                fontSize = tokens.fontSize,
                lineHeight = tokens.fontSize,
            )
        }
    }
}

/** 构建指定月份的 weekday 对齐日期列表 */
fun nativeCalendarDateItems(
    displayMonth: YearMonth,
    today: LocalDate,
    firstDayOfWeek: Int,
): List<NativeCalendarDateItem> {
    // The setting is clamped to 0..6 and converted so that 0 is Sunday and 1 to 6 are Monday to
    // Saturday.
    val weekStart = firstDayOfWeek.coerceIn(0, 6).toDayOfWeek()
    val monthStart = displayMonth.atDay(1)

    // Leading days of the previous month, stopping at the configured day
    var currentDay = monthStart.minusDays(1)
    val days = mutableListOf<LocalDate>()
    // Walks back from the last day of the previous month, adding each day to the front of the
    // list, and stops on the first day whose weekday equals weekStart without adding it. For
    // example, with weekStart Sunday and the 1st on a Wednesday, Tuesday and Monday are added and
    // the row begins on Monday.
    while (currentDay.dayOfWeek != weekStart) {
        days.add(0, currentDay)
        currentDay = currentDay.minusDays(1)
    }

    currentDay = monthStart
    // Adds every day of the shown month; currentDay ends on the first day of the next month.
    while (YearMonth.from(currentDay) == displayMonth) {
        days.add(currentDay)
        currentDay = currentDay.plusDays(1)
    }

    // Rounds up to full rows: 4, 5 or 6 weeks. At most 6 leading days plus 31 month days is 37, so
    // 42 is always enough. For example, 3 leading days plus 30 days gives 33, padded to 35.
    val quota = when {
        days.size <= 28 -> 28
        days.size <= 35 -> 35
        else -> 42
    }
    // The padding continues with days of the next month, starting from its 1st.
    while (days.size < quota) {
        days.add(currentDay)
        currentDay = currentDay.plusDays(1)
    }

    // Each date gets its start-of-day timestamp, whether it belongs to the shown month, and
    // whether it is today.
    return days.map { date ->
        NativeCalendarDateItem(
            date = date,
            timestamp = date.toStartOfDayTimestamp(),
            inCurrentMonth = YearMonth.from(date) == displayMonth,
            current = date == today,
        )
    }
}

/** 将主题配置的 firstDayOfWeek 转换为 `java.time` 语义星期 */
private fun Int.toDayOfWeek(): DayOfWeek {
    val normalized = coerceIn(0, 6)
    // 1 to 6 map directly through DayOfWeek.of, which numbers Monday as 1; 0 is handled separately
    // as Sunday.
    return if (normalized == 0) DayOfWeek.SUNDAY else DayOfWeek.of(normalized)
}

/**
 * Midnight in the system default zone. When midnight does not exist on a day because of a clock
 * change, java.time gives the earliest valid time of that day instead.
 */
private fun LocalDate.toStartOfDayTimestamp(): Long = atStartOfDay(NativeCalendarZone).toInstant().toEpochMilli()

private fun nativeCalendarTitle(
    displayMonth: YearMonth,
    dateLocale: NativeDateLocale,
    locale: Locale,
): String {
    // "MMMM" gives the full month name in the given locale; monthBeforeYear decides whether the
    // year comes after or before it.
    val monthLabel = displayMonth.atDay(1).format(DateTimeFormatter.ofPattern("MMMM", locale))
    return if (dateLocale.monthBeforeYear) "$monthLabel ${displayMonth.year}" else "${displayMonth.year} $monthLabel"
}

private fun updatePanel(
    onPanelChange: ((NativeCalendarPanelInfo) -> Unit)?,
    displayMonth: MutableState<YearMonth>,
    next: YearMonth,
) {
    // Moving to the month already shown changes nothing and does not fire onPanelChange, for
    // example pressing today while the current month is open.
    if (displayMonth.value == next) return
    displayMonth.value = next
    // The listener is called only after the state has changed, with the new year and a month from
    // 1 to 12.
    onPanelChange?.invoke(NativeCalendarPanelInfo(next.year, next.monthValue))
}

private fun selectDate(
    controlledValue: Long?,
    onUpdateValue: ((Long, NativeCalendarDateInfo) -> Unit)?,
    internalValue: MutableState<Long?>,
    onPanelChange: ((NativeCalendarPanelInfo) -> Unit)?,
    displayMonth: MutableState<YearMonth>,
    soughtDate: LocalDate,
    disabled: Boolean,
    inCurrentMonth: Boolean,
) {
    // Returns early for disabled days, even though the cell's clickable is already turned off for
    // them.
    if (disabled) return
    // The emitted value is the start of the clicked day, not the time of the click.
    val emitted = soughtDate.toStartOfDayTimestamp()
    // In controlled mode the internal state is left alone, so the selection only changes if the
    // parent passes a new value back.
    if (controlledValue == null) {
        internalValue.value = emitted
    }
    // Clicking a leading or trailing day moves the panel to that day's month, and onPanelChange
    // fires before onUpdateValue.
    if (!inCurrentMonth) {
        val targetMonth = YearMonth.from(soughtDate)
        updatePanel(onPanelChange, displayMonth, targetMonth)
    }
    // Fires on every click of an enabled day, including one that is already selected.
    onUpdateValue?.invoke(
        emitted,
        NativeCalendarDateInfo(
            year = soughtDate.year,
            month = soughtDate.monthValue,
            day = soughtDate.dayOfMonth,
        ),
    )
}
