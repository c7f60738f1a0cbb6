/*
 * Exercises the choice-input components through the Compose test rule: checkboxes and checkbox
 * groups, radio groups and radio buttons, the switch, slider and rate, the tree and tree select,
 * and the colour picker. Each test sets fresh content under the light NativeTheme. It then drives
 * that content with clicks, key presses, touch, mouse or text input. Results are checked on
 * semantics nodes, or on values the component callbacks write into locals. treeData is shared by
 * the tree and tree-select tests. typeColor opens a one-mode colour picker, commits typed cells
 * and returns the last reported string.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsNotSelected
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.click
import androidx.compose.ui.test.isFocusable
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performMouseInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.swipeRight
import androidx.compose.ui.test.requestFocus
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CompletableDeferred
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import xyz.valmevex.compose.nativeui.theme.NativeTheme

/**
 * The key, mouse and focus test helpers used below need this opt-in.
 */
@OptIn(ExperimentalTestApi::class)
class ChoiceInputTest {
    @get:Rule
    val rule = createComposeRule()

    /**
     * Matches the tri-state toggle semantics, so one helper can check On, Off and Indeterminate.
     */
    private fun toggleState(state: ToggleableState) = SemanticsMatcher.expectValue(SemanticsProperties.ToggleableState, state)

    @Test
    fun checkboxTogglesShowsIndeterminateAndIgnoresClicksWhenDisabled() {
        // The "Plain" box is uncontrolled and flips on each click, so two clicks record true and
        // then false.
        val changes = mutableListOf<Boolean>()
        var disabledClicks = 0
        rule.setContent {
            NativeTheme(darkTheme = false) {
                Column {
                    NativeCheckbox(label = "Plain", onCheckedChange = { changes += it })
                    NativeCheckbox(label = "Some", indeterminate = true)
                    // The counter stays at zero only if the disabled box never calls its callback.
                    NativeCheckbox(label = "Off", disabled = true, onCheckedChange = { disabledClicks++ })
                }
            }
        }
        rule.onNodeWithText("Plain").performClick()
        rule.onNodeWithText("Plain").assert(toggleState(ToggleableState.On))
        rule.onNodeWithText("Plain").performClick()
        rule.onNodeWithText("Plain").assert(toggleState(ToggleableState.Off))
        assertEquals(listOf(true, false), changes)
        rule.onNodeWithText("Some").assert(toggleState(ToggleableState.Indeterminate))
        // performClick still sends the click to a disabled node, so the check that follows proves
        // the component ignores it.
        rule.onNodeWithText("Off").assertIsNotEnabled().performClick()
        assertEquals(0, disabledClicks)
    }

    @Test
    fun checkboxGroupCollectsValuesInOrderAndLocksBoxesAtItsMaximum() {
        // values always holds the group's latest full list, in click order rather than declaration
        // order. Clicking B then A gives [b, a].
        var values: List<Any?> = emptyList()
        val metas = mutableListOf<NativeCheckboxGroupMeta>()
        rule.setContent {
            NativeTheme(darkTheme = false) {
                // With max = 2, two checked boxes reach the limit.
                NativeCheckboxGroup(max = 2, onUpdateValue = { next, meta -> values = next; metas += meta }) {
                    Column {
                        NativeCheckbox(value = "a", label = "A")
                        NativeCheckbox(value = "b", label = "B")
                        NativeCheckbox(value = "c", label = "C")
                    }
                }
            }
        }
        rule.onNodeWithText("B").performClick()
        rule.onNodeWithText("A").performClick()
        assertEquals(listOf("b", "a"), values)
        // At the maximum the unchecked box is locked, the checked ones can still be unchecked.
        rule.onNodeWithText("C").assertIsNotEnabled()
        rule.onNodeWithText("B").assertIsEnabled().performClick()
        assertEquals(listOf("a"), values)
        // The meta names the action and the one value that changed.
        assertEquals(NativeCheckboxGroupMeta(NativeCheckboxGroupActionType.Uncheck, "b"), metas.last())
        // Dropping back below the maximum unlocks C again.
        rule.onNodeWithText("C").assertIsEnabled()
    }

