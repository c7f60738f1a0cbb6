/*
 * Draws a calendar heatmap of daily values as a grid of seven weekday rows by week columns, with
 * month labels above, weekday labels at the side and a colour legend in a footer. Data flows from
 * raw items through nativeHeatmapCompleteDataGaps, which pads them to whole weeks, then
 * nativeHeatmapCreateMatrix, which places each day by row and column and picks its colour, and
 * finally nativeHeatmapDataMonthLabels, which derives label spans from the matrix columns. The
 * composable takes a Monday-based first day (0 = Monday) and converts it once per use with
 * nativeHeatmapDateFnsFirstDay, so every helper works with a Sunday-based index. The colour list
 * always has the minimum colour at index 0, followed by the active levels. While loading, cells
 * show a pulsing colour, and with no loading data a fixed 53-column placeholder grid is shown.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Locale
import xyz.valmevex.compose.nativeui.theme.NativeHeatmapTokens
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults
import kotlin.math.ceil
import kotlin.math.floor

/**
 * One input day; a null value leaves the cell transparent and without tooltip, while 0.0 draws it
 * in the minimum colour.
 */
data class NativeHeatmapDataItem(
    val timestamp: Long,
    val value: Double?,
)

/**
 * One placed cell: day is the Sunday-based weekday (0 = Sunday), rowIndex is that weekday relative
 * to the first day of the week, and colIndex is the week number counted from the calendar start.
 */
data class NativeHeatmapDayRect(
    val timestamp: Long,
    val value: Double?,
    val color: Color,
    val day: Int,
    val rowIndex: Int,
    val colIndex: Int,
)

/**
 * colSpan is measured in grid columns; an empty name still reserves that width.
 */
data class NativeHeatmapMonthLabel(
    val name: String,
    val colSpan: Int,
)

/**
 * Hidden labels keep their row so the remaining labels stay aligned with the grid.
 */
data class NativeHeatmapWeekLabel(
    val label: String,
    val visible: Boolean,
)

/**
 * Receiver of custom tooltip content; date is the timestamp converted in the heatmap's zone.
 */
data class NativeHeatmapTooltipScope(
    val timestamp: Long,
    val value: Double?,
    val date: LocalDate,
)

