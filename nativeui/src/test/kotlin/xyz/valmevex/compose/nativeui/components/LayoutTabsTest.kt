/*
 * Tests the tab components through their composables. It covers pane-based and index-based strips,
 * card tabs that close and add, page content that keeps viewed panes composed, the beforeChange
 * veto, per-pane custom tab content and the strip used when trackerTabs is false. Callbacks write
 * into local variables or snapshot state owned by the test. The test then clicks by visible text
 * or tag and asserts both what the caller was told and what is on screen.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.unit.dp
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import xyz.valmevex.compose.nativeui.theme.NativeTheme

class LayoutTabsTest {
    @get:Rule
    val rule = createComposeRule()

    private fun show(content: @Composable () -> Unit) =
        rule.setContent { NativeTheme(darkTheme = false) { content() } }

    /**
     * Shared by several tests; the third pane is disabled, so a click on Gamma must report
     * nothing.
     */
    private val panes = listOf(
        NativeTabPane(name = "a", tab = "Alpha"),
        NativeTabPane(name = "b", tab = "Beta"),
        NativeTabPane(name = "c", tab = "Gamma", disabled = true),
    )

    @Test
    fun tabsSwitchPaneAndReportNameToCaller() {
        var reported = ""
        show {
            var value by remember { mutableStateOf("a") }
            Column(Modifier.width(600.dp)) {
                // The tabs only report the new name; the caller stores it, and that value then
                // drives both the strip and the content.
                NativeTabs(panes = panes, value = value, onValueChange = { reported = it; value = it }, type = NativeTabsType.Line)
                NativeTabsContent(panes = panes, value = value) { pane -> Text("pane ${pane.name}") }
            }
        }
        rule.onNodeWithText("pane a").assertExists()
        rule.onNodeWithText("Beta").performClick()
        rule.waitForIdle()
        assertEquals("b", reported)
        rule.onNodeWithText("pane b").assertExists()
        rule.onNodeWithText("pane a").assertDoesNotExist()
        // A disabled tab is not selectable.
        rule.onNodeWithText("Gamma").performClick()
        rule.waitForIdle()
        assertEquals("b", reported)
    }

    @Test
    fun cardTabsCloseAndAdd() {
        // A snapshot list, so closing or adding a tab recomposes the strip.
        val names = mutableStateListOf("Alpha", "Beta")
        var closed = -1
        show {
            Column(Modifier.width(600.dp)) {
                NativeTabs(
                    items = names,
                    selectedIndex = 0,
                    onSelectedChange = {},
                    type = NativeTabsType.Card,
                    closable = true,
                    onClose = { closed = it; names.removeAt(it) },
                    addable = true,
                    onAdd = { names.add("Tab ${names.size + 1}") },
                )
            }
        }
        // Picks the clickable node inside Beta's tab, its close button, rather than the tab
        // itself; onClose then gets index 1.
        rule.onNode(hasClickAction() and hasAnyAncestor(hasText("Beta"))).performClick()
        rule.waitForIdle()
        assertEquals(1, closed)
        rule.onNodeWithText("Beta").assertDoesNotExist()
        // After the close one name is left, so onAdd builds "Tab " plus size 1 + 1, giving "Tab
        // 2".
        rule.onNodeWithText("+").performClick()
        rule.onNodeWithText("Tab 2").assertExists()
    }

    @Test
    fun pageContentShowLazyKeepsViewedPaneState() {
        // Held outside the composition; writes from the test thread recompose once the rule waits
        // for idle.
        var selected by mutableIntStateOf(0)
        show {
            NativeTabsPageContent(
                items = listOf("Logs", "Stats"),
                selectedIndex = selected,
                displayDirective = NativeTabsDisplayDirective.ShowLazy,
            ) { index, label ->
                var clicks by remember { mutableIntStateOf(0) }
                Text("$label $index: $clicks", Modifier.clickable { clicks++ })
            }
        }
        // ShowLazy composes a pane only after it is first selected, so Stats is absent at the
        // start.
        rule.onNodeWithText("Stats 1: 0").assertDoesNotExist()
        // Raises the Logs pane's remembered count to 1 before the pane is hidden.
        rule.onNodeWithText("Logs 0: 0").performClick()
        selected = 1
        rule.waitForIdle()
        rule.onNodeWithText("Stats 1: 0").assertExists()
        selected = 0
        rule.waitForIdle()
        // The pane stayed composed while hidden, so its count survived the switch.
        rule.onNodeWithText("Logs 0: 1").assertExists()
    }

    @Test
    fun beforeChangeVetoesOrPassesTargetAndCurrent() {
        val asked = mutableListOf<Pair<String, String>>()
        var value by mutableStateOf("a")
        show {
            NativeTabs(
                panes = panes,
                value = value,
                onValueChange = { value = it },
                beforeChange = { target, current -> asked += target to current; asked.size > 1 },
            )
        }
        rule.onNodeWithText("Beta").performClick()
        rule.waitForIdle()
        assertEquals("a", value)
        rule.onNodeWithText("Beta").performClick()
        rule.waitForIdle()
        assertEquals("b", value)
        assertEquals(listOf("b" to "a", "b" to "a"), asked)
    }

    @Test
    fun paneWithoutTabContentShowsLabelBesideCustomTab() {
        val mixed = listOf(
            NativeTabPane(name = "a", tab = "Alpha", tabContent = { _, label, _, _ -> Text("custom $label") }),
            NativeTabPane(name = "b", tab = "Beta"),
        )
        show { NativeTabs(panes = mixed, value = "a", onValueChange = {}, type = NativeTabsType.Line) }
        rule.onNodeWithText("custom Alpha").assertExists()
        rule.onNodeWithText("Beta").assertExists()
    }

    @Test
    fun trackerTabsStripReportsClickedIndex() {
        var selected by mutableIntStateOf(0)
        show {
            Column(Modifier.width(400.dp)) {
                NativeTabs(items = listOf("Info", "Logs"), selectedIndex = selected, onSelected = { selected = it }, trackerTabs = false)
            }
        }
        // onSelected receives the clicked tab's index, which the test stores back into
        // selectedIndex.
        rule.onNodeWithText("Logs").performClick()
        rule.waitForIdle()
        assertEquals(1, selected)
    }

    @Test
    fun animatedContentSurvivesClosingTheSelectedLastTab() {
        val names = mutableStateListOf("Alpha", "Beta")
        var selected by mutableIntStateOf(1)
        show {
            // toList passes a fresh copy of the snapshot list on each composition.
            NativeTabsContent(items = names.toList(), selectedIndex = selected, animated = true) { _, label -> Text("pane $label") }
        }
        // The selected last item is removed and the selection moved in the same frame; the test
        // then expects the animated content to show Alpha.
        names.removeAt(1)
        selected = 0
        rule.waitForIdle()
        rule.onNodeWithText("pane Alpha").assertExists()
    }

    @Test
    fun trackerTabsStripFitsItsWidth() {
        show {
            Column(Modifier.width(400.dp)) {
                NativeTabs(items = listOf("Info", "Logs", "Stats"), selectedIndex = 0, onSelected = {}, trackerTabs = false)
            }
        }
        // The last of three tabs ends exactly at the column's 400 dp right edge, so the strip
        // spans the full width.
        assertEquals(400.dp, rule.onNodeWithTag("overlay-tab-2").getUnclippedBoundsInRoot().right)
    }
}