    @Test
    fun checkboxGroupMinimumLocksTheLastCheckedBox() {
        rule.setContent {
            NativeTheme(darkTheme = false) {
                // min = 1 with [a] preset means A is the only checked box and cannot be unchecked.
                // Checking B lifts that lock.
                NativeCheckboxGroup(defaultValue = listOf("a"), min = 1) {
                    Column {
                        NativeCheckbox(value = "a", label = "A")
                        NativeCheckbox(value = "b", label = "B")
                    }
                }
            }
        }
        rule.onNodeWithText("A").assertIsNotEnabled()
        rule.onNodeWithText("B").performClick()
        rule.onNodeWithText("A").assertIsEnabled()
    }

    @Test
    fun radioGroupHoldsOneValueAndArrowKeysMoveTheSelection() {
        var value: Any? = null
        rule.setContent {
            NativeTheme(darkTheme = false) {
                // defaultValue makes the group uncontrolled, so value records only the changes it
                // reports.
                NativeRadioGroup(defaultValue = "a", onUpdateValue = { value = it }) {
                    Column {
                        NativeRadio(value = "a", label = "A")
                        NativeRadio(value = "b", label = "B", disabled = true)
                        NativeRadio(value = "c", label = "C")
                    }
                }
            }
        }
        rule.onNodeWithText("A").assertIsSelected()
        rule.onNodeWithText("C").performClick()
        assertEquals("c", value)
        rule.onNodeWithText("C").assertIsSelected()
        rule.onNodeWithText("A").assertIsNotSelected()
        // Right from the last item wraps to the first; Left from the first skips the disabled B.
        rule.onNodeWithText("C").requestFocus().performKeyInput { pressKey(Key.DirectionRight) }
        // The arrow key both moves the selection and reports it through onUpdateValue.
        assertEquals("a", value)
        rule.onNodeWithText("A").assertIsSelected()
        rule.onNodeWithText("A").performKeyInput { pressKey(Key.DirectionLeft) }
        assertEquals("c", value)
    }

    @Test
    fun radioButtonsInAGroupSelectOneValue() {
        // Snapshot state, so writing it from the callback recomposes the controlled group with the
        // new selection. A plain var would leave the group on "x".
        var value: Any? by mutableStateOf("x")
        rule.setContent {
            NativeTheme(darkTheme = false) {
                // value makes the group controlled, so the selection shown comes from the test's
                // state.
                NativeRadioGroup(value = value, onUpdateValue = { value = it }) {
                    Column {
                        NativeRadioButton(value = "x", label = "X")
                        NativeRadioButton(value = "y", label = "Y")
                    }
                }
            }
        }
        rule.onNodeWithText("Y").performClick()
        assertEquals("y", value)
        rule.onNodeWithText("Y").assertIsSelected()
        rule.onNodeWithText("X").assertIsNotSelected()
    }

    @Test
    fun radioButtonTrackDrawsTheFirstButtonsInnerCornersSquare() {
        rule.setContent {
            NativeTheme(darkTheme = false) {
                NativeRadioGroup(defaultValue = "x") {
                    Row {
                        NativeRadioButton(value = "x", label = "X", modifier = Modifier.testTag("first"))
                        NativeRadioButton(value = "y", label = "Y")
                    }
                }
            }
        }
        // The top border runs straight into the square top-end corner.
        val pixels = rule.onNodeWithTag("first").captureToImage().toPixelMap()
        // Row 0, three pixels in from the right edge, lies inside the top-end corner. A rounded
        // corner would leave background there, unlike the border colour at the middle of the top
        // edge.
        assertEquals(pixels[pixels.width / 2, 0], pixels[pixels.width - 3, 0])
    }