@Composable
fun NativeHeatmap(
    modifier: Modifier = Modifier,
    data: List<NativeHeatmapDataItem> = emptyList(),
    loadingData: List<NativeHeatmapDataItem> = emptyList(),
    activeColors: List<Color>? = null,
    colorTheme: NativeHeatmapColorTheme? = null,
    minimumColor: Color? = null,
    fillCalendarLeading: Boolean = false,
    firstDayOfWeek: Int = 0,
    loading: Boolean = false,
    showColorIndicator: Boolean = true,
    showWeekLabels: Boolean = true,
    showMonthLabels: Boolean = true,
    size: NativeHeatmapSize = NativeHeatmapSize.Medium,
    tooltip: Boolean = false,
    tooltipPlacement: NativeTooltipPlacement = NativeTooltipPlacement.Top,
    tooltipDelayMillis: Int = 100,
    xGap: Dp? = null,
    yGap: Dp? = null,
    textStyle: TextStyle = LocalTextStyle.current,
    zoneId: ZoneId = ZoneId.systemDefault(),
    footer: (@Composable () -> Unit)? = null,
    indicator: (@Composable () -> Unit)? = null,
    indicatorLeadingText: (@Composable () -> Unit)? = null,
    indicatorTrailingText: (@Composable () -> Unit)? = null,
    tooltipContent: (@Composable (NativeHeatmapTooltipScope.() -> Unit))? = null,
) {
    // Size, colours and locale come from the theme; explicit arguments override the matching
    // token.
    val tokens = NativeThemeDefaults.semantic.heatmap
    val localeTag = NativeThemeDefaults.locale.localeTag
    val currentLocale = remember(localeTag) { Locale.forLanguageTag(localeTag) }
    val sizeSpec = nativeHeatmapSizeSpec(size, tokens).let {
        it.copy(
            xGap = xGap ?: it.xGap,
            yGap = yGap ?: it.yGap,
        )
    }
    val colors = remember(tokens, activeColors, colorTheme, minimumColor) {
        // Index 0 is the colour for empty or zero days; explicit activeColors win over colorTheme,
        // which wins over the theme tokens.
        listOf(minimumColor ?: tokens.minimumColor) +
            (activeColors ?: colorTheme?.let(::nativeHeatmapThemeColors) ?: tokens.activeColors)
    }
    val completeData = remember(data, firstDayOfWeek, fillCalendarLeading, zoneId) {
        // Padding to whole weeks must happen before building the matrix, because the matrix takes
        // its first item as the week-aligned calendar start.
        nativeHeatmapCompleteDataGaps(data, nativeHeatmapDateFnsFirstDay(firstDayOfWeek), fillCalendarLeading, zoneId)
    }
    val completeLoadingData = remember(loadingData, firstDayOfWeek, fillCalendarLeading, zoneId) {
        nativeHeatmapCompleteDataGaps(loadingData, nativeHeatmapDateFnsFirstDay(firstDayOfWeek), fillCalendarLeading, zoneId)
    }
    val rects = remember(loading, completeData, completeLoadingData, firstDayOfWeek, colors, zoneId) {
        // Loading with no loading data shows the placeholder grid; otherwise the loading data, if
        // given, is laid out like real data.
        if (loading && completeLoadingData.isEmpty()) {
            nativeHeatmapCreateLoadingMatrix(nativeHeatmapDateFnsFirstDay(firstDayOfWeek))
        } else {
            val target = if (loading) completeLoadingData else completeData
            nativeHeatmapCreateMatrix(target, nativeHeatmapDateFnsFirstDay(firstDayOfWeek), colors, zoneId)
        }
    }
    val weekLabels = remember(firstDayOfWeek, currentLocale) {
        nativeHeatmapWeekLabels(nativeHeatmapDateFnsFirstDay(firstDayOfWeek), currentLocale)
    }
    val monthLabels = remember(loading, loadingData, rects, currentLocale, zoneId) {
        // Checks the raw loadingData, which is empty exactly when completeLoadingData is empty, so
        // this matches the branch chosen for rects.
        if (loading && loadingData.isEmpty()) {
            nativeHeatmapLoadingMonthLabels(currentLocale)
        } else {
            nativeHeatmapDataMonthLabels(rects, currentLocale, zoneId)
        }
    }
    // Called every composition so the animation is added to or removed from the composition as
    // loading changes.
    val loadingColor = nativeHeatmapLoadingColor(loading, tokens)
    val mergedTextStyle = textStyle.merge(
        TextStyle(
            color = tokens.textColor,
            fontSize = sizeSpec.fontSize,
            fontWeight = FontWeight(tokens.fontWeight),
        ),
    )

    // IntrinsicSize.Min keeps the whole heatmap as wide as the grid, so the footer's fillMaxWidth
    // does not stretch beyond it.
    Column(modifier = modifier.width(IntrinsicSize.Min)) {
        Column {
            if (showMonthLabels) {
                // Spaced like the grid rows below, so each label starts over its month's first column.
                Row(
                    modifier = Modifier.height(tokens.monthLabelHeight + tokens.monthLabelPaddingBottom),
                    horizontalArrangement = Arrangement.spacedBy(sizeSpec.xGap),
                    verticalAlignment = Alignment.Bottom,
                ) {
                    if (showWeekLabels) {
                        // The row's spacedBy adds one xGap after this spacer, so the total offset
                        // equals weekLabelWidth, the same as a week label plus its gap in the grid
                        // rows.
                        Spacer(Modifier.width(tokens.weekLabelWidth - sizeSpec.xGap))
                    }
                    // Each label's width covers its columns and their inner gaps, and spacedBy
                    // adds the gap between months, so labels line up with the week columns.
                    monthLabels.forEach { month ->
                        Text(
                            text = month.name,
                            modifier = Modifier
                                .width(nativeHeatmapColumnsWidth(month.colSpan, sizeSpec.rectSize, sizeSpec.xGap))
                                .padding(start = 2.dp, top = 0.dp, end = 2.dp, bottom = tokens.monthLabelPaddingBottom),
                            maxLines = 1,
                            style = mergedTextStyle,
                        )
                    }
                }
            }

            Column(verticalArrangement = Arrangement.spacedBy(sizeSpec.yGap)) {
                // Rows are weekdays in order from the first day of the week; row 0 matches
                // rowIndex 0 of the matrix.
                repeat(7) { row ->
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(sizeSpec.xGap),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        if (showWeekLabels) {
                            Text(
                                text = weekLabels[row].takeIf { it.visible }?.label.orEmpty(),
                                modifier = Modifier
                                    .width(tokens.weekLabelWidth - sizeSpec.xGap)
                                    .padding(end = tokens.weekLabelPaddingEnd),
                                maxLines = 1,
                                style = mergedTextStyle,
                            )
                        }
                        // An empty matrix (no data) renders rows with only their week labels; null
                        // cells still take space so later columns stay aligned.
                        rects.getOrNull(row).orEmpty().forEach { rect ->
                            NativeHeatmapCell(
                                rect = rect,
                                rectSize = sizeSpec.rectSize,
                                borderRadius = sizeSpec.borderRadius,
                                loading = loading,
                                loadingColor = loadingColor,
                                tooltip = tooltip,
                                tooltipPlacement = tooltipPlacement,
                                tooltipDelayMillis = tooltipDelayMillis,
                                zoneId = zoneId,
                                locale = currentLocale,
                                tooltipContent = tooltipContent,
                            )
                        }
                    }
                }
            }
        }

        Row(
            modifier = Modifier
                .padding(start = tokens.footerMarginStart, top = tokens.footerMarginTop)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            footer?.invoke()
            // The weighted box takes the space left after the footer and pushes the legend to the
            // end.
            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.CenterEnd) {
                if (indicator != null) {
                    indicator()
                } else if (showColorIndicator) {
                    NativeHeatmapColorIndicator(
                        colors = colors,
                        rectSize = sizeSpec.rectSize,
                        borderRadius = sizeSpec.borderRadius,
                        xGap = sizeSpec.xGap,
                        gap = tokens.indicatorGap,
                        textStyle = mergedTextStyle,
                        leadingText = indicatorLeadingText,
                        trailingText = indicatorTrailingText,
                    )
                }
            }
        }
    }
}

