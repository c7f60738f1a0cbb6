/*
 * Tests the package's overlay components through a Compose test rule: popovers, tooltips,
 * dropdowns, popconfirm, the discrete message host, popselects, menus and the click-trigger
 * modifier. Each test composes one component inside a light NativeTheme and drives it with clicks,
 * hover moves or key presses on nodes found by text or tag. It waits for idle before it checks
 * what is shown or what the component's callbacks wrote. Those callbacks write into locals
 * declared before setContent, so the assertions read values the component reported to its caller.
 * One test calls the dropdown's manual position provider directly, with no composition.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.requestFocus
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.performMouseInput
import androidx.compose.ui.test.ExperimentalTestApi
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import xyz.valmevex.compose.nativeui.theme.NativeTheme

/**
 * The key and mouse input injection used by several tests below needs this opt-in.
 */
@OptIn(ExperimentalTestApi::class)
class OverlaysTest {
    /**
     * A new rule is created for each test, so each test calls setContent exactly once on fresh
     * content.
     */
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun popoverShowsOnClickAndHidesOnOutsideClick() {
        // Records every value passed to onUpdateShow in order, so the final check proves there was
        // one open and one close and no repeats.
        val updates = mutableListOf<Boolean>()
        rule.setContent {
            NativeTheme(darkTheme = false) {
                Column(Modifier.padding(top = 100.dp)) {
                    NativePopover(
                        trigger = NativePopoverTrigger.Click,
                        onUpdateShow = { updates += it },
                        popover = { Text("Panel") },
                    ) { Text("Trigger") }
                    // The extra 100dp of padding puts this text well clear of the trigger, so a
                    // click on it does not count as a click on the trigger.
                    Text("Outside", Modifier.padding(top = 100.dp))
                }
            }
        }
        // A closed popover puts nothing in the tree, so the panel text is absent before any
        // interaction.
        rule.onNodeWithText("Panel").assertDoesNotExist()
        rule.onNodeWithText("Trigger").performClick()
        // Lets recomposition show the popup before the assertion runs; without it the panel may
        // not exist yet.
        rule.waitForIdle()
        rule.onNodeWithText("Panel").assertExists()
        rule.onNodeWithText("Outside").performClick()
        rule.waitForIdle()
        rule.onNodeWithText("Panel").assertDoesNotExist()
        // Exactly [true, false] is expected: a duplicate true or a missing false report fails the
        // test.
        assertEquals(listOf(true, false), updates)
    }

    @Test
    fun popoverClosesOnSecondClickOfItsTrigger() {
        rule.setContent {
            NativeTheme(darkTheme = false) {
                Column(Modifier.padding(top = 100.dp)) {
                    // No onUpdateShow is given here, so the popover must keep its own open state.
                    NativePopover(trigger = NativePopoverTrigger.Click, popover = { Text("Panel") }) { Text("Trigger") }
                }
            }
        }
        rule.onNodeWithText("Trigger").performClick()
        rule.waitForIdle()
        rule.onNodeWithText("Panel").assertExists()
        // A second click on the same trigger must close the panel, so the Click trigger toggles
        // rather than reopening.
        rule.onNodeWithText("Trigger").performClick()
        rule.waitForIdle()
        rule.onNodeWithText("Panel").assertDoesNotExist()
    }

    @Test
    fun tooltipShowsOnHoverAndHidesOnLeave() {
        rule.setContent {
            NativeTheme(darkTheme = false) {
                Column(Modifier.padding(60.dp)) {
                    NativeTooltip(tooltip = "Tip") { Text("Anchor") }
                    Text("Away", Modifier.padding(top = 100.dp))
                }
            }
        }
        rule.onNodeWithText("Tip").assertDoesNotExist()
        // Hover only: the pointer moves over the anchor without pressing.
        rule.onNodeWithText("Anchor").performMouseInput { moveTo(center) }
        // Advances the virtual clock by 500 ms so that any show delay has passed before the check.
        rule.mainClock.advanceTimeBy(500)
        rule.waitForIdle()
        rule.onNodeWithText("Tip").assertExists()
        // Moving onto Away leaves the anchor, and the same 500 ms wait covers hiding.
        rule.onNodeWithText("Away").performMouseInput { moveTo(center) }
        rule.mainClock.advanceTimeBy(500)
        rule.waitForIdle()
        rule.onNodeWithText("Tip").assertDoesNotExist()
    }