    @Test
    fun switchTurnsOnAndOffButNotWhileLoadingOrDisabled() {
        val updates = mutableListOf<Any?>()
        // Snapshot state lets the test switch between loading and disabled between clicks without
        // setting the content again.
        var loading by mutableStateOf(false)
        var disabled by mutableStateOf(false)
        rule.setContent {
            NativeTheme(darkTheme = false) {
                NativeSwitch(
                    modifier = Modifier.testTag("switch"),
                    loading = loading,
                    disabled = disabled,
                    checkedValue = "on",
                    uncheckedValue = "off",
                    onUpdateValue = { updates += it },
                )
            }
        }
        // The switch reports checkedValue and uncheckedValue rather than booleans, so two clicks
        // give "on" then "off".
        rule.onNodeWithTag("switch").performClick()
        rule.onNodeWithTag("switch").performClick()
        assertEquals(listOf<Any?>("on", "off"), updates)
        loading = true
        rule.onNodeWithTag("switch").performClick()
        loading = false
        disabled = true
        rule.onNodeWithTag("switch").performClick()
        // Neither the click while loading nor the click while disabled added an update.
        assertEquals(2, updates.size)
    }

    @Test
    fun sliderMovesByStepWithArrowKeysAndKeepsARangeInsideItsBounds() {
        var single: NativeSliderValue? = null
        var range: NativeSliderValue? = null
        rule.setContent {
            NativeTheme(darkTheme = false) {
                Column {
                    NativeSlider(
                        modifier = Modifier.width(200.dp).testTag("single"),
                        defaultValue = NativeSliderSingleValue(40f),
                        step = NativeSliderStep.Fixed(10f),
                        onUpdateValue = { single = it },
                    )
                    NativeSlider(
                        modifier = Modifier.width(200.dp).testTag("range"),
                        range = true,
                        defaultValue = NativeSliderRangeValue(20f, 90f),
                        step = NativeSliderStep.Fixed(10f),
                        onUpdateValue = { range = it },
                    )
                }
            }
        }
        // Among focusable nodes, index 0 is the single slider's handle and index 2 is the range
        // slider's upper handle. One Right press steps 40 + 10 = 50.
        rule.onAllNodes(isFocusable())[0].requestFocus().performKeyInput { pressKey(Key.DirectionRight) }
        assertEquals(NativeSliderSingleValue(50f), single)
        // Two Left presses step 50 − 10 − 10 = 30.
        rule.onAllNodes(isFocusable())[0].performKeyInput { pressKey(Key.DirectionLeft); pressKey(Key.DirectionLeft) }
        assertEquals(NativeSliderSingleValue(30f), single)
        // The upper handle of the range stops at max.
        rule.onAllNodes(isFocusable())[2].requestFocus().performKeyInput { pressKey(Key.DirectionRight); pressKey(Key.DirectionRight) }
        // From 90, the first Right press reaches 100. The second would reach 110 and is clamped at
        // 100, while the lower handle stays at 20.
        assertEquals(NativeSliderRangeValue(20f, 100f), range)
    }

    @Test
    fun rateTakesClickedStarsHalvesAndClearsOnASecondClick() {
        // Both rates append here, so the list shows their updates in order across the two
        // components.
        val values = mutableListOf<Float?>()
        var cleared = 0
        rule.setContent {
            NativeTheme(darkTheme = false) {
                Column {
                    NativeRate(
                        modifier = Modifier.testTag("whole"),
                        size = NativeRateSize.Custom(20.dp),
                        clearable = true,
                        onClear = { cleared++ },
                        onUpdateValue = { values += it },
                    )
                    NativeRate(
                        modifier = Modifier.testTag("half"),
                        size = NativeRateSize.Custom(20.dp),
                        allowHalf = true,
                        onUpdateValue = { values += it },
                    )
                }
            }
        }
        // Items are 20dp wide with 6dp between them.
        rule.onNodeWithTag("whole").performTouchInput { click(Offset((2 * 26 + 10).dp.toPx(), centerY)) }
        // One item plus its gap spans 26dp, so x = 2*26+10 = 62dp falls 10dp into the third star
        // and gives 3. Clicking the same value again on a clearable rate reports null and calls
        // onClear once.
        rule.onNodeWithTag("whole").performTouchInput { click(Offset((2 * 26 + 10).dp.toPx(), centerY)) }
        // x = 30dp is 4dp into the second star, its left half, so allowHalf gives 1.5.
        rule.onNodeWithTag("half").performTouchInput { click(Offset((1 * 26 + 4).dp.toPx(), centerY)) }
        // x = 42dp is 16dp into the second star, its right half, so the value becomes 2.
        rule.onNodeWithTag("half").performTouchInput { click(Offset((1 * 26 + 16).dp.toPx(), centerY)) }
        assertEquals(listOf(3f, null, 1.5f, 2f), values)
        assertEquals(1, cleared)
    }

