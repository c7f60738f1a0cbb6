package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.assertHeightIsEqualTo
import androidx.compose.ui.test.assertWidthIsEqualTo
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.unit.dp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import xyz.valmevex.compose.nativeui.theme.NativeTheme

class FeedbackTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun loadingBarStartsFinishesAndErrorsThroughItsController() {
        lateinit var bar: NativeLoadingBarState
        rule.setContent {
            NativeTheme(darkTheme = false) {
                NativeLoadingBarProvider {
                    bar = useNativeLoadingBar()
                    Box(Modifier.size(200.dp))
                }
            }
        }
        rule.mainClock.autoAdvance = false
        rule.runOnIdle { bar.start() }
        rule.mainClock.advanceTimeBy(1_000)
        assertEquals(NativeLoadingBarStatus.Starting, bar.status)
        assertTrue(bar.active)
        assertTrue(bar.progress > 0f && bar.progress < 0.8f)

        rule.runOnIdle { bar.finish() }
        rule.mainClock.advanceTimeBy(300)
        assertEquals(1f, bar.progress)
        // After the fade-out the bar resets itself.
        rule.mainClock.advanceTimeBy(1_000)
        assertEquals(NativeLoadingBarStatus.Idle, bar.status)
        assertEquals(0f, bar.progress)

        // An error with no progress fills the bar at once in the error colour.
        rule.runOnIdle { bar.error() }
        rule.mainClock.advanceTimeBy(50)
        assertEquals(NativeLoadingBarStatus.Error, bar.status)
        assertTrue(bar.erroring)
        assertEquals(1f, bar.progress)
    }

    @Test
    fun spinCoversAndBlocksItsContentOnlyWhileSpinning() {
        var spinning by mutableStateOf(true)
        var clicks = 0
        rule.setContent {
            NativeTheme(darkTheme = false) {
                NativeSpin(spinning = spinning, description = "Loading") {
                    Text("Body", Modifier.clickable { clicks++ })
                }
            }
        }
        rule.onNodeWithText("Loading").assertExists()
        rule.onNodeWithText("Body").performClick()
        assertEquals(0, clicks)

        spinning = false
        rule.waitForIdle()
        rule.onNodeWithText("Loading").assertDoesNotExist()
        rule.onNodeWithText("Body").performClick()
        rule.runOnIdle { assertEquals(1, clicks) }
    }

    @Test
    fun spinnerAndSkeletonTakeTheirGivenSize() {
        rule.setContent {
            NativeTheme(darkTheme = false) {
                NativeLoadingSpinner(modifier = Modifier.testTag("spinner"), size = 24.dp, color = Color.Blue)
                NativeSkeleton(modifier = Modifier.testTag("skeleton"), width = 120.dp, height = 16.dp)
            }
        }
        rule.onNodeWithTag("spinner").assertWidthIsEqualTo(24.dp).assertHeightIsEqualTo(24.dp)
        rule.onNodeWithTag("skeleton").assertWidthIsEqualTo(120.dp).assertHeightIsEqualTo(16.dp)
    }

    @Test
    fun resultShowsItsTextsAndSlotsForAStatusPicture() {
        rule.setContent {
            NativeTheme(darkTheme = false) {
                NativeResult(
                    status = NativeResultStatus.Status404,
                    title = "Not found",
                    description = "Nothing here",
                    footer = { Text("Back") },
                )
            }
        }
        rule.onNodeWithText("Not found").assertExists()
        rule.onNodeWithText("Nothing here").assertExists()
        rule.onNodeWithText("Back").assertExists()
    }

    @Test
    fun emptyShowsTheLocaleDescriptionAndHidesItOnRequest() {
        var showDescription by mutableStateOf(true)
        rule.setContent {
            NativeTheme(darkTheme = false) {
                NativeEmpty(text = "No data", showDescription = showDescription, extra = { Text("Add") })
            }
        }
        rule.onNodeWithText("No data").assertExists()
        rule.onNodeWithText("Add").assertExists()
        showDescription = false
        rule.onNodeWithText("No data").assertDoesNotExist()
    }

    @Test
    fun systemNotificationManagerReportsFalseWhereTheTrayIsUnsupported() {
        // Tests run headless, where AWT has no system tray.
        assertFalse(java.awt.SystemTray.isSupported())
        assertFalse(NativeSystemNotificationManager.notify("Title", "Content", NativeSystemNotificationType.Warning))
    }
}