@Composable
private fun NativeHeatmapCell(
    rect: NativeHeatmapDayRect?,
    rectSize: Dp,
    borderRadius: Dp,
    loading: Boolean,
    loadingColor: Color,
    tooltip: Boolean,
    tooltipPlacement: NativeTooltipPlacement,
    tooltipDelayMillis: Int,
    zoneId: ZoneId,
    locale: Locale,
    tooltipContent: (@Composable (NativeHeatmapTooltipScope.() -> Unit))?,
) {
    // Days with no value keep their size but draw transparent, so gaps in the calendar still hold
    // their place.
    val hasValue = rect?.value != null
    val color = when {
        !hasValue -> Color.Transparent
        loading -> loadingColor
        else -> rect.color
    }
    val cell: @Composable () -> Unit = {
        Box(
            modifier = Modifier
                .size(rectSize)
                .background(color = color, shape = RoundedCornerShape(borderRadius)),
        )
    }
    // Tooltips are attached only to cells with a value, outside loading mode and when enabled; all
    // other cells return the bare box.
    if (!hasValue || loading || !tooltip) {
        cell()
        return
    }

    // Remembered per timestamp and zone so the date is not recomputed on every hover
    // recomposition.
    val date = remember(rect.timestamp, zoneId) { rect.timestamp.toLocalDate(zoneId) }
    val scope = remember(rect, date) {
        NativeHeatmapTooltipScope(timestamp = rect.timestamp, value = rect.value, date = date)
    }
    NativeTooltip(
        placement = tooltipPlacement,
        showDelayMillis = tooltipDelayMillis,
        tooltipContent = {
            if (tooltipContent != null) {
                scope.tooltipContent()
            } else {
                Text(text = nativeHeatmapDefaultTooltip(scope, locale))
            }
        },
        content = cell,
    )
}

/**
 * Returns the fixed start colour when idle; while loading, the colour moves from start to end over
 * 1200 ms and back, repeating.
 */