    @Test
    fun rateArrowKeysStepByHalvesWhenAllowed() {
        var value: Float? = null
        rule.setContent {
            NativeTheme(darkTheme = false) {
                // Keyboard steps do not depend on item geometry, so the default size is enough
                // here.
                NativeRate(modifier = Modifier.testTag("rate"), allowHalf = true, defaultValue = 2f, onUpdateValue = { value = it })
            }
        }
        // With allowHalf each Right press adds 0.5, so 2 becomes 2.5.
        rule.onNodeWithTag("rate").requestFocus().performKeyInput { pressKey(Key.DirectionRight) }
        assertEquals(2.5f, value)
        // MoveEnd jumps straight to the highest value, 5 here.
        rule.onNodeWithTag("rate").performKeyInput { pressKey(Key.MoveEnd) }
        assertEquals(5f, value)
    }

    /**
     * Alpha has two leaf children and Beta is a leaf. It is kept as a field so every tree test
     * starts from the same shape.
     */
    private val treeData = listOf(
        NativeTreeOption(key = "a", label = "Alpha", children = listOf(
            NativeTreeOption(key = "a1", label = "Alpha one"),
            NativeTreeOption(key = "a2", label = "Alpha two"),
        )),
        NativeTreeOption(key = "b", label = "Beta"),
    )

    @Test
    fun treeExpandsAndSelectsOnClick() {
        var selected: List<Any> = emptyList()
        var expanded: List<Any> = emptyList()
        rule.setContent {
            NativeTheme(darkTheme = false) {
                NativeTree(
                    data = treeData,
                    expandOnClick = true,
                    onUpdateSelectedKeys = { keys, _, _ -> selected = keys },
                    onUpdateExpandedKeys = { keys, _, _ -> expanded = keys },
                )
            }
        }
        rule.onNodeWithText("Alpha one").assertDoesNotExist()
        // With expandOnClick, one click on Alpha both selects and expands it, which brings its
        // children into the tree.
        rule.onNodeWithText("Alpha").performClick()
        assertEquals(listOf<Any>("a"), selected)
        assertEquals(listOf<Any>("a"), expanded)
        rule.onNodeWithText("Alpha one").assertExists()
        rule.onNodeWithText("Beta").performClick()
        // Selection holds one key, so Beta replaces Alpha.
        assertEquals(listOf<Any>("b"), selected)
    }

    @Test
    fun treeCascadesChecksDownAndMarksTheParentHalfChecked() {
        var checked: List<Any> = emptyList()
        var indeterminate: List<Any> = emptyList()
        rule.setContent {
            NativeTheme(darkTheme = false) {
                // defaultExpandAll renders the children from the start, so "Alpha two" can be
                // clicked without expanding first.
                NativeTree(
                    data = treeData,
                    checkable = true,
                    cascade = true,
                    checkOnClick = true,
                    selectable = false,
                    defaultExpandAll = true,
                    onUpdateCheckedKeys = { keys, _, _ -> checked = keys },
                    onUpdateIndeterminateKeys = { keys, _ -> indeterminate = keys },
                )
            }
        }
        rule.onNodeWithText("Alpha").performClick()
        // Cascade checks the parent and both children. The test compares sets because it does not
        // depend on key order.
        assertEquals(setOf<Any>("a", "a1", "a2"), checked.toSet())
        rule.onNodeWithText("Alpha two").performClick()
        // Unchecking a2 removes it and its parent from the checked keys. Only a1 stays checked.
        assertEquals(setOf<Any>("a1"), checked.toSet())
        // With one child still checked, the parent is reported as indeterminate.
        assertEquals(listOf<Any>("a"), indeterminate)
    }

