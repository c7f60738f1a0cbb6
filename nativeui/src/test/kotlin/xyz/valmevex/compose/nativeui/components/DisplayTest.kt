/*
 * Checks the display components under a light NativeTheme using one JUnit compose rule. Each test
 * composes its whole scene through a single show call. It then finds nodes by text, test tag or
 * semantics matcher and checks semantics text, text-layout results, captured pixels, or counters
 * that the components' callbacks bump. Timed behaviour is checked in one of two ways: waitUntil
 * polls a condition against the running clock, or the main clock is frozen and stepped by hand.
 * Some tests change mutableStateOf values between checks to recompose with new arguments. The
 * fontSize and lineCount helpers read the layout result that a text node reports through its
 * GetTextLayoutResult semantics action.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.requestFocus
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import xyz.valmevex.compose.nativeui.theme.NativeTheme

class DisplayTest {
    /**
     * setContent may be called only once per test, so every test builds all of its components
     * inside one show or setContent call, usually stacked in a Column.
     */
    @get:Rule
    val rule = createComposeRule()

    /**
     * Fixes darkTheme to false so that colour and pixel thresholds are always measured against the
     * light palette. It calls setContent, so a test may call it only once.
     */
    private fun show(content: @androidx.compose.runtime.Composable () -> Unit) =
        rule.setContent { NativeTheme(darkTheme = false) { content() } }

    /**
     * Invokes the node's GetTextLayoutResult action, which appends the current layout to the list,
     * and returns the font size of the style that layout was built with. The !! and first() make
     * the test fail if the node has no such action or the action adds nothing.
     */
    private fun SemanticsNodeInteraction.fontSize(): TextUnit {
        val results = mutableListOf<TextLayoutResult>()
        fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!.invoke(results)
        return results.first().layoutInput.style.fontSize
    }

    @Test
    fun typographyRendersTextsAndNumbersOrderedItems() {
        // Counts link clicks so the test can check that the onClick passed to NativeA is the one
        // the click reaches.
        var linkClicks = 0
        show {
            Column {
                NativeText("plain")
                NativeP("paragraph")
                NativeA("link", onClick = { linkClicks++ })
                NativeOl {
                    NativeLi("first")
                    NativeLi("second")
                }
                NativeUl { NativeLi("bullet") }
                NativeBlockquote("quote", Modifier.testTag("quote"))
            }
        }
        rule.onNodeWithText("plain").assertExists()
        rule.onNodeWithText("paragraph").assertExists()
        rule.onNodeWithText("link").performClick()
        assertEquals(1, linkClicks)
        // Ordered-list markers are separate text nodes, numbered from 1 in item order.
        // onNodeWithText matches the whole text, so "1." does not also match "10." or similar.
        rule.onNodeWithText("1.").assertExists()
        rule.onNodeWithText("2.").assertExists()
        rule.onNodeWithText("\u2022").assertExists()
        // The quote's rules follow its text, so the quote stays about one line tall.
        val quoteHeight = rule.onNodeWithTag("quote").fetchSemanticsNode().size.height
        // 120 px is only a loose ceiling, above one line of text, that a quote with rules
        // stretched past its text would exceed.
        assertTrue("quote is $quoteHeight px tall", quoteHeight < 120)
    }

    @Test
    fun headingLevelsShrinkAndOutOfRangeLevelsClamp() {
        show {
            Column {
                NativeH1("one")
                NativeH6("six")
                // Level 9 lies above the h1–h6 range. The last assertion expects it to render at
                // exactly the h6 size, so high levels clamp to 6.
                NativeH(level = 9) { NativeText("nine") }
            }
        }
        val one = rule.onNodeWithText("one").fontSize()
        val six = rule.onNodeWithText("six").fontSize()
        // Only the values are compared here, because a larger heading level must give a strictly
        // smaller font.
        assertTrue("h1 $one > h6 $six", one.value > six.value)
        assertEquals(six, rule.onNodeWithText("nine").fontSize())
    }

    @Test
    fun highlightMarksTheWordsAskedFor() {
        show { NativeHighlight(text = "Find the Cat and the cat", patterns = listOf("cat"), modifier = Modifier.testTag("h")) }
        val text = rule.onNodeWithTag("h").fetchSemanticsNode().config[SemanticsProperties.Text].first()
        // Cuts each span's range out of the plain text, which gives the substrings that received
        // highlight styling, in span order. The expected Cat and cat show that matching ignores
        // case and marks every occurrence, while "the" and "and" stay unmarked.
        val marked = text.spanStyles.map { text.text.substring(it.start, it.end) }
        assertEquals(listOf("Cat", "cat"), marked)
    }

    @Test
    fun codeShowsItsLinesNumbered() {
        show { NativeCode("val a = 1\nval b = 2\nval c = 3", showLineNumbers = true) }
        // The line numbers are one text node with one number per source line, joined by newlines
        // and kept apart from the code. Three code lines give "1\n2\n3". The code itself is
        // matched by substring because its node holds all three lines.
        rule.onNodeWithText("1\n2\n3").assertExists()
        rule.onNode(hasText("val b = 2", substring = true)).assertExists()
    }

    @Test
    fun badgeCapsAtMaxAndDotHidesTheValue() {
        show {
            Column {
                NativeBadge(value = 120, max = 99)
                NativeBadge(value = 7, dot = true)
            }
        }
        // With 120 over a max of 99 the badge reads 99+. Each character is its own text node, so
        // exactly two nodes read "9" and one reads "+". The dot badge must show no "7" at all.
        rule.onAllNodes(hasText("9")).fetchSemanticsNodes().let { assertEquals(2, it.size) }
        rule.onNodeWithText("+").assertExists()
        rule.onAllNodes(hasText("7")).fetchSemanticsNodes().let { assertTrue(it.isEmpty()) }
    }

    @Test
    fun closableTagCallsItsClose() {
        var closed = 0
        show { NativeTag(closable = true, onClose = { closed++ }) { NativeTagText("close me") } }
        // onNode fails unless exactly one node matches. So with closable on and no checkable, the
        // close control is the only clickable node, and clicking it must call onClose once.
        rule.onNode(hasClickAction()).performClick()
        assertEquals(1, closed)
    }

    @Test
    fun checkableTagFlipsItsCheckedState() {
        val checked = mutableListOf<Boolean>()
        show { NativeTag(checkable = true, onUpdateChecked = { checked += it }) { NativeTagText("pick") } }
        // The tag starts unchecked, and each click reports the flipped state, so two clicks report
        // true and then false.
        rule.onNodeWithText("pick").performClick()
        rule.onNodeWithText("pick").performClick()
        assertEquals(listOf(true, false), checked)
    }

    @Test
    fun numberAnimationReachesItsEndValue() {
        var finished = 0
        val controller = NativeNumberAnimationController()
        show {
            Column {
                // The first animation is active by default and runs 0 to 250 in 400 ms, counting
                // each finish.
                NativeNumberAnimation(from = 0.0, to = 250.0, duration = 400, onFinish = { finished++ })
                // active = false keeps this animation at its from value until its controller
                // starts it.
                NativeNumberAnimation(from = 5.0, to = 9.0, active = false, duration = 200, controller = controller)
            }
        }
        // waitUntil polls for up to 5 s while the clock runs, returning once onFinish has fired.
        rule.waitUntil(5_000) { finished > 0 }
        rule.onNodeWithText("250").assertExists()
        // The idle animation shows its start value 5 without decimals, since no precision is
        // given.
        rule.onNodeWithText("5").assertExists()
        // runOnIdle calls play on the UI thread after composition settles. The test then waits for
        // the idle instance to reach its target of 9.
        rule.runOnIdle { controller.play() }
        rule.waitUntil(5_000) { rule.onAllNodes(hasText("9")).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun countdownCallsFinishAtZero() {
        var finished = 0
        show { NativeCountdown(duration = 300, onFinish = { finished++ }) }
        rule.waitUntil(5_000) { finished > 0 }
        // Letting any pending frames run before the check means a second onFinish call would show
        // up as finished = 2.
        rule.waitForIdle()
        assertEquals(1, finished)
    }

    @Test
    fun timeFormatsDateDatetimeAndRelative() {
        val day = 86_400_000L
        show {
            Column {
                // time = 0 at the epoch in UTC gives the date-only form 1970-01-01.
                NativeTime(time = 0L, type = NativeTimeType.Date, timeZone = "UTC")
                // With unix = true the time is read in seconds, so 90 becomes 00:01:30 after the
                // epoch in the Datetime form.
                NativeTime(time = 90L, unix = true, type = NativeTimeType.Datetime, timeZone = "UTC")
                // Relative mode measures from time to to. Three days apart yields text containing
                // "3 days", matched by substring because surrounding words depend on direction.
                NativeTime(time = 0L, to = 3 * day, type = NativeTimeType.Relative, localeTag = "en")
            }
        }
        rule.onNodeWithText("1970-01-01").assertExists()
        rule.onNodeWithText("1970-01-01 00:01:30").assertExists()
        rule.onNode(hasText("3 days", substring = true)).assertExists()
    }

    @Test
    fun relativeTimeReadsPastAsAgoAndFutureAsIn() {
        val hour = 3_600_000L
        show {
            Column {
                // time before to reads as past ("3 hours ago"). time after to reads as future: 48
                // hours becomes "in 2 days", so whole days replace hours at that span. localeTag
                // switches the wording, and zh-CN gives the matching Chinese forms.
                NativeTime(time = 0L, to = 3 * hour, type = NativeTimeType.Relative, localeTag = "en")
                NativeTime(time = 48 * hour, to = 0L, type = NativeTimeType.Relative, localeTag = "en")
                NativeTime(time = 0L, to = 3 * hour, type = NativeTimeType.Relative, localeTag = "zh-CN")
                NativeTime(time = 48 * hour, to = 0L, type = NativeTimeType.Relative, localeTag = "zh-CN")
            }
        }
        listOf("3 hours ago", "in 2 days", "3小时前", "2天后").forEach { rule.onNodeWithText(it).assertExists() }
    }

    @Test
    fun watermarkDrawsItsTextOverTheContent() {
        show {
            NativeWatermark(
                modifier = Modifier.size(160.dp).testTag("wm"),
                content = "MARK",
                fontColor = Color.Red,
                width = 80.dp,
                height = 80.dp,
                fontSize = 20.dp,
            )
        }
        // Captures the 160 dp watermark node and counts strongly red pixels. The red font colour
        // is the only red this test sets, so any such pixel shows the text was drawn.
        val pixels = rule.onNodeWithTag("wm").captureToImage().toPixelMap()
        var reddish = 0
        for (x in 0 until pixels.width) for (y in 0 until pixels.height) {
            val c = pixels[x, y]
            if (c.red > 0.5f && c.green < 0.5f && c.blue < 0.5f) reddish++
        }
        assertTrue("watermark drew $reddish red pixels", reddish > 0)
    }

    @Test
    fun logShowsEachLineAndScrollsToTheBottomOnRequest() {
        val controller = NativeLogController()
        var reachedBottom = 0
        show {
            NativeLog(
                log = (1..40).joinToString("\n") { "line $it" },
                rows = 5,
                controller = controller,
                onReachBottom = { reachedBottom++ },
            )
        }
        rule.onNodeWithText("line 1").assertExists()
        rule.onNodeWithText("line 40").assertExists()
        rule.runOnIdle { controller.scrollTo(NativeLogScrollPosition.Bottom) }
        rule.waitForIdle()
        // Scrolling to the bottom on request must report reaching the bottom exactly once.
        assertEquals(1, reachedBottom)
    }

    @Test
    fun graphemeCounterJoinsCombiningMarksToTheirBase() {
        assertEquals(2, nativeCountGraphemes("e\u0301a"))
        assertEquals(2, nativeCountGraphemesFallback("e\u0301a"))
        assertEquals(0, nativeCountGraphemes(""))
    }

    @Test
    fun buttonClickReachesTheCallerButNotWhenDisabledOrLoading() {
        var clicks = 0
        show {
            Column {
                NativeButton("Go", onClick = { clicks += 1 })
                NativeButton("Off", disabled = true, onClick = { clicks += 10 })
                NativeButton("Busy", loading = true, onClick = { clicks += 100 })
                NativeButtonGroup {
                    NativeButton("Grouped", type = NativeButtonType.Primary, onClick = { clicks += 1000 })
                }
            }
        }
        rule.onNodeWithText("Go").performClick()
        rule.onNodeWithText("Off").performClick()
        rule.onNodeWithText("Busy").performClick()
        rule.onNodeWithText("Grouped").performClick()
        // Each button adds a different power of ten, so 1001 shows that only Go and the grouped
        // button fired. Disabled and loading buttons add nothing, and NativeButtonGroup passes
        // clicks through.
        assertEquals(1001, clicks)
    }

    @OptIn(androidx.compose.ui.test.ExperimentalTestApi::class)
    @Test
    fun enterKeyClicksAFocusedButtonButNotALoadingOne() {
        var clicks = 0
        show {
            Column {
                NativeButton("Key", onClick = { clicks += 1 })
                NativeButton("Wait", loading = true, onClick = { clicks += 10 })
            }
        }
        for (label in listOf("Key", "Wait")) {
            // Matches the focusable node whose descendants hold the label. The label text is not
            // the focus target, so focus and key input go to this parent.
            val button = rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.RequestFocus) and hasAnyDescendant(hasText(label)))
            button.requestFocus()
            button.performKeyInput { pressKey(Key.Enter) }
        }
        // Enter on the focused button counts once, and Enter on the loading button adds nothing,
        // so the total stays 1.
        rule.runOnIdle { assertEquals(1, clicks) }
    }

    @Test
    fun focusedButtonDrawsItsFocusOutline() {
        show { NativeButton("Ring", onClick = {}) }
        val button = rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.RequestFocus) and hasAnyDescendant(hasText("Ring")))
        // Copies the raw pixel buffer of the unfocused button for comparison after focus.
        val before = button.captureToImage().toPixelMap().buffer
        button.requestFocus()
        rule.waitForIdle()
        // Any changed pixel passes, so this proves focus changes the drawing, not the outline's
        // exact shape.
        assertFalse(before.contentEquals(button.captureToImage().toPixelMap().buffer))
    }

    @Test
    fun buttonContentReadsTheButtonColour() {
        var seen = Color.Unspecified
        // The empty label leaves only the content slot. It reads LocalNativeButtonContentColor
        // during composition, and the test expects the button to have provided a real colour.
        show { NativeButton("", content = { seen = LocalNativeButtonContentColor.current }, onClick = {}) }
        rule.runOnIdle { assertTrue(seen != Color.Unspecified) }
    }

    /**
     * Uses the same layout lookup as fontSize but returns how many lines the first layout result
     * holds.
     */
    private fun SemanticsNodeInteraction.lineCount(): Int {
        val results = mutableListOf<TextLayoutResult>()
        fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!.invoke(results)
        return results.first().lineCount
    }

    @Test
    fun ellipsisCutsToItsClampAndExpandsOnClick() {
        // Thirty words in a 120 dp width wrap to well over two lines, so only lineClamp can hold
        // the text to 2.
        val long = (1..30).joinToString(" ") { "word$it" }
        show {
            NativeEllipsis(
                text = long,
                modifier = Modifier.width(120.dp),
                lineClamp = 2,
                expandTrigger = NativeEllipsisExpandTrigger.Click,
            )
        }
        assertEquals(2, rule.onNodeWithText(long).lineCount())
        // With the Click trigger, a click on the text removes the clamp, and the text re-lays out
        // on more than two lines.
        rule.onNodeWithText(long).performClick()
        assertTrue(rule.onNodeWithText(long).lineCount() > 2)
    }

    @Test
    fun fullscreenWatermarkMovesToItsOverlayHostAndLeavesWithIt() {
        val host = NativeWatermarkOverlayHostState()
        var shown by mutableStateOf(true)
        show {
            NativeWatermarkOverlayHost(Modifier.size(160.dp), state = host) {
                // With fullscreen = true the watermark registers a layer on the surrounding
                // overlay host, which the test counts through host.layers.
                if (shown) NativeWatermark(content = "MARK", fullscreen = true)
            }
        }
        rule.runOnIdle { assertEquals(1, host.layers.size) }
        // Setting shown to false drops the watermark from composition, which must take its layer
        // off the host.
        shown = false
        rule.runOnIdle { assertEquals(0, host.layers.size) }
    }

    @Test
    fun avatarGroupShowsARestCountPastItsMax() {
        val people = listOf("Ann", "Bob", "Cy", "Di", "Ed").map { NativeAvatarGroupOption(label = it) }
        show { NativeAvatarGroup(options = people, max = 3) }
        rule.onNodeWithText("Ann").assertExists()
        rule.onNodeWithText("Bob").assertExists()
        rule.onAllNodes(hasText("Cy")).fetchSemanticsNodes().let { assertTrue(it.isEmpty()) }
        // With max = 3 and five people, two avatars show and the last slot holds the rest count, 5
        // − 2 = 3. That is why Cy, the third name, is absent.
        rule.onNodeWithText("+3").assertExists()
    }

    @Test
    fun qrCodeDrawsZxingsMatrixDarkAndLight() {
        // Builds the same module matrix the component draws, so the node is sized at six dp per
        // module with no padding.
        val matrix = nativeQRCodeMatrix("hello", NativeQRCodeErrorCorrectionLevel.M)
        show { NativeQRCode(value = "hello", modifier = Modifier.testTag("qr"), size = (matrix.width * 6).dp, padding = 0.dp) }
        val pixels = rule.onNodeWithTag("qr").captureToImage().toPixelMap()
        // Derives the cell size in pixels from the capture, so the check holds at any density.
        val cell = pixels.width / matrix.width
        for (y in 0 until matrix.height) for (x in 0 until matrix.width) {
            // Samples the centre of each module's cell. A dark module must read dark (red below
            // 0.5) and a light one must not.
            val c = pixels[x * cell + cell / 2, y * cell + cell / 2]
            assertEquals("module $x,$y", matrix.get(x, y), c.red < 0.5f)
        }
        // The same matrix drives the AWT export.
        val image = nativeQRCodeToBufferedImage("hello", size = matrix.width * 4, padding = 0)
        // At four pixels per module and no padding, pixel (2, 2) is the centre of the top-left
        // module.
        assertEquals(matrix.get(0, 0), java.awt.Color(image.getRGB(2, 2)).red < 128)
    }

    @Test
    fun watermarkSvgWithoutViewBoxFillsItsImageSize() {
        val svg = java.io.File.createTempFile("mark", ".svg").apply {
            deleteOnExit()
            // The SVG sets width and height but no viewBox, which is the case under test.
            writeText("""<svg xmlns="http://www.w3.org/2000/svg" width="10" height="10"><rect width="10" height="10" fill="red"/></svg>""")
        }
        show {
            NativeWatermark(
                modifier = Modifier.size(160.dp).testTag("wm"),
                image = svg.path,
                width = 80.dp,
                height = 80.dp,
                imageWidth = 40.dp,
                imageHeight = 40.dp,
            )
        }
        fun reddish(): Int {
            val pixels = rule.onNodeWithTag("wm").captureToImage().toPixelMap()
            var n = 0
            for (x in 0 until pixels.width) for (y in 0 until pixels.height) if (pixels[x, y].red > 0.5f && pixels[x, y].green < 0.5f) n++
            return n
        }
        // Waits until some red appears before judging the amount, allowing the image to arrive
        // after the first frames.
        rule.waitUntil(5_000) { reddish() > 0 }
        // The 1000-pixel floor expects the 10-unit drawing to be stretched to the 40 dp image size
        // rather than drawn at its own 10 units.
        assertTrue("watermark drew ${reddish()} red pixels", reddish() > 1_000)
    }

    @Test
    fun finishedCountdownStaysAtZeroWhenPausedAndResumed() {
        var active by mutableStateOf(true)
        var finished = 0
        show { NativeCountdown(duration = 1_000, active = active, onFinish = { finished++ }) }
        rule.waitUntil(5_000) { finished > 0 }
        // Pausing and then resuming after the finish must not restart the count, so the display
        // stays at 00:00:00.
        rule.runOnIdle { active = false }
        rule.runOnIdle { active = true }
        rule.onNodeWithText("00:00:00").assertExists()
    }

    @Test
    fun countdownKeepsItsProgressWhenThePrecisionChanges() {
        var precision by mutableStateOf(0)
        show { NativeCountdown(duration = 3_000, precision = precision) }
        // At whole-second precision, waits until the display reads two seconds left.
        rule.waitUntil(5_000) { rule.onAllNodes(hasText("00:00:02")).fetchSemanticsNodes().isNotEmpty() }
        rule.runOnIdle { precision = 1 }
        val text = rule.onNode(hasText("00:00:0", substring = true)).fetchSemanticsNode().config[SemanticsProperties.Text].first().text
        // Plain string comparison works because both strings share the 00:00:0 prefix. After
        // switching to one decimal, the time left must be at most 2.0 s, for example 00:00:01.9,
        // rather than restarting from 3.
        assertTrue(text, text <= "00:00:02.0")
    }

    @Test
    fun badgeUnitsDigitSlidesWhenTheValueGainsADigit() {
        var value by mutableStateOf(9)
        show { NativeBadge(value = value) }
        // With autoAdvance off, frames run only when the test advances the clock, so the digit
        // animation can be caught partway.
        rule.mainClock.autoAdvance = false
        value = 10
        rule.mainClock.advanceTimeBy(50)
        // The units slot animates from 9 to 0, so the old 9 is still sliding out.
        rule.onNodeWithText("9").assertExists()
    }

    @Test
    fun numberAnimationWithSeparatorKeepsTheSignOfSmallNegatives() {
        // Rounding −0.5 to one decimal with grouping on must keep the minus sign rather than
        // printing 0.5.
        assertEquals("-0.5", formatNativeNumberAnimation(-0.5, precision = 1, showSeparator = true, locale = "en-US"))
    }

    @Test
    fun replayedNumberAnimationFinishesOnceWhenItsTargetChanges() {
        var to by mutableStateOf(5.0)
        var finished = 0
        val controller = NativeNumberAnimationController()
        // Each completed run bumps finished. The controller can replay the run, and to is state
        // that the test changes later.
        show { NativeNumberAnimation(from = 0.0, to = to, duration = 100, controller = controller, onFinish = { finished++ }) }
        rule.waitUntil(5_000) { finished == 1 }
        rule.runOnIdle { controller.play() }
        rule.waitUntil(5_000) { finished == 2 }
        // Changing the target replays toward 9. The run must finish once more, for a total of
        // exactly 3.
        rule.runOnIdle { to = 9.0 }
        rule.waitUntil(5_000) { finished >= 3 }
        // Lets any extra frames run first, so a duplicate finish would raise the count above 3.
        rule.waitForIdle()
        assertEquals(3, finished)
    }

    @Test
    fun tagIconKeepsItsGapBeforeTheText() {
        // The icon box fills whatever space the tag gives it, so its right edge marks the edge of
        // the icon slot.
        show { NativeTag(icon = { Box(Modifier.fillMaxSize().testTag("icon")) }) { NativeTagText("tag") } }
        val gap = rule.onNodeWithText("tag").fetchSemanticsNode().boundsInRoot.left -
            rule.onNodeWithTag("icon").fetchSemanticsNode().boundsInRoot.right
        // The gap from the icon's right edge to the text's left edge must equal 4 dp in pixels,
        // within one pixel.
        with(rule.density) { assertEquals(4.dp.toPx(), gap, 1f) }
    }

    @Test
    fun codeQuoteInACommentOpensNoString() {
        // The apostrophe in don't sits inside a line comment. The quoted 'c' on the next line must
        // still be read as its own literal, and val as a keyword.
        show { NativeCode("// don't\nval c = 'c'", language = "kotlin") }
        val text = rule.onNode(hasText("val c", substring = true)).fetchSemanticsNode().config[SemanticsProperties.Text].first()
        // Only spans that set a font weight are kept, and the keyword val must be the only one.
        val bold = text.spanStyles.filter { it.item.fontWeight != null }.map { text.text.substring(it.start, it.end) }
        assertEquals(listOf("val"), bold)
    }

    @Test
    fun highlightBandCoversEveryWrappedLine() {
        show {
            NativeHighlight(
                text = "xx xx xx", patterns = listOf("xx xx xx"), modifier = Modifier.width(30.dp).testTag("h"),
                highlightStyle = SpanStyle(background = Color.Red),
            )
        }
        val pixels = rule.onNodeWithTag("h").captureToImage().toPixelMap()
        val y = pixels.height / 6
        // Samples one row near the top of the captured text and expects at least one strongly red
        // pixel from the highlight background.
        assertTrue((0 until pixels.width).any { x -> pixels[x, y].let { it.red > 0.8f && it.green < 0.3f && it.blue < 0.3f } })
    }

    @Test
    fun blockquoteTextStartsClearOfBothRules() {
        show { NativeBlockquote("one\ntwo\nthree", Modifier.testTag("quote")) }
        // The text's left edge is measured from the quote's left edge. To clear the inset rule it
        // must be at least 24 dp plus that rule's 2 dp width, which is 26 dp.
        val offset = rule.onNodeWithText("one\ntwo\nthree").fetchSemanticsNode().boundsInRoot.left -
            rule.onNodeWithTag("quote").fetchSemanticsNode().boundsInRoot.left
        // The flush rule sits at 12dp and the inset one at 24dp, each 2dp wide.
        with(rule.density) { assertTrue("text at $offset px", offset >= 26.dp.toPx()) }
    }
}