@Composable
private fun nativeHeatmapLoadingColor(
    loading: Boolean,
    tokens: NativeHeatmapTokens,
): Color {
    if (!loading) return tokens.loadingColorStart
    val transition = rememberInfiniteTransition(label = "heatmap-loading")
    val fraction by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 1_200),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "heatmap-loading-fraction",
    )
    return lerp(tokens.loadingColorStart, tokens.loadingColorEnd, fraction)
}

/**
 * Draws one swatch per colour, including the minimum colour, between localized "Less" and "More"
 * texts unless custom texts are given.
 */
@Composable
private fun NativeHeatmapColorIndicator(
    colors: List<Color>,
    rectSize: Dp,
    borderRadius: Dp,
    xGap: Dp,
    gap: Dp,
    textStyle: TextStyle,
    leadingText: (@Composable () -> Unit)?,
    trailingText: (@Composable () -> Unit)?,
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(gap),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (leadingText != null) {
            leadingText()
        } else {
            Text(
                text = NativeThemeDefaults.locale.t("heatmap.less", fallback = "Less"),
                maxLines = 1,
                style = textStyle,
            )
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(xGap),
            verticalAlignment = Alignment.Top,
        ) {
            colors.forEach { color ->
                Box(
                    modifier = Modifier
                        .size(rectSize)
                        .background(color = color, shape = RoundedCornerShape(borderRadius)),
                )
            }
        }
        if (trailingText != null) {
            trailingText()
        } else {
            Text(
                text = NativeThemeDefaults.locale.t("heatmap.more", fallback = "More"),
                maxLines = 1,
                style = textStyle,
            )
        }
    }
}

/**
 * Pixel sizes for one heatmap size; the gaps may be replaced by caller-supplied values.
 */
private data class NativeHeatmapSizeSpec(
    val rectSize: Dp,
    val borderRadius: Dp,
    val xGap: Dp,
    val yGap: Dp,
    val fontSize: TextUnit,
)

private fun nativeHeatmapSizeSpec(size: NativeHeatmapSize, tokens: NativeHeatmapTokens): NativeHeatmapSizeSpec =
    when (size) {
        NativeHeatmapSize.Small -> NativeHeatmapSizeSpec(
            rectSize = tokens.rectSizeSmall,
            borderRadius = tokens.borderRadiusSmall,
            xGap = tokens.xGapSmall,
            yGap = tokens.yGapSmall,
            fontSize = tokens.fontSizeSmall,
        )
        NativeHeatmapSize.Medium -> NativeHeatmapSizeSpec(
            rectSize = tokens.rectSizeMedium,
            borderRadius = tokens.borderRadiusMedium,
            xGap = tokens.xGapMedium,
            yGap = tokens.yGapMedium,
            fontSize = tokens.fontSizeMedium,
        )
        NativeHeatmapSize.Large -> NativeHeatmapSizeSpec(
            rectSize = tokens.rectSizeLarge,
            borderRadius = tokens.borderRadiusLarge,
            xGap = tokens.xGapLarge,
            yGap = tokens.yGapLarge,
            fontSize = tokens.fontSizeLarge,
        )
    }

/**
 * Four active levels per theme; with the minimum colour added in front they give five colour
 * steps.
 */
private fun nativeHeatmapThemeColors(theme: NativeHeatmapColorTheme): List<Color> =
    when (theme) {
        NativeHeatmapColorTheme.Green -> listOf(
            Color(0xFFC6E48B),
            Color(0xFF7BC96F),
            Color(0xFF239A3B),
            Color(0xFF196127),
        )
        NativeHeatmapColorTheme.Blue -> listOf(
            Color(0xFFC0E7FF),
            Color(0xFF73B3FF),
            Color(0xFF0969DA),
            Color(0xFF0550AE),
        )
        NativeHeatmapColorTheme.Orange -> listOf(
            Color(0xFFFED7AA),
            Color(0xFFFB923C),
            Color(0xFFEA580C),
            Color(0xFFC2410C),
        )
        NativeHeatmapColorTheme.Purple -> listOf(
            Color(0xFFE9D5FF),
            Color(0xFFC084FC),
            Color(0xFF9333EA),
            Color(0xFF7C3AED),
        )
        NativeHeatmapColorTheme.Red -> listOf(
            Color(0xFFFECACA),
            Color(0xFFF87171),
            Color(0xFFDC2626),
            Color(0xFFB91C1C),
        )
    }