    @Test
    fun dropdownChoiceReachesCaller() {
        // Holds the key given to onSelect; it is Any? because option keys are untyped here.
        var chosen: Any? = null
        rule.setContent {
            NativeTheme(darkTheme = false) {
                NativeDropdown(
                    options = listOf(
                        NativeDropdownOption(key = "a", label = "Apple"),
                        NativeDropdownOption(key = "b", label = "Banana"),
                    ),
                    trigger = NativeDropdownTrigger.Click,
                    onSelect = { key, _ -> chosen = key },
                ) { Text("Menu") }
            }
        }
        rule.onNodeWithText("Banana").assertDoesNotExist()
        rule.onNodeWithText("Menu").performClick()
        rule.waitForIdle()
        // Banana can only be found because the click above opened the menu.
        rule.onNodeWithText("Banana").performClick()
        rule.waitForIdle()
        // The key "b" is reported, not the label "Banana", and the following check shows that
        // choosing also closes the menu.
        assertEquals("b", chosen)
        rule.onNodeWithText("Banana").assertDoesNotExist()
    }

    @Test
    fun dropdownChoosesByKeyboard() {
        var chosen: Any? = null
        rule.setContent {
            NativeTheme(darkTheme = false) {
                NativeDropdown(
                    options = listOf(
                        NativeDropdownOption(key = "a", label = "Apple"),
                        NativeDropdownOption(key = "x", label = "Blocked", disabled = true),
                        NativeDropdownOption(key = "b", label = "Banana"),
                    ),
                    trigger = NativeDropdownTrigger.Click,
                    onSelect = { key, _ -> chosen = key },
                ) { Text("Menu") }
            }
        }
        rule.onNodeWithText("Menu").performClick()
        rule.waitForIdle()
        // Opening the menu is expected to move focus onto a node that takes keys, so the test
        // sends input to whatever node is focused.
        rule.onNode(isFocused()).performKeyInput {
            // The expected result "b" means that two Down presses end on Banana, so the disabled
            // Blocked row between Apple and Banana is passed over rather than highlighted.
            pressKey(Key.DirectionDown)
            pressKey(Key.DirectionDown)
            pressKey(Key.Enter)
        }
        rule.waitForIdle()
        assertEquals("b", chosen)
        // Enter closes the menu as well as selecting.
        rule.onNodeWithText("Banana").assertDoesNotExist()
    }

    @Test
    fun dropdownCustomRowDoesNotSelectDisabledOption() {
        var chosen: Any? = null
        rule.setContent {
            NativeTheme(darkTheme = false) {
                NativeDropdown(
                    options = listOf(NativeDropdownOption(key = "x", label = "Blocked", disabled = true)),
                    trigger = NativeDropdownTrigger.Click,
                    renderOption = { scope -> Text(scope.option.label, Modifier.clickable { scope.onSelect() }) },
                    onSelect = { key, _ -> chosen = key },
                ) { Text("Menu") }
            }
        }
        rule.onNodeWithText("Menu").performClick()
        rule.waitForIdle()
        rule.onNodeWithText("Blocked").performClick()
        rule.waitForIdle()
        // The result stays null, so the click never reached the caller's onSelect.
        assertEquals(null, chosen)
    }

    @Test
    fun manualDropdownSidePlacementsSitBesideThePoint() {
        // Builds the provider for one placement and returns the x of a 120x80 popup in a 1000x1000
        // window, with an empty anchor rect.
        fun x(placement: NativeDropdownPlacement) = NativeDropdownManualPositionProvider(placement, 200, 200, 6, 8)
            .calculatePosition(IntRect.Zero, IntSize(1000, 1000), LayoutDirection.Ltr, IntSize(120, 80)).x
        // Right placement puts the popup's left edge at 200.
        assertEquals(200, x(NativeDropdownPlacement.Right))
        // Left gives 80 = 200 − 120, so the popup's width is subtracted and its right edge meets
        // 200; the other arguments don't move x in either case.
        assertEquals(80, x(NativeDropdownPlacement.Left))
    }