    @Test
    fun treeCheckStrategyParentReportsOnlyTheTopmostCheckedNode() {
        var checked: List<Any> = emptyList()
        rule.setContent {
            NativeTheme(darkTheme = false) {
                NativeTree(
                    data = treeData,
                    checkable = true,
                    cascade = true,
                    checkOnClick = true,
                    selectable = false,
                    checkStrategy = NativeTreeCheckStrategy.Parent,
                    onUpdateCheckedKeys = { keys, _, _ -> checked = keys },
                )
            }
        }
        rule.onNodeWithText("Alpha").performClick()
        // Under the Parent strategy a fully checked branch is reported by its top key alone, with
        // no children listed.
        assertEquals(listOf<Any>("a"), checked)
    }

    @Test
    fun treeFilterShowsMatchesWithTheirAncestorsOnly() {
        rule.setContent {
            NativeTheme(darkTheme = false) {
                // "two" matches only "Alpha two". With showIrrelevantNodes false, the only other
                // row shown is its ancestor Alpha.
                NativeTree(data = treeData, pattern = "two", showIrrelevantNodes = false)
            }
        }
        rule.onNodeWithText("Alpha two").assertExists()
        rule.onNodeWithText("Alpha").assertExists()
        rule.onNodeWithText("Alpha one").assertDoesNotExist()
        rule.onNodeWithText("Beta").assertDoesNotExist()
    }

    // Opens a picker in one mode and types into its value cells (index order: HEX, or R/G/B/A,
    // H/S/L/A, H/S/V/A), committing each with Done.
    private fun typeColor(mode: NativeColorPickerMode, showAlpha: Boolean, start: String, vararg cells: Pair<Int, String>): String? {
        // Stays null unless the picker reports a value, so a null return means nothing was
        // committed.
        var value: String? = null
        rule.setContent {
            NativeTheme(darkTheme = false) {
                NativeColorPicker(
                    defaultValue = start,
                    show = true,
                    modes = listOf(mode),
                    showAlpha = showAlpha,
                    onUpdateValue = { value = it },
                )
            }
        }
        for ((index, text) in cells) {
            // Cells are indexed among all nodes with a set-text action, so the index picks a field
            // in the mode's channel order.
            val cell = rule.onAllNodes(hasSetTextAction())[index]
            cell.performTextReplacement(text)
            // The IME action commits the typed text, and only then does onUpdateValue fire.
            cell.performImeAction()
        }
        return value
    }

    @Test
    fun colorPickerTakesATypedHexValue() {
        // Lowercase input comes back uppercased with its hash.
        assertEquals("#FF8000", typeColor(NativeColorPickerMode.Hex, false, "#000000", 0 to "#ff8000"))
    }

    @Test
    fun colorPickerTakesTypedRgbChannelsAndAlpha() {
        // R goes into cell 0 and alpha into cell 3. Typing 50 for alpha gives 0.5, so the alpha
        // cell takes a percentage here.
        val value = typeColor(NativeColorPickerMode.Rgb, true, "rgba(0, 0, 0, 1)", 0 to "255", 3 to "50")
        // The expected string comes from formatColor, so the test does not hard-code the rgba text
        // format.
        assertEquals(formatColor(NativeRgba(255, 0, 0, 0.5f), NativeColorPickerMode.Rgb, true), value)
    }

    @Test
    fun colorPickerTakesTypedHslAndHsvChannels() {
        val hsl = typeColor(NativeColorPickerMode.Hsl, false, "hsl(0, 100%, 50%)", 0 to "120")
        // Hue 120 at full saturation and 50% lightness is pure green. Comparing parsed rgba avoids
        // depending on the hsl string format.
        assertEquals(NativeRgba(0, 255, 0, 1f), parseColor(hsl).rgba)
    }