/**
 * Picks a colour by rounding the value's share of maxValue up onto the active levels. Example with
 * five colours and maxValue 10: value 3 gives ceil(0.3 * 4) = 2, value 10 gives index 4, and
 * values above the maximum are capped at 1.0. Any positive value reaches at least index 1, so only
 * null, zero or negative values and a zero maximum get the minimum colour.
 */
fun nativeHeatmapCalcColorByValue(
    colors: List<Color>,
    value: Double?,
    maxValue: Double,
): Color {
    if (colors.isEmpty()) return Color.Transparent
    if (maxValue == 0.0 || value == null || value <= 0.0) return colors.first()
    val ratio = minOf(value / maxValue, 1.0)
    val index = ceil(ratio * (colors.size - 1)).toInt().coerceIn(0, colors.lastIndex)
    return colors[index]
}

// Maps a Monday-based index (0 = Monday) to a Sunday-based day index (0 = Sunday).
fun nativeHeatmapDateFnsFirstDay(firstDayOfWeek: Int): Int =
    (firstDayOfWeek.coerceIn(0, 6) + 1) % 7

/**
 * Returns one item per day from the start of the first date's week to the end of the last date's
 * week, sorted and with no gaps. Days that have data keep their original item, and when several
 * items share a day the one with the latest timestamp wins. Filled days get 0.0 between the data
 * start and the last date, and null elsewhere. Trailing days after the last date are always null,
 * and leading days are null unless fillCalendarLeading is set. Empty input returns empty.
 */
fun nativeHeatmapCompleteDataGaps(
    data: List<NativeHeatmapDataItem>,
    firstDayOfWeek: Int,
    fillCalendarLeading: Boolean,
    zoneId: ZoneId = ZoneId.systemDefault(),
): List<NativeHeatmapDataItem> {
    if (data.isEmpty()) return emptyList()
    val sorted = data.sortedBy { it.timestamp }
    val first = sorted.first().timestamp.toLocalDate(zoneId)
    val last = sorted.last().timestamp.toLocalDate(zoneId)
    val calendarStart = first.startOfWeek(firstDayOfWeek)
    val calendarEnd = last.endOfWeek(firstDayOfWeek)
    // Keys by local date so an item's time of day does not matter when matching calendar days.
    val byDate = sorted.associateBy { it.timestamp.toLocalDate(zoneId) }
    val dataStart = if (fillCalendarLeading) calendarStart else first
    return buildList {
        // Example with a Sunday start: if the first item falls on a Wednesday, the walk begins
        // three days earlier and those three days become null or 0.0 depending on
        // fillCalendarLeading.
        var current = calendarStart
        while (!current.isAfter(calendarEnd)) {
            add(
                byDate[current]
                    ?: NativeHeatmapDataItem(
                        timestamp = current.toStartOfDayTimestamp(zoneId),
                        value = if (!current.isBefore(dataStart) && !current.isAfter(last)) 0.0 else null,
                    ),
            )
            current = current.plusDays(1)
        }
    }
}

/**
 * The column counts whole weeks since the calendar start, and the row is the weekday offset from
 * the first day. Example: start on a Sunday, date a Tuesday nine days later, firstDayOfWeek 0
 * gives column 1, row 2; with firstDayOfWeek 1 (Monday) the row is 1.
 */
fun nativeHeatmapCreateDayRect(
    item: NativeHeatmapDataItem,
    calendarStartTimestamp: Long,
    firstDayOfWeek: Int,
    colors: List<Color>,
    maxValue: Double,
    zoneId: ZoneId = ZoneId.systemDefault(),
): NativeHeatmapDayRect {
    val date = item.timestamp.toLocalDate(zoneId)
    val start = calendarStartTimestamp.toLocalDate(zoneId)
    val colIndex = floor(ChronoUnit.DAYS.between(start, date).toInt() / 7.0).toInt()
    val day = date.toJsDayOfWeek()
    val rowIndex = (day - firstDayOfWeek + 7) % 7
    return NativeHeatmapDayRect(
        timestamp = item.timestamp,
        value = item.value,
        color = nativeHeatmapCalcColorByValue(colors, item.value, maxValue),
        day = day,
        rowIndex = rowIndex,
        colIndex = colIndex,
    )
}

