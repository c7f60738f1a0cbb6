package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import xyz.valmevex.compose.nativeui.theme.NativeTheme

class OverlaysTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun popoverShowsOnClickAndHidesOnOutsideClick() {
        val updates = mutableListOf<Boolean>()
        rule.setContent {
            NativeTheme(darkTheme = false) {
                Column(Modifier.padding(top = 100.dp)) {
                    NativePopover(
                        trigger = NativePopoverTrigger.Click,
                        onUpdateShow = { updates += it },
                        popover = { Text("Panel") },
                    ) { Text("Trigger") }
                    Text("Outside", Modifier.padding(top = 100.dp))
                }
            }
        }
        rule.onNodeWithText("Panel").assertDoesNotExist()
        rule.onNodeWithText("Trigger").performClick()
        rule.waitForIdle()
        rule.onNodeWithText("Panel").assertExists()
        rule.onNodeWithText("Outside").performClick()
        rule.waitForIdle()
        rule.onNodeWithText("Panel").assertDoesNotExist()
        assertEquals(listOf(true, false), updates)
    }
}
