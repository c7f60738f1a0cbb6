/*
 * Renders a calendar heatmap: a seven-row grid of day cells with one column per week, optional
 * weekday and month labels, and a footer holding a color scale. Input items are first padded to
 * whole weeks, then placed by weekday row and week column, and each is colored by scaling its
 * value against the largest value into the resolved color list. The finished grid also drives the
 * month labels above it. While loading, cells take a color that moves between two tokens under one
 * shared infinite animation, drawn over the loading data or over a fixed 7×53 placeholder grid.
 * Cells with a value can show a tooltip.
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
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.ceil
import kotlin.math.floor
import xyz.valmevex.compose.nativeui.theme.NativeHeatmapTokens
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * Public entry point. Every derived structure below is keyed with remember on the inputs it reads,
 * so recomposition rebuilds only the grid or labels whose inputs changed. firstDayOfWeek is
 * clamped to 0..6 and converted by nativeHeatmapDateFnsFirstDay before it reaches any date helper.
 */
@Composable
public fun NativeHeatmap(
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
    zoneId: NativeHeatmapZoneId = nativeHeatmapSystemZoneId(),
    footer: (@Composable () -> Unit)? = null,
    indicator: (@Composable () -> Unit)? = null,
    indicatorLeadingText: (@Composable () -> Unit)? = null,
    indicatorTrailingText: (@Composable () -> Unit)? = null,
    tooltipContent: (@Composable NativeHeatmapTooltipScope.() -> Unit)? = null,
) {
    val tokens = NativeThemeDefaults.semantic.heatmap
    val localeTag = NativeThemeDefaults.locale.localeTag
    val sizeSpec = nativeHeatmapSizeSpec(size, tokens)
    // A non-null xGap or yGap replaces only that gap of the size preset. Rect size, radius and
    // font size always come from the preset.
    val resolvedSizeSpec = sizeSpec.copy(
        xGap = xGap ?: sizeSpec.xGap,
        yGap = yGap ?: sizeSpec.yGap,
    )
    // Index 0 is always the minimum color, used for zero, missing or non-positive values. Explicit
    // activeColors win over colorTheme, which wins over the token list. With four active colors
    // the scale therefore has five entries.
    val resolvedActiveColors = remember(tokens, activeColors, colorTheme, minimumColor) {
        listOf(minimumColor ?: tokens.minimumColor) +
            (activeColors ?: colorTheme?.let { nativeHeatmapThemeColors(it) } ?: tokens.activeColors)
    }
    // Padding to whole weeks makes the first item fall on the week's first day.
    // nativeHeatmapCreateMatrix depends on this because it takes that item as the grid origin.
    val normalizedData = remember(data, firstDayOfWeek, fillCalendarLeading, zoneId) {
        nativeHeatmapCompleteDataGaps(data, nativeHeatmapDateFnsFirstDay(firstDayOfWeek), fillCalendarLeading, zoneId)
    }
    val normalizedLoadingData = remember(loadingData, firstDayOfWeek, fillCalendarLeading, zoneId) {
        nativeHeatmapCompleteDataGaps(loadingData, nativeHeatmapDateFnsFirstDay(firstDayOfWeek), fillCalendarLeading, zoneId)
    }
    // With loading set and no loading data, a fixed placeholder grid is used. With loading set and
    // loading data present, that data is laid out like real data. Real data is shown only when
    // loading is false.
    val matrix = remember(loading, normalizedData, normalizedLoadingData, firstDayOfWeek, resolvedActiveColors, zoneId) {
        if (loading && normalizedLoadingData.isEmpty()) {
            nativeHeatmapCreateLoadingMatrix(nativeHeatmapDateFnsFirstDay(firstDayOfWeek))
        } else {
            val source = if (loading) normalizedLoadingData else normalizedData
            nativeHeatmapCreateMatrix(source, nativeHeatmapDateFnsFirstDay(firstDayOfWeek), resolvedActiveColors, zoneId)
        }
    }
    val weekLabels = remember(firstDayOfWeek, localeTag) { nativeHeatmapWeekLabels(nativeHeatmapDateFnsFirstDay(firstDayOfWeek), localeTag) }
    // The raw loadingData emptiness check matches the one used for the matrix, because
    // nativeHeatmapCompleteDataGaps returns an empty list only for empty input. The placeholder
    // grid therefore always gets the fixed twelve-month labels.
    val monthLabels = remember(loading, loadingData, matrix, localeTag, zoneId) {
        if (loading && loadingData.isEmpty()) nativeHeatmapLoadingMonthLabels(localeTag, zoneId) else nativeHeatmapDataMonthLabels(matrix, localeTag, zoneId)
    }
    // This is null when not loading, so no infinite transition runs while real data is shown.
    val loadingFraction = nativeHeatmapLoadingFraction(loading)
    // The token color, size and weight override those fields of the caller's textStyle, while its
    // other attributes are kept.
    val labelStyle = textStyle.merge(
        TextStyle(
            color = tokens.textColor,
            fontSize = resolvedSizeSpec.fontSize,
            fontWeight = FontWeight(tokens.fontWeight),
        ),
    )

    // The minimum intrinsic width makes the outer column as wide as its content, so the footer's
    // fillMaxWidth ends at the grid's right edge.
    Column(modifier = modifier.width(IntrinsicSize.Min)) {
        Column {
            if (showMonthLabels) {
                // Spaced like the grid rows below, so each label starts over its month's first column.
                Row(
                    modifier = Modifier.height(tokens.monthLabelHeight + tokens.monthLabelPaddingBottom),
                    horizontalArrangement = Arrangement.spacedBy(resolvedSizeSpec.xGap),
                    verticalAlignment = Alignment.Bottom,
                ) {
                    // This spacer plus the row's leading xGap equals weekLabelWidth. That is the
                    // same offset the week label plus its gap gives each grid row.
                    if (showWeekLabels) {
                        Spacer(Modifier.width(tokens.weekLabelWidth - resolvedSizeSpec.xGap))
                    }
                    monthLabels.forEach { month ->
                        Text(
                            text = month.name,
                            style = labelStyle,
                            maxLines = 1,
                            modifier = Modifier
                                .width(nativeHeatmapColumnsWidth(month.colSpan, resolvedSizeSpec.rectSize, resolvedSizeSpec.xGap))
                                .padding(start = 2.dp, end = 2.dp, bottom = tokens.monthLabelPaddingBottom),
                        )
                    }
                }
            }
            Column(verticalArrangement = Arrangement.spacedBy(resolvedSizeSpec.yGap)) {
                // Each row is one weekday position, with row 0 being the first day of the week.
                // Every row spans the same week columns.
                for (rowIndex in 0 until 7) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(resolvedSizeSpec.xGap),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        if (showWeekLabels) {
                            // Only odd rows show text. Even rows keep an empty label of the same
                            // width so the cells stay aligned.
                            val label = weekLabels[rowIndex]
                            Text(
                                text = if (label.visible) label.label else "",
                                style = labelStyle,
                                maxLines = 1,
                                modifier = Modifier
                                    .width(tokens.weekLabelWidth - resolvedSizeSpec.xGap)
                                    .padding(end = tokens.weekLabelPaddingEnd),
                            )
                        }
                        // An empty matrix, as produced for empty data when not loading, leaves
                        // each row with only its week label.
                        val row = matrix.getOrNull(rowIndex).orEmpty()
                        row.forEach { day ->
                            NativeHeatmapCell(
                                day = day,
                                rectSize = resolvedSizeSpec.rectSize,
                                borderRadius = resolvedSizeSpec.borderRadius,
                                loading = loading,
                                loadingColorStart = tokens.loadingColorStart,
                                loadingColorEnd = tokens.loadingColorEnd,
                                loadingFraction = loadingFraction,
                                tooltip = tooltip,
                                tooltipPlacement = tooltipPlacement,
                                tooltipDelayMillis = tooltipDelayMillis,
                                zoneId = zoneId,
                                localeTag = localeTag,
                                tooltipContent = tooltipContent,
                            )
                        }
                    }
                }
            }
        }
        // The footer slot sits on the left. The weighted box pushes the indicator to the right end
        // of the grid width.
        Row(
            modifier = Modifier
                .padding(start = tokens.footerMarginStart, top = tokens.footerMarginTop)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            footer?.invoke()
            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.CenterEnd) {
                // A supplied indicator replaces the built-in scale even when showColorIndicator is
                // false.
                if (indicator != null) {
                    indicator()
                } else if (showColorIndicator) {
                    NativeHeatmapColorIndicator(
                        colors = resolvedActiveColors,
                        rectSize = resolvedSizeSpec.rectSize,
                        borderRadius = resolvedSizeSpec.borderRadius,
                        xGap = resolvedSizeSpec.xGap,
                        gap = tokens.indicatorGap,
                        textStyle = labelStyle,
                        leadingText = indicatorLeadingText,
                        trailingText = indicatorTrailingText,
                    )
                }
            }
        }
    }
}