/**
 * Builds seven rows of equal length with nulls where no day falls. It expects sorted, week-padded
 * input such as nativeHeatmapCompleteDataGaps produces, since the first item's date becomes the
 * calendar start.
 */
fun nativeHeatmapCreateMatrix(
    data: List<NativeHeatmapDataItem>,
    firstDayOfWeek: Int,
    colors: List<Color>,
    zoneId: ZoneId = ZoneId.systemDefault(),
): List<List<NativeHeatmapDayRect?>> {
    if (data.isEmpty()) return emptyList()
    // The maximum is taken over non-null values; with none it is 0.0, which sends every cell to
    // the minimum colour.
    val maxValue = data.mapNotNull { it.value }.maxOrNull() ?: 0.0
    val calendarStart = data.first().timestamp
    val rects = data.map {
        nativeHeatmapCreateDayRect(it, calendarStart, firstDayOfWeek, colors, maxValue, zoneId)
    }
    val columns = (rects.maxOfOrNull { it.colIndex } ?: -1) + 1
    // Rects outside the grid are dropped, and a later rect at the same position replaces an
    // earlier one.
    return List(7) { MutableList<NativeHeatmapDayRect?>(columns) { null } }.also { matrix ->
        rects.forEach { rect ->
            if (rect.rowIndex in 0..6 && rect.colIndex in 0 until columns) {
                matrix[rect.rowIndex][rect.colIndex] = rect
            }
        }
    }
}

/**
 * Every placeholder has value 0.0 so cells are drawn; while loading, NativeHeatmapCell paints them
 * with the animated loading colour rather than rect.color.
 */
fun nativeHeatmapCreateLoadingMatrix(firstDayOfWeek: Int): List<List<NativeHeatmapDayRect?>> {
    val timestamp = System.currentTimeMillis()
    return List(7) { row ->
        List(53) { col ->
            NativeHeatmapDayRect(
                timestamp = timestamp,
                value = 0.0,
                color = Color.Black,
                day = (firstDayOfWeek + row) % 7,
                rowIndex = row,
                colIndex = col,
            )
        }
    }
}

private fun nativeHeatmapWeekLabels(
    firstDayOfWeek: Int,
    locale: Locale,
): List<NativeHeatmapWeekLabel> =
    List(7) { row ->
        val jsDay = (firstDayOfWeek + row) % 7
        // DayOfWeek.of takes 1 = Monday through 7 = Sunday, so Sunday-based indices 1 to 6 map
        // directly and only 0 needs special handling.
        val javaDay = if (jsDay == 0) DayOfWeek.SUNDAY else DayOfWeek.of(jsDay)
        NativeHeatmapWeekLabel(
            label = javaDay.getDisplayName(java.time.format.TextStyle.NARROW_STANDALONE, locale),
            visible = row % 2 != 0,
        )
    }

private fun nativeHeatmapLoadingMonthLabels(locale: Locale): List<NativeHeatmapMonthLabel> {
    val year = LocalDate.now().year
    // The spans add up to 53, matching the placeholder grid's column count, so the labels fill its
    // width.
    val size = listOf(5, 4, 5, 4, 5, 4, 5, 4, 4, 5, 4, 4)
    return size.mapIndexed { index, span ->
        NativeHeatmapMonthLabel(
            name = LocalDate.of(year, index + 1, 1).format(DateTimeFormatter.ofPattern("MMM", locale)),
            colSpan = span,
        )
    }
}

/**
 * Assigns each column to the month of its topmost cell that has a value, then groups the columns
 * by month. A month's span runs from its first to its last column. Its name is shown only when it
 * owns at least three columns, so a month spanning columns 4 to 8 is named, while one owning
 * columns 0 and 1 gets an empty label two columns wide.
 */
