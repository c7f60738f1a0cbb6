/*
 * Tests the date and time components: NativeCalendar, NativeTimePicker and NativeHeatmap are
 * rendered under NativeTheme, and the calendar, time-pattern and date-picker helpers are called
 * directly. Dates are passed as UTC-midnight epoch milliseconds from utcDay, and components are
 * given the UTC zone, so day boundaries do not depend on the machine's time zone. Heatmap and
 * right-to-left calendar checks capture the rendered image and search its pixels for distinct
 * palette colours to locate cells. Callback arguments are collected into local lists and compared
 * after each interaction.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.click
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.performMouseInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import xyz.valmevex.compose.nativeui.theme.NativeConfig
import xyz.valmevex.compose.nativeui.theme.NativeLocale
import xyz.valmevex.compose.nativeui.theme.NativeTheme
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

class DateTimeTest {
    @get:Rule
    val rule = createComposeRule()

    /**
     * The locale reaches the components through NativeConfig; the default en-US supplies the
     * English month names, weekday names and OK label the assertions expect.
     */
    private fun show(locale: NativeLocale = NativeLocale.enUS(), content: @Composable () -> Unit) =
        rule.setContent { NativeTheme(darkTheme = false, config = NativeConfig(locale = locale)) { content() } }

    /**
     * Epoch day times 86,400,000 ms per day gives midnight UTC on that date; 1970-01-01 gives 0.
     */
    private fun utcDay(year: Int, month: Int, day: Int): Long = NativeCalendarDate(year, month, day).toEpochDay() * 86_400_000L

    @Test
    fun calendarShowsTheMonthInTheLocaleMovesAndReportsChosenDates() {
        val panels = mutableListOf<NativeCalendarPanelInfo>()
        val chosen = mutableListOf<Pair<Long, NativeCalendarDateInfo>>()
        show {
            NativeCalendar(
                defaultValue = utcDay(2024, 3, 15),
                timeZone = "UTC",
                isDateDisabled = { it == utcDay(2024, 4, 18) },
                onPanelChange = { panels += it },
                onUpdateValue = { timestamp, info -> chosen += timestamp to info },
            )
        }
        rule.onNodeWithText("March 2024").assertExists()
        rule.onNodeWithText("Sun").assertExists()
        // Header buttons left to right: previous month, today, next month.
        val buttons = rule.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button))
            .fetchSemanticsNodes().map { it.boundsInRoot.center }.sortedBy { it.x }
        val previous = buttons.first()
        val next = buttons.last()
        rule.onRoot().performTouchInput { click(previous) }
        rule.onNodeWithText("February 2024").assertExists()
        rule.onRoot().performTouchInput { click(next) }
        rule.onRoot().performTouchInput { click(next) }
        rule.onNodeWithText("April 2024").assertExists()
        // Months are 1-based, and every panel move is reported: back to February, then forward to
        // March and April.
        assertEquals(listOf(NativeCalendarPanelInfo(2024, 2), NativeCalendarPanelInfo(2024, 3), NativeCalendarPanelInfo(2024, 4)), panels)

        rule.onNodeWithText("17").performClick()
        // Picking a day reports both its UTC-midnight timestamp and its year, month and day.
        assertEquals(listOf(utcDay(2024, 4, 17) to NativeCalendarDateInfo(2024, 4, 17)), chosen)
        rule.onNodeWithText("18").performClick()
        // Clicking the disabled 18 April reports nothing, so the list keeps one entry.
        assertEquals(1, chosen.size)
    }

    @Test
    fun timePickerReportsTypedAndChosenTimesOnConfirmAndRefusesDisabledHours() {
        val updates = mutableListOf<String?>()
        val confirmed = mutableListOf<String?>()
        show {
            Column {
                // The hour 15 is disabled, and the Away text sits 300dp below so that clicking it
                // lands outside the open panel.
                NativeTimePicker(
                    modifier = Modifier.testTag("field"),
                    timeZone = "UTC",
                    isHourDisabled = { it == 15 },
                    onUpdateValue = { _, formatted -> updates += formatted },
                    onConfirm = { _, formatted -> confirmed += formatted },
                )
                Text("Away", Modifier.padding(top = 300.dp))
            }
        }
        val input = rule.onNode(hasSetTextAction())
        input.performTextReplacement("10:20:30")
        // A valid typed time is reported through onUpdateValue at once, without confirming.
        assertEquals(listOf<String?>("10:20:30"), updates)
        input.performClick()
        rule.onNodeWithText("OK").performClick()
        // OK confirms the current value and reports it through onConfirm.
        assertEquals(listOf<String?>("10:20:30"), confirmed)

        input.performClick()
        rule.onNodeWithText("14").performClick()
        // Choosing an hour in the panel replaces only the hour and keeps 20 minutes and 30
        // seconds.
        assertEquals("14:20:30", updates.last())
        // A disabled hour cannot be chosen.
        rule.onNodeWithText("15").performClick()
        assertEquals("14:20:30", updates.last())
        // Dismissing keeps the chosen time and confirms nothing.
        rule.onNodeWithText("Away").performClick()
        rule.waitForIdle()
        assertEquals(listOf<String?>("10:20:30"), confirmed)
        // After dismissal the field still shows the time chosen in the panel.
        rule.onNodeWithText("14:20:30").assertExists()
    }

    @Test
    fun timePickerTwelveHourColumnsMoveTheHourBetweenHalves() {
        val updates = mutableListOf<String?>()
        show {
            NativeTimePicker(
                timeZone = "UTC",
                format = "hh:mm a",
                use12Hours = true,
                onUpdateValue = { _, formatted -> updates += formatted },
            )
        }
        val input = rule.onNode(hasSetTextAction())
        // In the 12-hour format, 02:30 AM is hour 2.
        input.performTextReplacement("02:30 AM")
        assertEquals(listOf<String?>("02:30 AM"), updates)
        input.performClick()
        rule.onNodeWithText("PM").performClick()
        // Switching to PM moves hour 2 to 14, shown as 02:30 PM in the 12-hour format.
        assertEquals("02:30 PM", updates.last())
    }

    @Test
    fun heatmapColoursDaysByLevelWithMonthAndWeekdayLabelsAndADayTooltip() {
        // Eight weeks from Monday 2024-01-01: level 0 everywhere but one day at the top value and one low day.
        val data = (0 until 56).map { index ->
            NativeHeatmapDataItem(utcDay(2024, 1, 1) + index * 86_400_000L, if (index == 10) 4.0 else if (index == 20) 1.0 else 0.0)
        }
        show {
            NativeHeatmap(
                modifier = Modifier.testTag("heatmap"),
                data = data,
                minimumColor = Color.Magenta,
                activeColors = listOf(Color.Red, Color.Green, Color.Blue, Color.Yellow),
                showColorIndicator = false,
                tooltip = true,
                zoneId = NativeHeatmapZoneId("UTC"),
            )
        }
        // For each colour, found keeps the first pixel met while scanning columns left to right
        // and each column from the top.
        val pixels = rule.onNodeWithTag("heatmap").captureToImage().toPixelMap()
        val found = mutableMapOf<Color, Offset>()
        for (x in 0 until pixels.width) for (y in 0 until pixels.height) found.putIfAbsent(pixels[x, y], Offset(x.toFloat(), y.toFloat()))
        // Zero days use the minimum colour, value 1 takes the lowest active colour and the top
        // value 4 takes the highest; no value falls between them, so the two middle colours never
        // appear.
        assertTrue(Color.Magenta in found && Color.Red in found && Color.Yellow in found)
        assertTrue(Color.Green !in found && Color.Blue !in found)
        rule.onNodeWithText("Jan").assertExists()
        rule.onNodeWithText("Feb").assertExists()
        // Weeks start on Monday; every other row is labelled: Tue, Thu, Sat.
        assertEquals(2, rule.onAllNodesWithText("T").fetchSemanticsNodes().size)
        rule.onNodeWithText("S").assertExists()

        val top = found.getValue(Color.Yellow)
        // The pointer moves 2px inside the yellow cell's first pixel so it rests on that cell.
        rule.onNodeWithTag("heatmap").performMouseInput { moveTo(top + Offset(2f, 2f)) }
        // Moving the test clock forward lets a delayed tooltip appear.
        rule.mainClock.advanceTimeBy(500)
        // The tooltip shows the date as month/day/year followed by the value.
        rule.onNodeWithText("1/11/2024 4").assertExists()
    }
    @Test
    fun civilDateArithmeticCrossesLeapDaysMonthsAndTheEpoch() {
        assertEquals(0L, NativeCalendarDate(1970, 1, 1).toEpochDay())
        assertEquals(NativeCalendarDate(1969, 12, 31), NativeCalendarDate(1970, 1, 1).minusDays(1))
        assertEquals(NativeCalendarDate(2024, 2, 29), NativeCalendarDate(2024, 2, 28).plusDays(1))
        // 1900 is divisible by 100 but not by 400, so it has no 29 February.
        assertEquals(NativeCalendarDate(1900, 3, 1), NativeCalendarDate(1900, 2, 28).plusDays(1))
        // 2000 is divisible by 400, so it is a leap year.
        assertEquals(NativeCalendarDate(2000, 2, 29), NativeCalendarDate(2000, 3, 1).minusDays(1))
        // 1970-01-01 was a Thursday, 1969-12-31 a Wednesday, 2024-03-03 a Sunday (1 = Monday .. 7 = Sunday).
        assertEquals(4, NativeCalendarDate(1970, 1, 1).dayOfWeek)
        assertEquals(3, NativeCalendarDate(1969, 12, 31).dayOfWeek)
        assertEquals(7, NativeCalendarDate(2024, 3, 3).dayOfWeek)
        assertEquals(NativeCalendarMonth(2023, 12), NativeCalendarMonth(2024, 1).minusMonths(1))
        // Thirteen months from January 2024 crosses a year boundary into February 2025.
        assertEquals(NativeCalendarMonth(2025, 2), NativeCalendarMonth(2024, 1).plusMonths(13))
        assertEquals(NativeCalendarDate(2023, 12, 31), nativeCalendarDateFromEpochDay(NativeCalendarDate(2024, 1, 1).toEpochDay() - 1))
    }

    @Test
    fun floorDivisionAndModuloRoundTowardNegativeInfinity() {
        // -7 / 2 is -3.5; flooring gives -4 where truncation would give -3.
        assertEquals(-4L, nativeCalendarFloorDiv(-7L, 2L))
        assertEquals(6L, nativeCalendarFloorMod(-1L, 7L))
        // A remainder is never negative: -1 mod 7 is 6, and an exact multiple such as -14 gives 0.
        assertEquals(0L, nativeCalendarFloorMod(-14L, 7L))
        assertEquals(3L, nativeCalendarFloorMod(10L, 7L))
        // One millisecond before the epoch is the last second of 1969 in UTC.
        assertEquals(NativeDateFields(1969, 12, 31, 23, 59, 59), nativeUtcDateFields(-1L))
        // Worked numbers: 1,709,211,930 s is 19,782 whole days, which is 29 February 2024, plus
        // 47,130 s, which is 13:05:30.
        assertEquals(NativeDateFields(2024, 2, 29, 13, 5, 30), nativeUtcDateFields(1_709_211_930_000L))
    }

    @Test
    fun timePatternsParseAndFormatTwelveAndTwentyFourHours() {
        // h with a lowercase pm and no space still parses: 9 pm is hour 21.
        assertEquals(NativeTimeValue(21, 30, 0), nativeTimePickerParseTimeValueFallback("9:30pm", "h:mma", "en-US"))
        // In 12-hour time, 12 AM is midnight, hour 0.
        assertEquals(NativeTimeValue(0, 15, 0), nativeTimePickerParseTimeValueFallback("12:15 AM", "hh:mm a", "en-US"))
        assertEquals(NativeTimeValue(8, 5, 9), nativeTimePickerParseTimeValueFallback("08:05:09", "HH:mm:ss", "en-US"))
        // Hours past 23 are rejected, and so are non-digit characters in a field; both return null
        // rather than a clamped time.
        assertNull(nativeTimePickerParseTimeValueFallback("24:00:00", "HH:mm:ss", "en-US"))
        assertNull(nativeTimePickerParseTimeValueFallback("08:5x:00", "HH:mm:ss", "en-US"))
        // hh pads the 12-hour value: 13 becomes 01 with PM.
        assertEquals("01:05 PM", nativeTimePickerFormatTimeValueFallback(NativeTimeValue(13, 5, 0), "hh:mm a", "en-US"))
        // In 12-hour labels hour 0 shows as 12; in 24-hour labels the hour is shown as it is.
        assertEquals("12", nativeDisplayHourLabel(0, use12Hours = true))
        assertEquals("13", nativeDisplayHourLabel(13, use12Hours = false))
    }

    @Test
    fun timeUnitsFollowStepsHalvesAndDisabledChecks() {
        assertEquals(listOf(0, 15, 30, 45), nativeBuildTimeUnits(0..59, NativeTimePickerUnitSpec.Step(15)))
        // The pm half keeps only the hours 12 to 23 of the 0 to 23 range.
        assertEquals((12..23).toList(), nativeBuildTimeUnits(0..23, null, "pm"))
        // Nearest allowed unit, ties going to the larger one.
        assertEquals(20, nativeFindSimilarTime(15, NativeTimeColumnKind.Minutes, NativeTimePickerUnitSpec.Step(10)))
        assertEquals(5, nativeFindSimilarTime(7, NativeTimeColumnKind.Minutes, NativeTimePickerUnitSpec.Step(5)))
        // The minute check receives the minute and then the hour, so it can disable minutes in
        // hour 9 only.
        val disabled = NativeDatePickerDisabledTime(isMinuteDisabled = { minute, hour -> hour == 9 && minute < 30 })
        assertEquals(true, nativeIsInvalidTimeValue(NativeTimeValue(9, 10, 0), null, null, null, disabled))
        assertEquals(false, nativeIsInvalidTimeValue(NativeTimeValue(10, 10, 0), null, null, null, disabled))
        // The Step(5) in the third place rejects minute 7 because it is not a multiple of 5.
        assertEquals(true, nativeIsInvalidTimeValue(NativeTimeValue(10, 7, 0), null, NativeTimePickerUnitSpec.Step(5), null, null))
    }

    @Test
    fun datePickerFieldsParseFormatAndCountIsoWeeks() {
        assertEquals(
            NativeDateFields(2024, 2, 29, 0, 0, 0),
            nativeDatePickerParseFields("2024-02-29", NativeDatePickerType.Date, "yyyy-MM-dd"),
        )
        // 2023 is not a leap year, so 29 February fails validation and the parse gives null rather
        // than rolling over into March.
        assertNull(nativeDatePickerParseFields("2023-02-29", NativeDatePickerType.Date, "yyyy-MM-dd"))
        // A quarter parses to the first day of its first month: Q2 gives 1 April.
        assertEquals(
            NativeDateFields(2024, 4, 1, 0, 0, 0),
            nativeDatePickerParseFields("2024-Q2", NativeDatePickerType.Quarter, "yyyy-'Q'Q"),
        )
        // 2021-01-01 is a Friday and belongs to ISO week 53 of 2020.
        assertEquals("2020年53周", nativeDatePickerFormatFields(NativeDateFields(2021, 1, 1, 0, 0, 0), NativeDatePickerType.Week, "", "en-US"))
        // With first day 1, Monday, the week holding Sunday 3 March 2024 starts on Monday 26
        // February.
        assertEquals(NativeCalendarDate(2024, 2, 26), nativeDatePickerStartOfWeekDate(NativeCalendarDate(2024, 3, 3), 1))
        // Adding one day to day 7 wraps to day 1.
        assertEquals(1, nativeDatePickerPlusDayOfWeek(7, 1))
    }

    @Test
    fun heatmapMonthLabelStartsAtItsFirstColumnAfterAShortMonth() {
        // From Monday 2024-01-29: one January column, then February; 2024-02-05 heads the second column.
        val data = (0 until 35).map { NativeHeatmapDataItem(utcDay(2024, 1, 29) + it * 86_400_000L, if (it == 7) 4.0 else 0.0) }
        show {
            NativeHeatmap(
                modifier = Modifier.testTag("heatmap"),
                data = data,
                minimumColor = Color.Magenta,
                activeColors = listOf(Color.Red, Color.Green, Color.Blue, Color.Yellow),
                showColorIndicator = false,
                zoneId = NativeHeatmapZoneId("UTC"),
            )
        }
        val pixels = rule.onNodeWithTag("heatmap").captureToImage().toPixelMap()
        val cellLeft = (0 until pixels.width).first { x -> (0 until pixels.height).any { pixels[x, it] == Color.Yellow } }
        val labelLeft = rule.onNodeWithText("Feb").getBoundsInRoot().left - rule.onNodeWithTag("heatmap").getBoundsInRoot().left
        // The label's offset in dp times the density gives pixels, which must match the cell's
        // edge within 2px.
        assertEquals(cellLeft.toFloat(), labelLeft.value * rule.density.density, 2f)
    }

    @Test
    fun heatmapMonthLabelsKeepTheGapsBetweenMonths() {
        // 26 weeks from Monday 2024-01-01; Monday 2024-06-03 heads June's first column, after five months of labels.
        val data = (0 until 182).map { NativeHeatmapDataItem(utcDay(2024, 1, 1) + it * 86_400_000L, if (it == 154) 4.0 else 0.0) }
        show {
            NativeHeatmap(
                modifier = Modifier.testTag("heatmap"),
                data = data,
                minimumColor = Color.Magenta,
                activeColors = listOf(Color.Red, Color.Green, Color.Blue, Color.Yellow),
                showColorIndicator = false,
                zoneId = NativeHeatmapZoneId("UTC"),
            )
        }
        val pixels = rule.onNodeWithTag("heatmap").captureToImage().toPixelMap()
        val cellLeft = (0 until pixels.width).first { x -> (0 until pixels.height).any { pixels[x, it] == Color.Yellow } }
        val labelLeft = rule.onNodeWithText("Jun").getBoundsInRoot().left - rule.onNodeWithTag("heatmap").getBoundsInRoot().left
        assertEquals(cellLeft.toFloat(), labelLeft.value * rule.density.density, 2f)
    }

    @Test
    fun rightToLeftCalendarDrawsTheSelectionBarUnderTheSelectedDay() {
        var bar = Color.Unspecified
        show {
            // The bar colour is read from the theme inside the composition, so the pixel search
            // looks for the exact colour drawn.
            bar = NativeThemeDefaults.semantic.calendar.barColor
            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                // A fixed 420 by 400dp size makes the calendar's cell widths predictable under the
                // right-to-left layout.
                NativeCalendar(modifier = Modifier.size(420.dp, 400.dp).testTag("cal"), defaultValue = utcDay(2024, 3, 15), timeZone = "UTC")
            }
        }
        val pixels = rule.onNodeWithTag("cal").captureToImage().toPixelMap()
        val day = rule.onNodeWithText("15").getBoundsInRoot()
        // Every pixel column holding at least one pixel in the bar colour is collected.
        val barXs = (0 until pixels.width).filter { x -> (0 until pixels.height).any { y -> pixels[x, y] == bar } }
        val density = rule.density.density
        // The centre of the 15 cell, taken relative to the calendar and converted from dp to
        // pixels, matches the captured image.
        val dayX = ((day.left + day.right) / 2 - rule.onNodeWithTag("cal").getBoundsInRoot().left).value * density
        // Cells are 60 dp wide; the bar must lie in the column of the "15" cell.
        assertTrue(barXs.isNotEmpty() && barXs.all { kotlin.math.abs(it - dayX) < 60f * density })
    }
}