    @Test
    fun colorPickerTakesTypedHsvChannels() {
        val hsv = typeColor(NativeColorPickerMode.Hsv, false, "hsv(0, 100%, 100%)", 0 to "240")
        // Hue 240 at full saturation and value is pure blue.
        assertEquals(NativeRgba(0, 0, 255, 1f), parseColor(hsv).rgba)
    }

    @Test
    fun colorPickerUndoesAndRedoesTypedValues() {
        var value: String? = null
        rule.setContent {
            NativeTheme(darkTheme = false) {
                NativeColorPicker(
                    defaultValue = "#000000",
                    show = true,
                    modes = listOf(NativeColorPickerMode.Hex),
                    showAlpha = false,
                    internalActions = listOf(NativeColorPickerInternalAction.Undo, NativeColorPickerInternalAction.Redo),
                    onUpdateValue = { value = it },
                )
            }
        }
        // Either label language matches, so the test holds under either locale.
        val undo = hasText("Undo") or hasText("撤销")
        val redo = hasText("Redo") or hasText("重做")
        // Two commits leave a history of the default, #111111 and #222222.
        for (text in listOf("#111111", "#222222")) {
            val cell = rule.onAllNodes(hasSetTextAction())[0]
            cell.performTextReplacement(text)
            cell.performImeAction()
        }
        assertEquals("#222222", value)
        // Each undo steps back one entry, reaching the default after two. Redo then reapplies
        // #111111.
        rule.onNode(undo).performClick()
        assertEquals("#111111", value)
        rule.onNode(undo).performClick()
        assertEquals("#000000", value)
        rule.onNode(redo).performClick()
        assertEquals("#111111", value)
    }

    @Test
    fun treeSelectChoosesAValueInItsPopup() {
        var value: Any? by mutableStateOf(null)
        rule.setContent {
            NativeTheme(darkTheme = false) {
                NativeTreeSelect(
                    options = treeData,
                    value = value,
                    onValueChange = { value = it },
                    modifier = Modifier.width(240.dp).testTag("treeSelect"),
                    defaultExpandAll = true,
                )
            }
        }
        // Before the trigger is clicked the popup is closed, so no option rows exist.
        rule.onNodeWithText("Alpha one").assertDoesNotExist()
        rule.onNodeWithTag("treeSelect").performClick()
        // defaultExpandAll shows the leaf in the popup, and choosing it reports its key, not its
        // label.
        rule.onNodeWithText("Alpha one").performClick()
        assertEquals("a1", value)
        // The popup closes after a single choice and the trigger shows the chosen label.
        rule.onAllNodesWithText("Alpha two").assertCountEquals(0)
        rule.onNodeWithText("Alpha one").assertExists()
    }

    @Test
    fun treeSelectCollectsSeveralValuesWhenMultiple() {
        var values: List<Any?> by mutableStateOf(emptyList())
        rule.setContent {
            NativeTheme(darkTheme = false) {
                NativeTreeSelect(
                    options = treeData,
                    value = null,
                    onValueChange = {},
                    values = values,
                    onValuesChange = { values = it },
                    multiple = true,
                    modifier = Modifier.width(240.dp).testTag("treeSelect"),
                    defaultExpandAll = true,
                )
            }
        }
        // In multiple mode the popup stays open after each pick, so both clicks land. The values
        // are reported in click order.
        rule.onNodeWithTag("treeSelect").performClick()
        rule.onNodeWithText("Alpha one").performClick()
        rule.onNodeWithText("Beta").performClick()
        assertEquals(listOf<Any?>("a1", "b"), values)
    }