    @Test
    fun popconfirmActionsReachTheCaller() {
        val calls = mutableListOf<String>()
        rule.setContent {
            NativeTheme(darkTheme = false) {
                Column(Modifier.padding(top = 150.dp)) {
                    NativePopconfirm(
                        text = "Sure?",
                        positiveText = "Yes",
                        negativeText = "No",
                        onPositiveClick = { calls += "positive" },
                        // An explicit false keeps the panel open.
                        onNegativeClick = { calls += "negative"; false },
                    ) { Text("Delete") }
                }
            }
        }
        rule.onNodeWithText("Delete").performClick()
        rule.waitForIdle()
        // The No callback returns false, so it is recorded and the panel stays up, which the next
        // check confirms.
        rule.onNodeWithText("No").performClick()
        rule.waitForIdle()
        rule.onNodeWithText("Sure?").assertExists()
        // The Yes callback returns nothing, so after it runs the panel closes.
        rule.onNodeWithText("Yes").performClick()
        rule.waitForIdle()
        // The calls come in the order of the clicks, one per click.
        assertEquals(listOf("negative", "positive"), calls)
        rule.onNodeWithText("Sure?").assertDoesNotExist()
    }

    @Test
    fun discreteHostShowsMessagesOfItsApi() {
        // Assigned during composition and then used from runOnIdle, so it has to be lateinit.
        lateinit var api: NativeDiscreteApi
        rule.setContent {
            NativeTheme(darkTheme = false) {
                // Only the Message type is requested, and only api.message is used below.
                api = rememberNativeDiscreteApi(setOf(NativeDiscreteApiType.Message))
                NativeDiscreteHost(api = api) { Text("Page") }
            }
        }
        rule.onNodeWithText("Saved").assertDoesNotExist()
        // Runs on the UI thread after composition has settled; the message shows in the host after
        // the next idle.
        rule.runOnIdle { api.message.create("Saved") }
        rule.waitForIdle()
        rule.onNodeWithText("Saved").assertExists()
    }

    @Test
    fun popselectChoiceReachesCaller() {
        var chosen: String? = null
        rule.setContent {
            NativeTheme(darkTheme = false) {
                NativePopselect(
                    options = listOf(NativeSelectOption("Apple", "a"), NativeSelectOption("Banana", "b")),
                    value = null,
                    onValueChange = { chosen = it },
                    trigger = NativePopoverTrigger.Click,
                    placement = NativePopoverPlacement.BottomStart,
                ) { Text("Pick") }
            }
        }
        rule.onNodeWithText("Pick").performClick()
        rule.waitForIdle()
        rule.onNodeWithText("Banana").performClick()
        rule.waitForIdle()
        // The second argument of NativeSelectOption ("b") is reported, and in single mode the list
        // closes after a pick.
        assertEquals("b", chosen)
        rule.onNodeWithText("Banana").assertDoesNotExist()
    }

    @Test
    fun typedPopselectReportsSeveralValues() {
        var chosen: List<Int> = emptyList()
        rule.setContent {
            NativeTheme(darkTheme = false) {
                // The selection is held in state so the popselect sees each update; it starts as
                // [1].
                var values by remember { mutableStateOf(listOf(1)) }
                NativeTypedPopselect(
                    options = listOf(NativeTypedSelectOption("One", 1), NativeTypedSelectOption("Two", 2)),
                    value = null,
                    onValueChange = null,
                    values = values,
                    onValuesChange = { values = it; chosen = it },
                    multiple = true,
                    trigger = NativePopoverTrigger.Click,
                    placement = NativePopoverPlacement.BottomStart,
                ) { Text("Numbers") }
            }
        }
        rule.onNodeWithText("Numbers").performClick()
        rule.waitForIdle()
        rule.onNodeWithText("Two").performClick()
        rule.waitForIdle()
        // Two is added after the existing 1, giving [1, 2].
        assertEquals(listOf(1, 2), chosen)
        // Multiple mode keeps the list open for further picks.
        rule.onNodeWithText("One").performClick()
        rule.waitForIdle()
        // Clicking One again toggles it off, leaving [2].
        assertEquals(listOf(2), chosen)
    }

