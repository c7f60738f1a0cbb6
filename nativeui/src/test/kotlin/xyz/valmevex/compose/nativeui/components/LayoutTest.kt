/*
 * Tests the general layout components by composing each under the light NativeTheme and checking
 * positions, semantics and callbacks. It covers grid, space and flex spacing, the page layout and
 * its sider, split panes, cards and descriptions, routing and breadcrumbs, timeline, list and
 * collapse, steps, the carousel and stored scroll offsets. Most tests drive real input through the
 * rule, such as clicks, key presses and touch drags, and read the results from lists the callbacks
 * append to. A few call pure helpers, such as the step-status and carousel-stop functions,
 * directly with plain numbers.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertLeftPositionInRootIsEqualTo
import androidx.compose.ui.test.assertTopPositionInRootIsEqualTo
import androidx.compose.ui.test.assertWidthIsEqualTo
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.click
import androidx.compose.ui.test.doubleClick
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.requestFocus
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import xyz.valmevex.compose.nativeui.core.LocalNativeExternalUriHandler
import xyz.valmevex.compose.nativeui.core.NativeExternalUriHandler
import xyz.valmevex.compose.nativeui.theme.NativeTheme

@OptIn(ExperimentalTestApi::class)
class LayoutTest {
    @get:Rule
    val rule = createComposeRule()

    private fun show(content: @Composable () -> Unit) =
        rule.setContent { NativeTheme(darkTheme = false) { content() } }

    @Test
    fun gridPlacesItemsBySpanAndOffset() {
        show {
            Box(Modifier.width(400.dp)) {
                // Four columns in 400 dp make a column 100 dp wide. The first item's span 2 gives
                // 200 dp. The second is offset one column past the first's end, so it starts at
                // 300. The third's span 3 does not fit in the one column left, so it moves to row
                // two at 20 + 10 gap = 30.
                NativeGrid(cols = 4, xGap = 0.dp, yGap = 10.dp) {
                    NativeGridItem(modifier = Modifier.testTag("a"), span = 2) { Box(Modifier.height(20.dp)) }
                    NativeGridItem(modifier = Modifier.testTag("b"), span = 1, offset = 1) { Box(Modifier.height(20.dp)) }
                    // Does not fit in the rest of the first row, so it wraps to the second row.
                    NativeGridItem(modifier = Modifier.testTag("c"), span = 3) { Box(Modifier.height(20.dp)) }
                }
            }
        }
        rule.onNodeWithTag("a").assertLeftPositionInRootIsEqualTo(0.dp).assertWidthIsEqualTo(200.dp)
        rule.onNodeWithTag("b").assertLeftPositionInRootIsEqualTo(300.dp).assertWidthIsEqualTo(100.dp)
        rule.onNodeWithTag("c").assertLeftPositionInRootIsEqualTo(0.dp).assertTopPositionInRootIsEqualTo(30.dp)
            .assertWidthIsEqualTo(300.dp)
    }

    @Test
    fun spaceAndFlexLayOutChildrenWithGaps() {
        show {
            Column {
                // Two 30 dp boxes with a 10 dp gap, so the second starts at 30 + 10 = 40.
                NativeSpace(size = 10.dp, inline = true) {
                    Box(Modifier.size(30.dp).testTag("s1"))
                    Box(Modifier.size(30.dp).testTag("s2"))
                }
                // The flex sits below the 30 dp space row, so f2's top is 30 for that row, plus 30
                // for f1, plus the 6 dp gap.
                NativeFlex(vertical = true, size = NativeFlexSize.Number(6.dp)) {
                    Box(Modifier.size(30.dp).testTag("f1"))
                    Box(Modifier.size(30.dp).testTag("f2"))
                }
            }
        }
        rule.onNodeWithTag("s2").assertLeftPositionInRootIsEqualTo(40.dp)
        rule.onNodeWithTag("f2").assertTopPositionInRootIsEqualTo(30.dp + 30.dp + 6.dp)
    }

    @Test
    fun layoutShowsHeaderContentFooterAndSiderTriggerCollapses() {
        val collapsed = mutableListOf<Boolean>()
        val widths = mutableListOf<Dp>()
        show {
            NativeLayout(modifier = Modifier.size(600.dp, 400.dp), hasSider = true) {
                Row(Modifier.fillMaxSize()) {
                    NativeLayoutSider(
                        showTrigger = NativeLayoutSiderTrigger.ArrowCircle,
                        resizable = true,
                        onUpdateCollapsed = { collapsed += it },
                        onUpdateWidth = { widths += it },
                    ) { Text("menu") }
                    Column {
                        NativeLayoutHeader { Text("head") }
                        NativeLayoutContent(modifier = Modifier.weight(1f)) { Text("body") }
                        NativeLayoutFooter { Text("foot") }
                    }
                }
            }
        }
        listOf("menu", "head", "body", "foot").forEach { rule.onNodeWithText(it).assertExists() }
        // The resize handle grows a left sider by a 12 dp step on the right arrow key.
        rule.onNodeWithContentDescription("Resize sider").performSemanticsAction(SemanticsActions.RequestFocus)
        rule.onNodeWithContentDescription("Resize sider").performKeyInput { pressKey(Key.DirectionRight) }
        rule.waitForIdle()
        // From the 272 dp starting width, one step gives 284.
        assertEquals(listOf(284.dp), widths)
        // onNode needs exactly one match, so the collapse trigger must be the only clickable
        // button; each click toggles it, reporting true and then false.
        val trigger = rule.onNode(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button) and hasClickAction())
        trigger.performClick()
        rule.waitForIdle()
        trigger.performClick()
        rule.waitForIdle()
        assertEquals(listOf(true, false), collapsed)
    }

    @Test
    fun siderHandleDragResizesAndReportsWidth() {
        val widths = mutableListOf<Dp>()
        show {
            Row(Modifier.size(600.dp, 400.dp)) {
                NativeLayoutSider(modifier = Modifier.testTag("sider"), resizable = true, onUpdateWidth = { widths += it }) {
                    Text("menu")
                }
            }
        }
        val handle = rule.onNodeWithContentDescription("Resize sider")
        // Each drag moves 60 px in two steps and returns the latest reported width.
        val drag: () -> Dp = {
            handle.performTouchInput { down(center); moveBy(Offset(40f, 0f)); moveBy(Offset(20f, 0f)); up() }
            rule.waitForIdle()
            widths.last()
        }
        val first = drag()
        // The second drag goes on from the width the first one left.
        val second = drag()
        assertTrue(first > 272.dp)
        // Both drags cover the same distance, so the second adds as much as the first added to
        // 272.
        assertEquals(first - 272.dp, second - first)
        // The laid-out width follows the last width that was reported.
        rule.onNodeWithTag("sider").assertWidthIsEqualTo(second)
    }

    @Test
    fun splitDividerDragResizesFirstPane() {
        val sizes = mutableListOf<NativeSplitValue>()
        show {
            NativeSplit(
                modifier = Modifier.size(400.dp, 100.dp),
                onUpdateSize = { sizes += it },
                first = { Box(Modifier.fillMaxSize().testTag("first")) },
                second = { Text("right") },
            )
        }
        // The divider is found as the single node that defines a Focused semantics key.
        val divider = rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.Focused))
        // An 80 px drag to the right must report a Ratio value above one half.
        divider.performTouchInput {
            down(center)
            moveBy(Offset(40f, 0f))
            moveBy(Offset(40f, 0f))
            up()
        }
        rule.waitForIdle()
        val last = sizes.last() as NativeSplitValue.Ratio
        assertTrue("ratio grew: $last", last.value > 0.5f)
    }

    @Test
    fun cardDescriptionsAndPageHeaderReachCaller() {
        var closed = 0
        var back = 0
        show {
            Column {
                NativePageHeader(title = "Page", subtitle = "sub", onBack = { back++ })
                NativeCard(title = "Card", closable = true, onClose = { closed++ }) { Text("card body") }
                NativeSection(title = "Section", subtitle = "section text") { Text("section body") }
                NativeDescriptions(title = "Info") {
                    item(label = "Name") { Text("Ada") }
                    item(label = "Role") { Text("Admin") }
                }
            }
        }
        listOf("Page", "sub", "Card", "card body", "Section", "section text", "section body", "Info", "Name", "Ada", "Role", "Admin")
            .forEach { rule.onNodeWithText(it).assertExists() }
        // Only the back button and the card's close button are clickable; taken in tree order,
        // back comes first and close second.
        val clickables = rule.onAllNodes(hasClickAction()).fetchSemanticsNodes()
        assertEquals(2, clickables.size)
        rule.onAllNodes(hasClickAction())[0].performClick()
        rule.onAllNodes(hasClickAction())[1].performClick()
        assertEquals(1, back)
        assertEquals(1, closed)
    }

    @Test
    fun routeLinkAndBreadcrumbChangeOutletWithParams() {
        val crumbs = mutableListOf<String>()
        show {
            // The route list is remembered: a new list would build a new router on each composition.
            val routes = remember {
                listOf(
                    NativeRoute("/", name = "home", content = { Text("home page") }),
                    NativeRoute(
                        "/user/:id",
                        name = "user",
                        content = { location -> Text("user ${location.params["id"]} tab ${location.query["tab"]}") },
                    ),
                )
            }
            val router = rememberNativeRouter(routes)
            NativeRouterProvider(router) {
                Column {
                    // The link targets the user route by name with id 42 and query tab info, and
                    // the outlet renders those params and query from the resulting location.
                    NativeRouteLink(to = NativeRouteTarget.Name("user", mapOf("id" to "42"), mapOf("tab" to "info"))) { active ->
                        Text(if (active) "link active" else "link")
                    }
                    NativeBreadcrumb {
                        item(text = "Home", to = NativeRouteTarget.Path("/"), onClick = { crumbs += "home" })
                        item(text = "User")
                    }
                    // The lambda is the content shown when no route matches.
                    NativeRouterOutlet { Text("not found") }
                }
            }
        }
        rule.onNodeWithText("home page").assertExists()
        // While home is current the link shows as inactive; after navigating it reports active.
        rule.onNodeWithText("link").performClick()
        rule.onNodeWithText("user 42 tab info").assertExists()
        rule.onNodeWithText("link active").assertExists()
        // The crumb both calls its onClick and navigates to its path.
        rule.onNodeWithText("Home").performClick()
        rule.onNodeWithText("home page").assertExists()
        assertEquals(listOf("home"), crumbs)
    }

    @Test
    fun breadcrumbLinkGoesThroughTheProvidedUriHandler() {
        val opened = mutableListOf<String>()
        val handler = object : NativeExternalUriHandler {
            // Records the uri and returns the result of add, which is true for a list.
            override suspend fun open(uri: String): Boolean = opened.add(uri)
        }
        show {
            CompositionLocalProvider(LocalNativeExternalUriHandler provides handler) {
                NativeBreadcrumb {
                    item(text = "Docs", href = "https://example.org/docs")
                    item(text = "Page")
                }
            }
        }
        rule.onNodeWithText("Docs").performClick()
        // The assertion runs on the UI thread once idle, after the suspend open has been called.
        rule.runOnIdle { assertEquals(listOf("https://example.org/docs"), opened) }
    }

    @Test
    fun timelineListAndThingShowTheirItems() {
        val picked = mutableListOf<String>()
        show {
            Column {
                NativeTimeline(
                    items = listOf(
                        NativeTimelineItemSpec(title = "Created", content = "first", type = NativeTimelineItemType.Success),
                        NativeTimelineItemSpec(title = "Shipped", lineType = NativeTimelineLineType.Dashed),
                    ),
                )
                NativeThing(title = "Thing title", description = "thing text")
                NativeList(clickable = true) {
                    item(key = "a", onClick = { picked += "a" }) { Text("row a") }
                    item(key = "b", onClick = { picked += "b" }) { Text("row b") }
                }
            }
        }
        listOf("Created", "first", "Shipped", "Thing title", "thing text").forEach { rule.onNodeWithText(it).assertExists() }
        // Only the clicked row's onClick runs.
        rule.onNodeWithText("row b").performClick()
        assertEquals(listOf("b"), picked)
    }

    @Test
    fun collapseOpensClosesAndAccordionKeepsOneOpen() {
        val updates = mutableListOf<List<Any>>()
        show {
            Column {
                // Without accordion each click toggles Alpha, and every change reports the full
                // list of open names: first ["a"], then an empty list.
                NativeCollapse(onUpdateExpandedNames = { updates += it }) {
                    item(name = "a", title = "Alpha") { Text("alpha body") }
                }
                // An accordion that starts with x open; opening y must close x.
                NativeCollapse(accordion = true, defaultExpandedNames = listOf("x")) {
                    item(name = "x", title = "X title") { Text("x body") }
                    item(name = "y", title = "Y title") { Text("y body") }
                }
            }
        }
        rule.onNodeWithText("alpha body").assertDoesNotExist()
        rule.onNodeWithText("Alpha").performClick()
        rule.onNodeWithText("alpha body").assertExists()
        rule.onNodeWithText("Alpha").performClick()
        rule.waitForIdle()
        rule.onNodeWithText("alpha body").assertDoesNotExist()
        assertEquals(listOf(listOf<Any>("a"), emptyList()), updates)

        rule.onNodeWithText("x body").assertExists()
        rule.onNodeWithText("Y title").performClick()
        rule.waitForIdle()
        rule.onNodeWithText("y body").assertExists()
        rule.onNodeWithText("x body").assertDoesNotExist()
    }

    @Test
    fun stepsShowStatusFromCurrentAndClickReachesCaller() {
        val clicked = mutableListOf<Int>()
        show {
            NativeSteps(current = 2, onUpdateCurrent = { clicked += it }) {
                step(title = "Order")
                step(title = "Pay")
                step(title = "Ship", disabled = true)
            }
        }
        // A step before current is finished: it shows the check mark, not its number.
        rule.onNodeWithText("1").assertDoesNotExist()
        rule.onNodeWithText("2").assertExists()
        rule.onNodeWithText("3").assertExists()
        // Clicking Order reports 1, so onUpdateCurrent gets one-based step numbers; the disabled
        // Ship step reports nothing.
        rule.onNodeWithText("Order").performClick()
        rule.onNodeWithText("Ship").performClick()
        assertEquals(listOf(1), clicked)
        // Given no explicit status, step 1 before current 2 is finished and step 3 after it waits;
        // an explicit Error takes precedence over both.
        assertEquals(NativeStepStatus.Finish, nativeStepsResolveStatus(null, 2, NativeStepStatus.Process, 1))
        assertEquals(NativeStepStatus.Wait, nativeStepsResolveStatus(null, 2, NativeStepStatus.Process, 3))
        assertEquals(NativeStepStatus.Error, nativeStepsResolveStatus(NativeStepStatus.Error, 2, NativeStepStatus.Process, 3))
    }

    @Test
    fun carouselArrowsDotsAndControllerMoveSlides() {
        val changes = mutableListOf<Int>()
        lateinit var controller: NativeCarouselController
        show {
            controller = rememberNativeCarouselController()
            NativeCarousel(
                modifier = Modifier.size(300.dp, 150.dp),
                showArrow = true,
                loop = false,
                controller = controller,
                onUpdateCurrentIndex = { _, current -> changes += current },
            ) {
                item { Text("slide one") }
                item { Text("slide two") }
                item { Text("slide three") }
            }
        }
        // From 0, Next goes to 1, the third dot to 2, Previous back to 1 and controller.prev to 0,
        // which yields 1, 2, 1, 0.
        rule.onNodeWithContentDescription("Next carousel page").performClick()
        rule.waitForIdle()
        rule.onNodeWithContentDescription("Carousel page 3").performClick()
        rule.waitForIdle()
        rule.onNodeWithContentDescription("Previous carousel page").performClick()
        rule.waitForIdle()
        // The controller moves slides through the same path and reports to the same callback.
        rule.runOnIdle { controller.prev() }
        rule.waitForIdle()
        // Without loop the first slide has no previous one.
        rule.runOnIdle { controller.prev() }
        rule.waitForIdle()
        assertEquals(listOf(1, 2, 1, 0), changes)
        assertEquals(0, controller.currentIndex)
    }

    @Test
    fun focusedCarouselDotShowsItsFocusColour() {
        show {
            NativeCarousel(modifier = Modifier.size(300.dp, 150.dp), loop = false) {
                item { Text("slide one") }
                item { Text("slide two") }
            }
        }
        val dot = rule.onNodeWithContentDescription("Carousel page 2")
        // Pixels of the unfocused dot, kept to compare with the capture taken after focus.
        val before = dot.captureToImage().toPixelMap().buffer
        // The dot's clickable takes the first focus stop; Tab moves on to the dot's own focusable.
        dot.requestFocus()
        dot.performKeyInput { pressKey(Key.Tab) }
        rule.waitForIdle()
        assertFalse(before.contentEquals(dot.captureToImage().toPixelMap().buffer))
    }

    @Test
    fun carouselAutoSlidesFillingTheViewportExactlyHaveNoExtraStop() {
        // Four 100 px slides in a 200 px viewport stop at 0, 100 and 200; a fourth stop would repeat 200.
        assertEquals(3, nativeCarouselAutoDisplayTotal(listOf(100f, 100f, 100f, 100f), 200f, 0f))
    }

    @Test
    fun layoutRestoresTheStoredScrollOffset() {
        // The offset 100 is stored under "layout" before composition; the 1000 dp content in a 100
        // dp viewport can scroll that far.
        val state = NativeLayoutState().apply { setScroll("layout", 100) }
        val offsets = mutableListOf<Int>()
        show {
            NativeLayout(modifier = Modifier.size(200.dp, 100.dp), scrollable = true, state = state, onScroll = { offsets += it }) {
                Box(Modifier.size(200.dp, 1000.dp))
            }
        }
        rule.waitForIdle()
        assertEquals(100, state.scrollOf("layout"))
        // Restoring the stored offset also reports it through onScroll.
        assertEquals(100, offsets.last())
    }

    @Test
    fun carouselDragCutShortBySlideChangeSnapsBack() {
        var count by mutableIntStateOf(2)
        show {
            NativeCarousel(modifier = Modifier.size(300.dp, 150.dp).testTag("carousel"), loop = false) {
                // repeat reads count, so changing it recomposes the carousel with one more item.
                repeat(count) { n -> item { Text("slide $n") } }
            }
        }
        // The pointer stays down 60 px to the left while the slide count changes from 2 to 3;
        // after release, slide 0 must be back at the left edge.
        rule.onNodeWithTag("carousel").performTouchInput { down(center); moveBy(Offset(-60f, 0f)) }
        count = 3
        rule.waitForIdle()
        rule.onNodeWithTag("carousel").performTouchInput { up() }
        rule.waitForIdle()
        rule.onNodeWithText("slide 0").assertLeftPositionInRootIsEqualTo(0.dp)
    }

    @Test
    fun splitDoubleClickResetReachesTheCurrentCallback() {
        val resets = mutableListOf<String>()
        var tag by mutableStateOf("old")
        show {
            // Read during composition, so each recomposition passes a lambda that captures the tag
            // at that moment.
            val current = tag
            NativeSplit(
                modifier = Modifier.size(400.dp, 100.dp),
                doubleClickToReset = true,
                onResetByDoubleClick = { resets += current },
                first = { Text("left") },
                second = { Text("right") },
            )
        }
        val divider = rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.Focused))
        // A first click starts the tap detector before the callback changes.
        divider.performTouchInput { click() }
        rule.mainClock.advanceTimeBy(1000)
        tag = "new"
        rule.waitForIdle()
        // Only this double click, made after the change, resets, and it must report "new", not the
        // earlier captured "old".
        divider.performTouchInput { doubleClick() }
        rule.waitForIdle()
        assertEquals(listOf("new"), resets)
    }

    @Test
    fun rightToLeftHorizontalTimelineKeepsTextUnderItsMarker() {
        show {
            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                NativeTimeline(modifier = Modifier.testTag("tl"), horizontal = true, items = listOf(NativeTimelineItemSpec(title = "Created")))
            }
        }
        // The marker sits at the start, the right edge in RTL, and the text starts there too.
        assertEquals(rule.onNodeWithTag("tl").getBoundsInRoot().right.value, rule.onNodeWithText("Created").getBoundsInRoot().right.value, 1f)
    }

    @Test
    fun descriptionsItemThatDoesNotFitStartsANewRow() {
        show {
            Box(Modifier.width(600.dp)) {
                // In three columns First takes two and leaves one, so Second with span 2 starts a
                // new row below "one".
                NativeDescriptions(columns = 3) {
                    item(label = "First", span = 2) { Text("one") }
                    item(label = "Second", span = 2) { Text("two") }
                }
            }
        }
        assertTrue(rule.onNodeWithText("Second").getUnclippedBoundsInRoot().top > rule.onNodeWithText("one").getUnclippedBoundsInRoot().top)
    }
}