    @Test
    fun treeKeepsANodeOpenedWhileAnotherLoads() {
        // onLoad suspends on this deferred, so Gamma's load stays pending while Alpha is expanded.
        val loaded = CompletableDeferred<Boolean>()
        var expanded: List<Any> = emptyList()
        rule.setContent {
            NativeTheme(darkTheme = false) {
                NativeTree(
                    data = treeData + NativeTreeOption(key = "c", label = "Gamma", isLeaf = false),
                    expandOnClick = true,
                    onLoad = { loaded.await() },
                    onUpdateExpandedKeys = { keys, _, _ -> expanded = keys },
                )
            }
        }
        rule.onNodeWithText("Gamma").performClick()
        rule.onNodeWithText("Alpha").performClick()
        // Finishing the load must not drop Alpha, which was expanded while Gamma was still
        // loading. Both keys end up expanded.
        rule.runOnIdle { loaded.complete(true) }
        rule.waitForIdle()
        assertEquals(setOf<Any>("a", "c"), expanded.toSet())
    }

    @Test
    fun treeSelectMultipleFilterInputStartsUnderItsPlaceholder() {
        rule.setContent {
            NativeTheme(darkTheme = false) {
                NativeTreeSelect(
                    options = treeData,
                    value = null,
                    onValueChange = {},
                    values = emptyList(),
                    multiple = true,
                    filterable = true,
                    placeholder = "Pick",
                    modifier = Modifier.width(240.dp).testTag("treeSelect"),
                )
            }
        }
        rule.onNodeWithTag("treeSelect").performClick()
        // The filter input is the popup's only set-text node.
        val input = rule.onNode(hasSetTextAction()).getBoundsInRoot()
        // A width over 100dp means the input was not collapsed to fit its empty text.
        assertTrue(input.right - input.left > 100.dp)
        // The placeholder text is found in the unmerged tree, and its left edge must match the
        // input's left edge.
        assertEquals(input.left, rule.onNodeWithText("Pick", useUnmergedTree = true).getBoundsInRoot().left)
    }

    @Test
    fun colorPickerTakesHexDigitsTypedWithoutAHash() {
        // Six hex digits without a hash are still accepted and come back with one.
        assertEquals("#123456", typeColor(NativeColorPickerMode.Hex, false, "#000000", 0 to "123456"))
    }

    @Test
    fun colorPickerUndoesAfterRetypingAnUndoneValue() {
        var value: String? = null
        rule.setContent {
            NativeTheme(darkTheme = false) {
                NativeColorPicker(
                    defaultValue = "#000000",
                    show = true,
                    modes = listOf(NativeColorPickerMode.Hex),
                    showAlpha = false,
                    internalActions = listOf(NativeColorPickerInternalAction.Undo, NativeColorPickerInternalAction.Redo),
                    onUpdateValue = { value = it },
                )
            }
        }
        val undo = hasText("Undo") or hasText("撤销")
        val cell = rule.onAllNodes(hasSetTextAction())[0]
        // Commit #111111, then undo back to #000000.
        cell.performTextReplacement("#111111")
        cell.performImeAction()
        rule.onNode(undo).performClick()
        // Retyping the value that was just undone counts as a new commit, so the second undo again
        // reaches the default.
        cell.performTextReplacement("#111111")
        cell.performImeAction()
        rule.onNode(undo).performClick()
        assertEquals("#000000", value)
    }