    @Test
    fun menuReportsValueAndExpandedKeys() {
        var chosen: Any? = null
        var expanded: List<Any?> = emptyList()
        rule.setContent {
            NativeTheme(darkTheme = false) {
                NativeMenu(
                    options = listOf(
                        NativeMenuOption(key = "home", label = "Home"),
                        NativeMenuOption(
                            key = "books",
                            label = "Books",
                            children = listOf(NativeMenuOption(key = "novel", label = "Novel")),
                        ),
                    ),
                    onUpdateValue = { key, _ -> chosen = key },
                    onUpdateExpandedKeys = { expanded = it },
                )
            }
        }
        // Clicking a parent that has children expands it instead of selecting it, so expanded
        // becomes ["books"].
        rule.onNodeWithText("Books").performClick()
        rule.waitForIdle()
        assertEquals(listOf<Any?>("books"), expanded)
        // Novel can only be found because Books has been expanded.
        rule.onNodeWithText("Novel").performClick()
        rule.waitForIdle()
        assertEquals("novel", chosen)
    }

    @Test
    fun horizontalMenuReportsChosenValue() {
        var chosen: Any? = null
        rule.setContent {
            NativeTheme(darkTheme = false) {
                NativeMenu(
                    options = listOf(
                        NativeMenuOption(key = "home", label = "Home"),
                        NativeMenuOption(key = "about", label = "About"),
                    ),
                    mode = NativeMenuMode.Horizontal,
                    onUpdateValue = { key, _ -> chosen = key },
                )
            }
        }
        // In horizontal mode a single click on a top-level item reports its key.
        rule.onNodeWithText("About").performClick()
        rule.waitForIdle()
        assertEquals("about", chosen)
    }

    @Test
    fun horizontalMenuDrawsCustomIconAndExtra() {
        rule.setContent {
            NativeTheme(darkTheme = false) {
                NativeMenu(
                    options = listOf(NativeMenuOption(key = "home", label = "Home")),
                    mode = NativeMenuMode.Horizontal,
                    renderIcon = { Text("icon-${it.key}") },
                    renderExtra = { Text("extra-${it.key}") },
                )
            }
        }
        rule.onNodeWithText("icon-home").assertExists()
        rule.onNodeWithText("extra-home").assertExists()
    }

    @Test
    fun dropdownOpensWithMinWidthAboveDefaultCap() {
        rule.setContent {
            NativeTheme(darkTheme = false) {
                // Computes 80% of the window container width in dp; the minimum width below is
                // 20dp wider than that.
                val capDp = with(LocalDensity.current) { (LocalWindowInfo.current.containerSize.width * .8f).toDp() }
                NativeDropdown(
                    options = listOf(NativeDropdownOption(key = "a", label = "Apple")),
                    trigger = NativeDropdownTrigger.Click,
                    minMenuWidth = capDp + 20.dp,
                ) { Text("Menu") }
            }
        }
        // The menu must still open and show its option even though its minimum width is wider than
        // that 80% width.
        rule.onNodeWithText("Menu").performClick()
        rule.waitForIdle()
        rule.onNodeWithText("Apple").assertExists()
    }

    @Test
    fun clickTriggerActivatesOnEnterWhenItselfFocused() {
        var activations = 0
        rule.setContent {
            // Only the click-trigger modifier is used, with no theme; the tag lets the test find
            // the box.
            Box(Modifier.size(40.dp).then(rememberNativeClickTriggerModifier(enabled = true) { activations++ }).testTag("trigger"))
        }
        // Focus is requested first so that the Enter press goes to this node.
        rule.onNodeWithTag("trigger").requestFocus()
        rule.onNodeWithTag("trigger").performKeyInput { pressKey(Key.Enter) }
        rule.waitForIdle()
        // One Enter press must activate exactly once; a second activation on the same press would
        // make this 2.
        assertEquals(1, activations)
    }
}