/**
 * Draws one cell. A null day or a day with a null value still takes up rectSize but paints
 * nothing, which keeps columns aligned for padded days outside the data range.
 */
@Composable
private fun NativeHeatmapCell(
    day: NativeHeatmapDayRect?,
    rectSize: Dp,
    borderRadius: Dp,
    loading: Boolean,
    loadingColorStart: Color,
    loadingColorEnd: Color,
    loadingFraction: State<Float>?,
    tooltip: Boolean,
    tooltipPlacement: NativeTooltipPlacement,
    tooltipDelayMillis: Int,
    zoneId: NativeHeatmapZoneId,
    localeTag: String,
    tooltipContent: (@Composable NativeHeatmapTooltipScope.() -> Unit)?,
) {
    val visibleCell = day?.value != null

    val cell: @Composable () -> Unit = {
        Box(
            modifier = Modifier
                .size(rectSize)
                .drawWithCache {
                    // The corner radius is converted once per cache pass. Only the draw lambda
                    // runs again when animation state changes.
                    val radius = CornerRadius(borderRadius.toPx())
                    onDrawBehind {
                        if (visibleCell) {
                            // The loading fraction is read at draw time so the animation only redraws.
                            val color = if (loading) {
                                lerp(loadingColorStart, loadingColorEnd, loadingFraction?.value ?: 0f)
                            } else {
                                // This runs only when visibleCell is true, so day is non-null at
                                // this point.
                                day!!.color
                            }
                            drawRoundRect(color = color, cornerRadius = radius)
                        }
                    }
                },
        )
    }

    // Tooltips need a real value and are turned off during loading, so placeholder and padding
    // cells never get one.
    if (day?.value == null || loading || !tooltip) {
        cell()
        return
    }

    // The date and scope are remembered per day, so hovering does not rebuild them on every
    // recomposition.
    val date = remember(day.timestamp, zoneId) { day.timestamp.toHeatmapDate(zoneId) }
    val scope = remember(day, date) { NativeHeatmapTooltipScope(day.timestamp, day.value, date) }
    NativeTooltip(
        tooltip = {
            if (tooltipContent != null) tooltipContent(scope) else Text(nativeHeatmapDefaultTooltip(scope, localeTag))
        },
        placement = tooltipPlacement,
        delayMillis = tooltipDelayMillis,
        content = cell,
    )
}