    @Test
    fun colorPickerHueAndPaletteKeepEachOthersChanges() {
        var value: String? = null
        rule.setContent {
            NativeTheme(darkTheme = false) {
                NativeColorPicker(defaultValue = "#FF0000", show = true, modes = listOf(NativeColorPickerMode.Hex), showAlpha = false, onUpdateValue = { value = it })
            }
        }
        // The palette and the hue track are the two 6dp-rounded areas of the panel.
        val tracks = rule.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Shape, RoundedCornerShape(6.dp)))
        // Reads the latest reported string as HSV. The !! expects every reported value to parse to
        // rgba.
        fun hsv() = rgbaToHsva(parseColor(value).rgba!!)
        // A hue-track click, then a palette-center click, sets both controls away from the
        // starting red.
        tracks[1].performTouchInput { click(center) }
        tracks[0].performTouchInput { click(center) }
        // Two pixels from the hue track's left edge moves the hue, and s must keep the palette's
        // value of about 50.
        tracks[1].performTouchInput { click(Offset(2f, centerY)) }
        assertEquals(50f, hsv().s, 5f)
        tracks[0].performTouchInput { click(center) }
        // Clicking the palette again must keep the hue just set near the left edge, so h stays
        // within 3 of 3.
        assertEquals(3f, hsv().h, 3f)
    }

    @Test
    fun colorPickerAlphaKeepsTheColourSetOnThePalette() {
        var value: String? = null
        rule.setContent {
            NativeTheme(darkTheme = false) {
                NativeColorPicker(defaultValue = "#FF0000", show = true, modes = listOf(NativeColorPickerMode.Hex), showAlpha = true, onUpdateValue = { value = it })
            }
        }
        // Palette, hue track and alpha track.
        val tracks = rule.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Shape, RoundedCornerShape(6.dp)))
        // Index 2 is the alpha track. Setting alpha first and then the palette means the later
        // alpha click must build on the palette's colour.
        tracks[2].performTouchInput { click(center) }
        tracks[0].performTouchInput { click(center) }
        tracks[2].performTouchInput { click(Offset(width * 0.25f, centerY)) }
        // A quarter of the way along the alpha track must leave s near 50 from the palette.
        // Falling back to the starting red would report 100.
        assertEquals(50f, rgbaToHsva(parseColor(value).rgba!!).s, 5f)
    }

    @Test
    fun colorPickerKeepsTheChosenHueWhenSaturationIsTypedForAGrey() {
        var value: String? = null
        rule.setContent {
            NativeTheme(darkTheme = false) {
                // A grey has zero saturation, so its rgba carries no hue and the picker must
                // remember the hue separately.
                NativeColorPicker(defaultValue = "hsv(0, 0%, 50%)", show = true, modes = listOf(NativeColorPickerMode.Hsv), showAlpha = false, onUpdateValue = { value = it })
            }
        }
        // Picks a cyan hue for the grey, then types S.
        rule.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Shape, RoundedCornerShape(6.dp)))[1].performTouchInput { click(center) }
        // Cell 1 is S in H/S/V order. Typing 100 must combine with the hue picked on the track,
        // giving h within 10 of 180.
        val cell = rule.onAllNodes(hasSetTextAction())[1]
        cell.performTextReplacement("100")
        cell.performImeAction()
        assertEquals(180f, rgbaToHsva(parseColor(value).rgba!!).h, 10f)
    }

    @Test
    fun colorPickerWithoutAValueReportsNothingWhileTheHueIsDragged() {
        var value: String? = null
        rule.setContent {
            NativeTheme(darkTheme = false) {
                // value = null makes the picker controlled with no value set, so a hue drag must
                // not call onValueChange.
                NativeColorPicker(value = null, onValueChange = { value = it }, show = true, modes = listOf(NativeColorPickerMode.Hex), showAlpha = false)
            }
        }
        rule.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Shape, RoundedCornerShape(6.dp)))[1].performTouchInput { swipeRight() }
        assertEquals(null, value)
    }

    @Test
    fun switchReportsToTheLatestCallback() {
        // round is snapshot state, so changing it recomposes the content and passes a new lambda
        // that captures current = 1.
        var round by mutableStateOf(0)
        val updates = mutableListOf<String>()
        rule.setContent {
            NativeTheme(darkTheme = false) {
                val current = round
                NativeSwitch(modifier = Modifier.testTag("switch"), onUpdateValue = { updates += "$current:$it" })
            }
        }
        // Hovering first means pointer handling is already set up before the callback changes, and
        // the later click must still reach the new lambda.
        rule.onNodeWithTag("switch").performMouseInput { moveTo(center) }
        round = 1
        rule.onNodeWithTag("switch").performMouseInput { click(center) }
        // Only one update, tagged with round 1 and turning the default off switch on.
        assertEquals(listOf("1:true"), updates)
    }
}
