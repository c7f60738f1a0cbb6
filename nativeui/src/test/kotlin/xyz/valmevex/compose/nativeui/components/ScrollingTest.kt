/*
 * Tests the scrolling components: a custom scrollbar with thumb dragging, a virtual list, infinite
 * scroll, a back-to-top button, affix pinning and a vertical scrollbar for a LazyColumn. Each test
 * puts content taller than a fixed-size viewport so scrolling is possible. It then drives the
 * viewport with mouse input or direct scrollTo calls and checks scroll values, which rows are
 * composed, callback records or on-screen bounds. State holders are created inside setContent and
 * stored in lateinit variables, so the test can read or scroll them after composition. The
 * lazy-list tests share one helper, which returns a getter for the list state.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.ui.Alignment
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.click
import androidx.compose.ui.test.performMouseInput
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import xyz.valmevex.compose.nativeui.theme.NativeTheme

/**
 * The mouse input injection used below needs this opt-in.
 */
@OptIn(ExperimentalTestApi::class)
class ScrollingTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun scrollbarThumbFollowsScroll() {
        lateinit var state: NativeScrollbarState
        val reported = mutableListOf<Int>()
        rule.setContent {
            NativeTheme(darkTheme = false) {
                state = rememberNativeScrollbarState()
                NativeScrollbar(
                    modifier = Modifier.size(200.dp, 100.dp).testTag("box"),
                    state = state,
                    trigger = NativeScrollbarTrigger.None,
                    onScroll = { y, _ -> reported += y },
                ) {
                    // 20 rows of 40dp give 800dp of content in a 100dp-high box, so there is room
                    // to scroll.
                    Column { repeat(20) { Text("Row $it", Modifier.height(40.dp)) } }
                }
            }
        }
        rule.waitForIdle()
        // Precondition: without a positive maxValue the drag below could not scroll anything.
        assertTrue(state.verticalScrollState.maxValue > 0)
        // Dragging the thumb (right edge, top) downwards scrolls the content.
        rule.onNodeWithTag("box").performMouseInput {
            // Presses 6dp in from the right edge and 3dp from the top, then drags down 30dp in
            // total over two moves.
            moveTo(Offset(width - 6.dp.toPx(), 3.dp.toPx()))
            press()
            moveBy(Offset(0f, 10.dp.toPx()))
            moveBy(Offset(0f, 20.dp.toPx()))
            release()
        }
        rule.waitForIdle()
        val dragged = state.verticalScrollState.value
        assertTrue("thumb drag scrolled to $dragged", dragged > 0)
        // The last y reported by onScroll must equal the final ScrollState value, so both are in
        // the same pixel units.
        assertEquals(dragged, reported.last())
    }

    @Test
    fun virtualListComposesVisibleRowsAndScrollsToIndex() {
        lateinit var state: NativeVirtualListState
        lateinit var scope: CoroutineScope
        rule.setContent {
            NativeTheme(darkTheme = false) {
                state = rememberNativeVirtualListState()
                scope = rememberCoroutineScope()
                // 1000 items of 20dp in a 200dp viewport show about ten rows at a time.
                NativeVirtualList(
                    items = (0 until 1000).toList(),
                    itemSize = 20.dp,
                    modifier = Modifier.size(200.dp, 200.dp),
                    state = state,
                ) { item, _ -> Text("Row $item") }
            }
        }
        rule.onNodeWithText("Row 0").assertExists()
        // Row 500 is far past the viewport and is not composed, which shows that only visible rows
        // are built.
        rule.onNodeWithText("Row 500").assertDoesNotExist()
        // scrollToIndex suspends, so it is launched in the composition's coroutine scope from the
        // UI thread.
        rule.runOnIdle { scope.launch { state.scrollToIndex(500) } }
        rule.waitForIdle()
        rule.onNodeWithText("Row 500").assertExists()
        // After the jump Row 0 has left the tree, so rows outside the viewport are disposed.
        rule.onNodeWithText("Row 0").assertDoesNotExist()
    }

    @Test
    fun infiniteScrollLoadsMoreAtTheEnd() {
        var loads = 0
        rule.setContent {
            NativeTheme(darkTheme = false) {
                // Starts with 10 rows of 30dp, 300dp in a 100dp box; each load adds 10 rows.
                var rows by remember { mutableStateOf(10) }
                NativeInfiniteScroll(
                    modifier = Modifier.size(200.dp, 100.dp).testTag("list"),
                    distance = 10.dp,
                    onLoad = { loads++; rows += 10 },
                ) {
                    Column { repeat(rows) { Text("Row $it", Modifier.height(30.dp)) } }
                }
            }
        }
        rule.waitForIdle()
        assertEquals(0, loads)
        rule.onNodeWithTag("list").performMouseInput { scroll(10f) }
        rule.waitForIdle()
        rule.onNodeWithTag("list").performMouseInput { scroll(10f) }
        rule.waitForIdle()
        // Exactly one load is expected across the two wheel scrolls.
        assertEquals(1, loads)
        // Row 19 exists only once a load has raised the row count from 10 to 20.
        rule.onNodeWithText("Row 19").assertExists()
    }

    @Test
    fun backTopAppearsPastHeightAndScrollsToTop() {
        lateinit var scrollState: ScrollState
        rule.setContent {
            NativeTheme(darkTheme = false) {
                scrollState = rememberScrollState()
                // 30 rows of 30dp give 900dp of content in a 100dp-high box.
                Box(Modifier.size(200.dp, 100.dp)) {
                    Column(Modifier.verticalScroll(scrollState)) {
                        repeat(30) { Text("Row $it", Modifier.height(30.dp)) }
                    }
                    NativeBackTop(
                        scrollState = scrollState,
                        visibilityHeight = 60.dp,
                        position = NativeBackTopPosition.Relative,
                        accessibilityLabel = "Back to top",
                    )
                }
            }
        }
        // At scroll 0 the button is below its 60dp visibility height and is not composed.
        rule.onNodeWithContentDescription("Back to top").assertDoesNotExist()
        // scrollTo suspends, so runBlocking waits for it on the UI thread; the 300 is in pixels.
        rule.runOnIdle { runBlocking { scrollState.scrollTo(300) } }
        rule.waitForIdle()
        rule.onNodeWithContentDescription("Back to top").performClick()
        rule.waitForIdle()
        // waitForIdle lets any scroll animation finish, so the value has to be back at 0.
        assertEquals(0, scrollState.value)
    }

    @Test
    fun affixStaysInPlacePastItsOffset() {
        lateinit var state: NativeScrollbarState
        rule.setContent {
            NativeTheme(darkTheme = false) {
                state = rememberNativeScrollbarState()
                NativeScrollbar(modifier = Modifier.size(200.dp, 200.dp), state = state) {
                    Column {
                        // The 100dp intro puts the affix below the top of the content, so
                        // scrolling carries it up to its top offset.
                        Text("Intro", Modifier.height(100.dp))
                        NativeAffix(
                            scrollState = state.verticalScrollState,
                            top = 0.dp,
                            position = NativeAffixPosition.Absolute,
                        ) { Text("Pinned") }
                        repeat(30) { Text("Row $it", Modifier.height(40.dp)) }
                    }
                }
            }
        }
        rule.waitForIdle()
        rule.runOnIdle { runBlocking { state.verticalScrollState.scrollTo(300) } }
        rule.waitForIdle()
        val top = rule.onNodeWithText("Pinned").getBoundsInRoot().top
        // With Absolute position the pinned text stays at the viewport top, which is at the root's
        // origin here; the range allows for rounding.
        assertTrue("pinned top was $top", top >= (-1).dp && top <= 2.dp)
    }

    @Test
    fun fixedAffixPinsToItsViewportBelowAToolbar() {
        lateinit var state: NativeScrollbarState
        rule.setContent {
            NativeTheme(darkTheme = false) {
                state = rememberNativeScrollbarState()
                Column {
                    Text("Toolbar", Modifier.height(100.dp))
                    NativeScrollbar(modifier = Modifier.size(200.dp, 200.dp), state = state) {
                        Column {
                            Text("Intro", Modifier.height(100.dp))
                            // No position argument is given, so the default placement is used; the
                            // test expects it to pin to the scrollbar's viewport.
                            NativeAffix(scrollState = state.verticalScrollState, top = 0.dp) { Text("Pinned") }
                            repeat(30) { Text("Row $it", Modifier.height(40.dp)) }
                        }
                    }
                }
            }
        }
        rule.waitForIdle()
        rule.runOnIdle { runBlocking { state.verticalScrollState.scrollTo(300) } }
        rule.waitForIdle()
        // The viewport starts 100dp down the window, below the toolbar, and the pinned content
        // stays at its top.
        val top = with(rule.density) { rule.onNodeWithText("Pinned").fetchSemanticsNode().boundsInWindow.top.toDp() }
        assertTrue("pinned top was $top", top >= 99.dp && top <= 102.dp)
    }

    /**
     * count is read inside composition, so when it reads mutable state, changing that state
     * recomposes the list. A getter is returned because state is only assigned once setContent has
     * composed.
     */
    private fun lazyListWithScrollbar(count: () -> Int, onDragActiveChange: (Boolean) -> Unit = {}): () -> LazyListState {
        lateinit var state: LazyListState
        rule.setContent {
            NativeTheme(darkTheme = false) {
                state = rememberLazyListState()
                Box(Modifier.size(200.dp, 200.dp).testTag("list")) {
                    // Rows of 20dp in a 200dp box show ten rows at a time.
                    LazyColumn(state = state) { items(count()) { Text("Row $it", Modifier.height(20.dp)) } }
                    // The scrollbar runs the full height of the box along its right edge, where
                    // the tests below click and drag.
                    NativeLazyVerticalScrollbar(
                        state = state,
                        modifier = Modifier.align(Alignment.CenterEnd).fillMaxHeight(),
                        onDragActiveChange = onDragActiveChange,
                    )
                }
            }
        }
        return { state }
    }

    @Test
    fun lazyScrollbarRailClickJumpsTheList() {
        val state = lazyListWithScrollbar({ 100 })
        // A click 10dp from the bottom-right corner hits the rail near its end; the list is
        // expected to jump past item 50 of 100, not move one step.
        rule.onNodeWithTag("list").performMouseInput { click(Offset(width - 10.dp.toPx(), height - 10.dp.toPx())) }
        rule.waitForIdle()
        assertTrue(state().firstVisibleItemIndex > 50)
    }

    @Test
    fun lazyScrollbarDragEndsWhenTheListGrowsMidDrag() {
        var count by mutableStateOf(100)
        val active = mutableListOf<Boolean>()
        lazyListWithScrollbar({ count }) { active += it }
        rule.onNodeWithTag("list").performMouseInput {
            // Presses near the top of the rail, where the thumb sits at scroll 0, and drags 30dp
            // while the button stays held.
            moveTo(Offset(width - 10.dp.toPx(), 10.dp.toPx()))
            press()
            moveBy(Offset(0f, 30.dp.toPx()))
        }
        // The list grows from 100 to 150 items while the button is still pressed.
        rule.runOnIdle { count = 150 }
        rule.onNodeWithTag("list").performMouseInput { release() }
        rule.waitForIdle()
        // Exactly one true and then one false are expected, so the change in item count mid-drag
        // must not produce an extra start or end report.
        assertEquals(listOf(true, false), active)
    }
}