/**
 * Returns the State itself rather than its value, so that cells read it inside their draw lambdas.
 * The value moves from 0 to 1 over 1200 ms and then back again, indefinitely.
 */
@Composable
private fun nativeHeatmapLoadingFraction(loading: Boolean): State<Float>? {
    if (!loading) {
        return null
    }
    val transition = rememberInfiniteTransition(label = "heatmap-loading")
    return transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(1_200), repeatMode = RepeatMode.Reverse),
        label = "heatmap-loading-fraction",
    )
}

/**
 * Draws one swatch per resolved color in scale order, starting with the minimum color. Custom
 * leading or trailing composables replace the localized default texts.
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
            // The text is looked up under the heatmap.less key, with a literal fallback when no
            // translation is returned.
            Text(NativeThemeDefaults.locale.t("heatmap.less", fallback = "Less"), style = textStyle, maxLines = 1)
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(xGap),
            verticalAlignment = Alignment.Top,
        ) {
            // Swatches use the grid's xGap, so the scale spacing matches the cell spacing. The
            // surrounding text is separated by the larger gap instead.
            colors.forEach { color ->
                Box(
                    modifier = Modifier
                        .size(rectSize)
                        .background(color, RoundedCornerShape(borderRadius)),
                )
            }
        }
        if (trailingText != null) {
            trailingText()
        } else {
            Text(NativeThemeDefaults.locale.t("heatmap.more", fallback = "More"), style = textStyle, maxLines = 1)
        }
    }
}

/**
 * Maps each size preset to its token values. Every enum case is handled, so the when needs no else
 * branch.
 */
