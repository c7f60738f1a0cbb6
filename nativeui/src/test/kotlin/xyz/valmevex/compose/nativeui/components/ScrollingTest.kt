package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performMouseInput
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import xyz.valmevex.compose.nativeui.theme.NativeTheme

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
                    Column { repeat(20) { Text("Row $it", Modifier.height(40.dp)) } }
                }
            }
        }
        rule.waitForIdle()
        assertTrue(state.verticalScrollState.maxValue > 0)
        // Dragging the thumb (right edge, top) downwards scrolls the content.
        rule.onNodeWithTag("box").performMouseInput {
            moveTo(Offset(width - 6.dp.toPx(), 3.dp.toPx()))
            press()
            moveBy(Offset(0f, 10.dp.toPx()))
            moveBy(Offset(0f, 20.dp.toPx()))
            release()
        }
        rule.waitForIdle()
        val dragged = state.verticalScrollState.value
        assertTrue("thumb drag scrolled to $dragged", dragged > 0)
        assertEquals(dragged, reported.last())
    }
}