private fun nativeHeatmapDataMonthLabels(
    rects: List<List<NativeHeatmapDayRect?>>,
    locale: Locale,
    zoneId: ZoneId,
): List<NativeHeatmapMonthLabel> {
    if (rects.isEmpty()) return emptyList()
    val coords = buildList {
        for (col in 0 until (rects.maxOfOrNull { it.size } ?: 0)) {
            val rect = rects.firstNotNullOfOrNull { row -> row.getOrNull(col)?.takeIf { it.value != null } }
            if (rect != null) {
                val date = rect.timestamp.toLocalDate(zoneId)
                // Locale.ROOT keeps the digits ASCII so the key can be parsed back with
                // LocalDate.parse, and the zero padding makes the string sort chronologically in
                // toSortedMap.
                add(col to "%04d-%02d".format(Locale.ROOT, date.year, date.monthValue))
            }
        }
    }
    // Months covering fewer than three columns keep their width but get no name.
    return coords.groupBy({ it.second }, { it.first })
        .mapValues { (_, columns) ->
            val start = columns.minOrNull() ?: 0
            val end = columns.maxOrNull() ?: start
            Triple(columns.size, start, end)
        }
        .toSortedMap()
        .map { (month, range) ->
            val date = LocalDate.parse("$month-01")
            NativeHeatmapMonthLabel(
                name = if (range.first >= 3) date.format(DateTimeFormatter.ofPattern("MMM", locale)) else "",
                colSpan = range.third - range.second + 1,
            )
        }
}

/**
 * Example: three columns of 10dp with 2dp gaps give 3 * 10 + 2 * 2 = 34dp.
 */
private fun nativeHeatmapColumnsWidth(colSpan: Int, rectSize: Dp, gap: Dp): Dp {
    if (colSpan <= 0) return 0.dp
    return rectSize * colSpan + gap * (colSpan - 1)
}

private fun nativeHeatmapDefaultTooltip(scope: NativeHeatmapTooltipScope, locale: Locale): String {
    val date = nativeHeatmapFormatTooltipDate(scope.date, locale)
    return if (scope.value != null) "$date ${nativeHeatmapFormatValue(scope.value)}" else date
}

/**
 * Japanese, Korean and Chinese locales get year/month/day, and all others get month/day/year,
 * without zero padding.
 */
fun nativeHeatmapFormatTooltipDate(
    date: LocalDate,
    locale: Locale,
): String =
    when (locale.language.lowercase()) {
        "ja", "ko", "zh" -> "${date.year}/${date.monthValue}/${date.dayOfMonth}"
        else -> "${date.monthValue}/${date.dayOfMonth}/${date.year}"
    }

/**
 * Whole numbers drop the fraction, so 3.0 prints as "3" while 2.5 stays "2.5".
 */
private fun nativeHeatmapFormatValue(value: Double): String =
    if (value % 1.0 == 0.0) value.toInt().toString() else value.toString()

/**
 * The same instant can fall on different local dates in different zones, so every conversion here
 * uses the heatmap's zoneId.
 */
private fun Long.toLocalDate(zoneId: ZoneId): LocalDate =
    Instant.ofEpochMilli(this).atZone(zoneId).toLocalDate()

private fun LocalDate.toStartOfDayTimestamp(zoneId: ZoneId): Long =
    atStartOfDay(zoneId).toInstant().toEpochMilli()

// Sunday = 0 ... Saturday = 6.
private fun LocalDate.toJsDayOfWeek(): Int =
    when (dayOfWeek) {
        DayOfWeek.SUNDAY -> 0
        DayOfWeek.MONDAY -> 1
        DayOfWeek.TUESDAY -> 2
        DayOfWeek.WEDNESDAY -> 3
        DayOfWeek.THURSDAY -> 4
        DayOfWeek.FRIDAY -> 5
        DayOfWeek.SATURDAY -> 6
    }

/**
 * Walks back one day at a time, at most six steps, and stops only on a weekday in the Sunday-based
 * range 0 to 6. Callers pass the output of nativeHeatmapDateFnsFirstDay, which is always in that
 * range.
 */
private fun LocalDate.startOfWeek(firstDayOfWeek: Int): LocalDate {
    var current = this
    while (current.toJsDayOfWeek() != firstDayOfWeek) {
        current = current.minusDays(1)
    }
    return current
}

/**
 * A date that is already the first day of its week ends six days later.
 */
private fun LocalDate.endOfWeek(firstDayOfWeek: Int): LocalDate =
    startOfWeek(firstDayOfWeek).plusDays(6)