private fun nativeHeatmapSizeSpec(
    size: NativeHeatmapSize,
    tokens: NativeHeatmapTokens,
): NativeHeatmapSizeSpec = when (size) {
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
 * Each theme gives four active colors. The minimum color is prepended separately by the caller.
 */
private fun nativeHeatmapThemeColors(theme: NativeHeatmapColorTheme): List<Color> = when (theme) {
    NativeHeatmapColorTheme.Green -> listOf(Color(0xFFC6E48B), Color(0xFF7BC96F), Color(0xFF239A3B), Color(0xFF196127))
    NativeHeatmapColorTheme.Blue -> listOf(Color(0xFFC0E7FF), Color(0xFF73B3FF), Color(0xFF0969DA), Color(0xFF0550AE))
    NativeHeatmapColorTheme.Orange -> listOf(Color(0xFFFED7AA), Color(0xFFFB923C), Color(0xFFEA580C), Color(0xFFC2410C))
    NativeHeatmapColorTheme.Purple -> listOf(Color(0xFFE9D5FF), Color(0xFFC084FC), Color(0xFF9333EA), Color(0xFF7C3AED))
    NativeHeatmapColorTheme.Red -> listOf(Color(0xFFFECACA), Color(0xFFF87171), Color(0xFFDC2626), Color(0xFFB91C1C))
}

/**
 * Chooses a color by rounding the value's share of maxValue up to a scale step. For example, with
 * five colors, maxValue 10 and value 3: ratio 0.3, 0.3×4 = 1.2, ceil gives 2, so colors[2] is
 * used. Value 10 gives index 4. Values above the maximum are capped at ratio 1.
 */
internal fun nativeHeatmapCalcColorByValue(
    colors: List<Color>,
    value: Double?,
    maxValue: Double,
): Color {
    if (colors.isEmpty()) {
        return Color.Transparent
    }
    // Zero, negative, null and an all-zero dataset all map to the first color, the minimum color.
    // Any positive value therefore lands on index 1 or higher.
    if (maxValue == 0.0 || value == null || value <= 0.0) {
        return colors.first()
    }
    val ratio = minOf(value / maxValue, 1.0)
    val index = ceil(ratio * (colors.size - 1)).toInt().coerceIn(0, colors.size - 1)
    return colors[index]
}

/**
 * Clamps the input to 0..6, then shifts it by one with wrap-around. Input 0 gives 1, 6 gives 0,
 * and -3 is clamped to 0 and gives 1. The result is the value compared against toJsDayOfWeek
 * elsewhere in this file.
 */
internal fun nativeHeatmapDateFnsFirstDay(firstDayOfWeek: Int): Int = (firstDayOfWeek.coerceIn(0, 6) + 1) % 7

/**
 * Returns one item per calendar day from the start of the first item's week through the end of the
 * last item's week, in date order. Items that were supplied are kept as they are. Each missing day
 * gets a start-of-day timestamp.
 */
internal fun nativeHeatmapCompleteDataGaps(
    data: List<NativeHeatmapDataItem>,
    firstDayOfWeek: Int,
    fillCalendarLeading: Boolean,
    zoneId: NativeHeatmapZoneId = nativeHeatmapSystemZoneId(),
): List<NativeHeatmapDataItem> {
    if (data.isEmpty()) {
        return emptyList()
    }
    // Sorting by timestamp makes first and last the date range bounds. In associateBy, a later
    // item on the same date replaces an earlier one, so for duplicate days the one with the latest
    // timestamp is kept.
    val sorted = data.sortedBy { it.timestamp }
    val firstDate = sorted.first().timestamp.toHeatmapDate(zoneId)
    val lastDate = sorted.last().timestamp.toHeatmapDate(zoneId)
    val firstCalendarDate = firstDate.startOfWeek(firstDayOfWeek)
    val lastCalendarDate = lastDate.endOfWeek(firstDayOfWeek)
    val byDate = sorted.associateBy { it.timestamp.toHeatmapDate(zoneId) }
    // Filled days before zeroStartDate or after the last data date get a null value and are drawn
    // empty. Days inside the range get 0.0. With fillCalendarLeading, the leading days of the
    // first week therefore show as zero cells, while trailing days of the last week always stay
    // null.
    val zeroStartDate = if (fillCalendarLeading) firstCalendarDate else firstDate
    val result = mutableListOf<NativeHeatmapDataItem>()
    var current = firstCalendarDate
    // The walk is inclusive of lastCalendarDate, so the result length is always a multiple of
    // seven.
    while (!nativeHeatmapDateIsAfter(current, lastCalendarDate)) {
        result += byDate[current] ?: NativeHeatmapDataItem(
            timestamp = current.toStartOfDayTimestamp(zoneId),
            value = if (nativeHeatmapDateIsBefore(current, zeroStartDate) || nativeHeatmapDateIsAfter(current, lastDate)) null else 0.0,
        )
        current = nativeHeatmapDatePlusDays(current, 1)
    }
    return result
}

/**
 * Places one item in the grid. Its column is the number of whole weeks since the grid start, and
 * its row is its weekday counted from firstDayOfWeek.
 */
internal fun nativeHeatmapCreateDayRect(
    item: NativeHeatmapDataItem,
    calendarStartTimestamp: Long,
    firstDayOfWeek: Int,
    colors: List<Color>,
    maxValue: Double,
    zoneId: NativeHeatmapZoneId = nativeHeatmapSystemZoneId(),
): NativeHeatmapDayRect {
    val date = item.timestamp.toHeatmapDate(zoneId)
    val gridStartDate = calendarStartTimestamp.toHeatmapDate(zoneId)
    val daysSinceGridStart = nativeHeatmapDaysBetween(gridStartDate, date).toInt()
    // For example, 15 days after the grid start gives 15/7 = 2.14, and floor gives column 2.
    val colIndex = floor(daysSinceGridStart / 7.0).toInt()
    val weekDayIndex = date.toJsDayOfWeek()
    // Adding 7 before the modulo keeps the result non-negative. With firstDayOfWeek 1, a day whose
    // weekday value is 0 gives (0-1+7)%7 = 6, the last row.
    val rowIndex = (weekDayIndex - firstDayOfWeek + 7) % 7
    return NativeHeatmapDayRect(
        timestamp = item.timestamp,
        value = item.value,
        color = nativeHeatmapCalcColorByValue(colors, item.value, maxValue),
        dayOfWeek = weekDayIndex,
        rowIndex = rowIndex,
        colIndex = colIndex,
    )
}

/**
 * Builds a 7×N grid, where N is one more than the largest week column. Slots with no item stay
 * null.
 */
internal fun nativeHeatmapCreateMatrix(
    data: List<NativeHeatmapDataItem>,
    firstDayOfWeek: Int,
    colors: List<Color>,
    zoneId: NativeHeatmapZoneId = nativeHeatmapSystemZoneId(),
): List<List<NativeHeatmapDayRect?>> {
    if (data.isEmpty()) {
        return emptyList()
    }
    // Null values are skipped when finding the maximum. If every value is null, the maximum is 0.0
    // and every cell gets the first color.
    val maxValue = data.mapNotNull { it.value }.maxOrNull() ?: 0.0
    // The first item's timestamp is the grid origin, so this expects the data to be sorted and to
    // begin on a week start, as the output of nativeHeatmapCompleteDataGaps is.
    val rects = data.map { item ->
        nativeHeatmapCreateDayRect(item, data.first().timestamp, firstDayOfWeek, colors, maxValue, zoneId)
    }
    val maxCol = rects.maxOfOrNull { it.colIndex } ?: -1
    val result = MutableList(7) { MutableList<NativeHeatmapDayRect?>(maxCol + 1) { null } }
    rects.forEach { rect ->
        if (rect.rowIndex in result.indices && rect.colIndex in 0..maxCol) {
            result[rect.rowIndex][rect.colIndex] = rect
        }
    }
    return result
}

/**
 * Placeholder grid with 7 rows and 53 columns. Every cell has value 0.0, so each one is drawn and
 * animated. The black color is never painted, because loading cells use the interpolated color.
 */
internal fun nativeHeatmapCreateLoadingMatrix(firstDayOfWeek: Int): List<List<NativeHeatmapDayRect?>> {
    // A single timestamp is read once and shared by all placeholder cells. It is not used for
    // placement here, because row and column are given directly.
    val fixedTimestamp = nativeCurrentTimeMillis()
    return List(7) { row ->
        List(53) { col ->
            NativeHeatmapDayRect(
                timestamp = fixedTimestamp,
                value = 0.0,
                color = Color.Black,
                dayOfWeek = (firstDayOfWeek + row) % 7,
                rowIndex = row,
                colIndex = col,
            )
        }
    }
}

/**
 * Row r is labeled with weekday (firstDayOfWeek + r) % 7. For example, with first day 1, row 6
 * gets weekday 0.
 */
private fun nativeHeatmapWeekLabels(firstDayOfWeek: Int, localeTag: String): List<NativeHeatmapWeekLabel> =
    List(7) { row ->
        val weekDay = (firstDayOfWeek + row) % 7
        NativeHeatmapWeekLabel(nativeHeatmapWeekdayNarrowLabel(weekDay, localeTag), visible = row % 2 != 0)
    }

private fun nativeHeatmapLoadingMonthLabels(localeTag: String, zoneId: NativeHeatmapZoneId): List<NativeHeatmapMonthLabel> {
    val year = nativeHeatmapDateYear(nativeHeatmapDateNow(zoneId))
    // These spans add up to 53 and match the placeholder grid's column count. Each one labels the
    // first of a month of the current year, January through December.
    val colSpans = listOf(5, 4, 5, 4, 5, 4, 5, 4, 4, 5, 4, 4)
    return colSpans.mapIndexed { index, span ->
        NativeHeatmapMonthLabel(nativeHeatmapMonthLabel(nativeHeatmapDateOf(year, index + 1, 1), localeTag), span)
    }
}

/**
 * Builds one label per month found in the grid, with a width measured in week columns.
 */
private fun nativeHeatmapDataMonthLabels(
    matrix: List<List<NativeHeatmapDayRect?>>,
    localeTag: String,
    zoneId: NativeHeatmapZoneId,
): List<NativeHeatmapMonthLabel> {
    if (matrix.isEmpty()) {
        return emptyList()
    }
    val maxCol = matrix.maxOfOrNull { it.size } ?: 0
    val monthByCol = mutableListOf<Pair<Int, String>>()
    // Each column is assigned to the month of its topmost cell with a value. A week that crosses a
    // month boundary therefore counts toward one month only. Columns with no valued cell are
    // assigned to no month.
    for (col in 0 until maxCol) {
        for (row in matrix.indices) {
            val rect = matrix[row].getOrNull(col)
            if (rect?.value != null) {
                val date = rect.timestamp.toHeatmapDate(zoneId)
                monthByCol += col to nativeHeatmapMonthKey(date)
                break
            }
        }
    }
    // For each month key, this keeps the number of columns plus the first and last column. Because
    // keys are zero-padded as year-month, sorting them as strings puts them in date order.
    return monthByCol.groupBy({ it.second }, { it.first }).mapValues { (_, cols) ->
        val start = cols.minOrNull() ?: 0
        Triple(cols.size, start, cols.maxOrNull() ?: start)
    }.entries
        .sortedBy { it.key }
        .map { (monthKey, stats) ->
            val (count, start, end) = stats
            // The year and month are read back from the fixed-width key. For example, a key with
            // year y and month 7 yields y and 7.
            val date = nativeHeatmapDateOf(monthKey.substring(0, 4).toInt(), monthKey.substring(5, 7).toInt(), 1)
            NativeHeatmapMonthLabel(
                // Months spanning fewer than three columns keep their width but show no name.
                name = if (count >= 3) nativeHeatmapMonthLabel(date, localeTag) else "",
                colSpan = end - start + 1,
            )
        }
}

/**
 * Width of colSpan cells with the gaps between them. For example, 3 columns at 10dp with a 2dp gap
 * give 30 + 4 = 34dp. A span of zero or less gives 0dp.
 */
private fun nativeHeatmapColumnsWidth(colSpan: Int, rectSize: Dp, xGap: Dp): Dp =
    if (colSpan <= 0) 0.dp else rectSize * colSpan + xGap * (colSpan - 1)

private fun nativeHeatmapDefaultTooltip(scope: NativeHeatmapTooltipScope, localeTag: String): String {
    val date = nativeHeatmapFormatTooltipDate(scope.date, localeTag)
    return if (scope.value == null) date else "$date ${nativeHeatmapFormatValue(scope.value)}"
}

/**
 * Builds numeric dates without leading zeros. Only the language part before the first hyphen is
 * checked, lowercased, so a tag such as zh-Hant takes the year-first form. Every other language
 * gets month/day/year.
 */
internal fun nativeHeatmapFormatTooltipDate(date: NativeHeatmapDate, localeTag: String): String {
    val year = nativeHeatmapDateYear(date)
    val month = nativeHeatmapDateMonthValue(date)
    val day = nativeHeatmapDateDayOfMonth(date)
    return when (localeTag.substringBefore('-').lowercase()) {
        "ja", "ko", "zh" -> "$year/$month/$day"
        else -> "$month/$day/$year"
    }
}

/**
 * Whole numbers print without a decimal part, so 3.0 becomes "3" while 2.5 stays "2.5".
 */
private fun nativeHeatmapFormatValue(value: Double): String =
    if (value % 1.0 == 0.0) value.toInt().toString() else value.toString()

private fun Long.toHeatmapDate(zoneId: NativeHeatmapZoneId): NativeHeatmapDate =
    nativeHeatmapDateFromTimestamp(this, zoneId)

private fun NativeHeatmapDate.toStartOfDayTimestamp(zoneId: NativeHeatmapZoneId): Long =
    nativeHeatmapStartOfDayTimestamp(this, zoneId)

private fun NativeHeatmapDate.toJsDayOfWeek(): Int = nativeHeatmapJsDayOfWeek(this)

/**
 * Steps back one day at a time until the weekday matches. The loop ends only when some day's
 * toJsDayOfWeek equals firstDayOfWeek. The callers here pass the 0..6 output of
 * nativeHeatmapDateFnsFirstDay.
 */
private fun NativeHeatmapDate.startOfWeek(firstDayOfWeek: Int): NativeHeatmapDate {
    var current = this
    while (current.toJsDayOfWeek() != firstDayOfWeek) {
        current = nativeHeatmapDateMinusDays(current, 1)
    }
    return current
}

/**
 * The last day of the week is six days after its first day.
 */
private fun NativeHeatmapDate.endOfWeek(firstDayOfWeek: Int): NativeHeatmapDate =
    nativeHeatmapDatePlusDays(startOfWeek(firstDayOfWeek), 6)

/**
 * The year is padded to four digits and the month to two. This gives keys of fixed length, which
 * sort in date order and can be parsed by position in nativeHeatmapDataMonthLabels.
 */
private fun nativeHeatmapMonthKey(date: NativeHeatmapDate): String =
    "${nativeHeatmapDateYear(date).toString().padStart(4, '0')}-${nativeHeatmapDateMonthValue(date).toString().padStart(2, '0')}"
