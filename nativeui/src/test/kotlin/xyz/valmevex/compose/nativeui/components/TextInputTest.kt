/*
 * Drives the nativeui text-input composables through the Compose test rule. Each test renders one
 * component inside a light NativeTheme through show, finds its editors by the EditableText
 * semantics key, then types, clicks or presses keys on them. Results handed back through callbacks
 * land in local vars, and the asserts on them run inside runOnIdle so recomposition and pending
 * effects settle first. shownText reads what the first editor actually lays out, which is how a
 * masked password is told apart from its plain value.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsFocused
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.assertAll
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.requestFocus
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import xyz.valmevex.compose.nativeui.core.NativeFieldSlots
import xyz.valmevex.compose.nativeui.theme.NativeTheme

/**
 * Each test sets its content once, through show, and reads results only from its own local vars.
 */
class TextInputTest {
    @get:Rule
    val rule = createComposeRule()

    /**
     * Every test's content is wrapped in the light NativeTheme, so components resolve their theme
     * values the same way in each test.
     */
    private fun show(content: @Composable () -> Unit) = rule.setContent { NativeTheme(darkTheme = false) { content() } }

    /**
     * Matches only nodes that expose editable text, so icons and labels drawn with Text are never
     * picked up as editors.
     */
    private val editable = SemanticsMatcher.keyIsDefined(SemanticsProperties.EditableText)

    /** The text the first editor lays out, after any visual transformation. */
    private fun shownText(): String {
        // GetTextLayoutResult fills this list with the editor's current layout, and the first
        // entry's input text is what was drawn, mask characters included.
        val layouts = mutableListOf<TextLayoutResult>()
        // If the node has no layout action, the list stays empty and first() below throws, failing
        // the test.
        editor().fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action?.invoke(layouts)
        return layouts.first().layoutInput.text.text
    }

    /** The index-th text editor on screen. */
    private fun editor(index: Int = 0) = rule.onAllNodes(editable, useUnmergedTree = true)[index]

    /**
     * The field is controlled: its value lives in remembered state, and seen records every
     * callback, so after typing, the last value reported must be the whole word.
     */
    @Test
    fun typingReachesTheCaller() {
        var seen = ""
        show {
            var value by remember { mutableStateOf("") }
            NativeTextField(value, { value = it; seen = it })
        }
        editor().performTextInput("hello")
        rule.runOnIdle { assertEquals("hello", seen) }
    }

    @Test
    fun clearButtonEmptiesTheField() {
        // The value is state held outside show, so the test can read what onValueChange set.
        var value by mutableStateOf("abc")
        var cleared = false
        show {
            NativeTextField(
                value, { value = it },
                clearable = true, onClear = { cleared = true },
                slots = NativeFieldSlots(clearIcon = { Text("clear-x") }),
            )
        }
        // The clear icon is absent at first and can only be clicked after the editor itself has
        // been clicked.
        rule.onNodeWithText("clear-x").assertDoesNotExist()
        editor().performClick()
        rule.onNodeWithText("clear-x").performClick()
        // Clearing must both empty the value through onValueChange and call onClear.
        rule.runOnIdle { assertEquals("", value); assertTrue(cleared) }
    }

    @Test
    fun passwordShownAndHiddenByTheToggle() {
        show {
            NativeTextField(
                "secret", {}, password = true, showPasswordToggle = true,
                passwordVisibleIcon = { Text("eye-open") }, passwordInvisibleIcon = { Text("eye-closed") },
            )
        }
        // While hidden, each of the six characters of "secret" is laid out as one mask character,
        // so the count matches the value's length.
        assertEquals("\u2022".repeat(6), shownText())
        // Clicking the closed-eye icon reveals the text; the icon then switches to the open one,
        // and the plain value is laid out.
        rule.onNodeWithText("eye-closed").performClick()
        rule.onNodeWithText("eye-open").assertExists()
        assertEquals("secret", shownText())
    }

    @Test
    fun maxLengthCutsTheValueAndShowsTheCount() {
        var value by mutableStateOf("")
        show { NativeTextField(value, { value = it }, maxLength = 3, showCount = true) }
        // Of six typed characters, a limit of 3 keeps only the first three, and the counter shows
        // the length over the limit as "3 / 3".
        editor().performTextInput("abcdef")
        rule.runOnIdle { assertEquals("abc", value) }
        rule.onNodeWithText("3 / 3").assertExists()
    }

    @Test
    fun disabledFieldTakesNoInput() {
        show { NativeTextField("x", {}, disabled = true) }
        // A disabled field's editor reports itself as not enabled in semantics.
        editor().assertIsNotEnabled()
    }

    @Test
    fun textAreaCountsGraphemesWhenAsked() {
        var value by mutableStateOf("")
        show {
            // Passing countNativeGraphemes swaps the measure that maxLength is checked against.
            NativeTextArea(value, { value = it }, maxLength = 2, countGraphemes = ::countNativeGraphemes)
        }
        // An accented letter made of two code points counts as one, so two of them fit in 2.
        editor().performTextInput("e\u0301e\u0301")
        rule.runOnIdle { assertEquals("e\u0301e\u0301", value) }
    }

    @Test
    fun textAreaReportsEditsThroughACallbackChangedAfterTheFirstShow() {
        var seen = ""
        // The callback is itself state and is swapped after the first composition, so the typed
        // text must reach the new lambda, not the empty one seen at first show.
        var onChange by mutableStateOf<(String) -> Unit>({})
        show { NativeTextArea("", onChange) }
        rule.runOnIdle { onChange = { seen = it } }
        editor().performTextInput("hi")
        rule.runOnIdle { assertEquals("hi", seen) }
    }

    @Test
    fun inputGroupShowsItsLabelBesideTheField() {
        var value by mutableStateOf("")
        show {
            NativeInputGroup {
                NativeInputGroupLabel("https://")
                NativeTextField(value, { value = it })
            }
        }
        // The group renders its label as its own text, while input to the field still goes to the
        // field's own callback.
        rule.onNodeWithText("https://").assertExists()
        editor().performTextInput("a.b")
        rule.runOnIdle { assertEquals("a.b", value) }
    }

    @Test
    fun pairInputReportsEachSide() {
        var start by mutableStateOf("")
        var end by mutableStateOf("")
        // meta.source tells which editor produced an edit, so typing once into each must record
        // Start, then End, in that order.
        val sources = mutableListOf<NativePairInputSource>()
        show {
            NativePairInput(
                start, end, { start = it }, { end = it },
                onValueChange = { _, _, meta -> sources += meta.source },
            )
        }
        editor(0).performTextInput("1")
        editor(1).performTextInput("9")
        rule.runOnIdle {
            assertEquals("1" to "9", start to end)
            assertEquals(listOf(NativePairInputSource.Start, NativePairInputSource.End), sources)
        }
    }

    @Test
    fun otpSpreadsAPasteAndReportsTheFinishedCode() {
        var finished: List<String>? = null
        var source: NativeInputOtpUpdateSource? = null
        // With length 4, the text pasted into the first cell is spread one character per cell, the
        // update is reported as Paste, and onFinish receives the four single-character cells.
        show { NativeInputOtp(length = 4, onUpdateValue = { _, meta -> source = meta.source }, onFinish = { finished = it }) }
        editor(0).performTextInput("1234")
        rule.runOnIdle {
            assertEquals(listOf("1", "2", "3", "4"), finished)
            assertEquals(NativeInputOtpUpdateSource.Paste, source)
        }
    }

    @Test
    fun otpTakesOneCharacterACellAndMovesFocusOn() {
        var code by mutableStateOf(listOf("", "", ""))
        show { NativeInputOtp(value = code, length = 3, onUpdateValue = { next, _ -> code = next }) }
        // Once one character lands in the first cell, focus moves to the second, so the next input
        // goes there and the third cell stays empty.
        editor(0).performTextInput("7")
        editor(1).assertIsFocused()
        editor(1).performTextInput("8")
        rule.runOnIdle { assertEquals(listOf("7", "8", ""), code) }
    }

    @Test
    fun dynamicTagsAddsTypedTagsUpToTheMaximumAndRemovesByClose() {
        var tags: List<Any> = listOf("a")
        // Starts from the single tag "a" with max = 2, so adding one more reaches the limit.
        show { NativeDynamicTags(defaultValue = listOf("a"), max = 2, onUpdateValue = { tags = it }) }
        // Only the add control carries the Button role; the tag close controls are clickable
        // without it, which is how the close step below tells them apart.
        val addButton = SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button)
        rule.onNode(addButton).performClick()
        // Clicking add opens an editor for the new tag, and Enter commits the typed text as a tag.
        editor().performTextInput("b")
        editor().performKeyInput { pressKey(Key.Enter) }
        rule.runOnIdle { assertEquals(listOf("a", "b"), tags) }
        // With two tags at max = 2, the add button turns disabled.
        rule.onNode(addButton).assertIsNotEnabled()
        // The first close button belongs to tag "a".
        rule.onAllNodes(hasClickAction() and !addButton)[0].performClick()
        // Closing "a" leaves only "b" in the reported list.
        rule.runOnIdle { assertEquals(listOf("b"), tags) }
    }

    @Test
    fun inputNumberStepsWithinItsBounds() {
        var number by mutableStateOf<Double?>(1.0)
        // The bounds are 0 to 2 and the start is 1; buttons[1] raises the value by one step and
        // buttons[0] lowers it by one.
        show { NativeInputNumber(value = number, onValueChange = { number = it }, min = 0.0, max = 2.0) }
        val buttons = rule.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button), useUnmergedTree = true)
        buttons[1].performClick()
        rule.runOnIdle { assertEquals(2.0, number) }
        // At the max of 2 the increase button turns disabled.
        buttons[1].assertIsNotEnabled()
        buttons[0].performClick()
        // Two steps down from 2 reach the min of 0, after which the decrease button turns
        // disabled.
        buttons[0].performClick()
        rule.runOnIdle { assertEquals(0.0, number) }
        buttons[0].assertIsNotEnabled()
    }

    @Test
    fun inputNumberParsesTypedNumbersAndRejectsOtherText() {
        var number by mutableStateOf<Double?>(1.0)
        show { NativeInputNumber(value = number, onValueChange = { number = it }) }
        // Text containing an x does not parse as a number, so the value keeps 1.0.
        editor().performTextInput("x")
        rule.runOnIdle { assertEquals(1.0, number) }
        // Replacing the whole text with "42.5" parses to 42.5 and reports it.
        editor().performTextReplacement("42.5")
        rule.runOnIdle { assertEquals(42.5, number) }
    }

    @Test
    fun dynamicInputAddsAndRemovesRowsWithinMinAndMax() {
        var rows: List<Any?> = listOf("a")
        // Starts with one row, min = 1 and max = 2; add buttons are Button-role nodes with a "+"
        // child, and any other Button-role node is a remove button.
        show { NativeDynamicInput(defaultValue = listOf("a"), min = 1, max = 2, onUpdateValue = { rows = it }) }
        val button = SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button)
        val add = button and hasAnyChild(hasText("+"))
        val remove = button and !hasAnyChild(hasText("+"))
        // With one row at min = 1, remove is off.
        rule.onNode(remove).assertIsNotEnabled()
        // Add appends an empty row after "a".
        rule.onNode(add).performClick()
        rule.runOnIdle { assertEquals(listOf("a", ""), rows) }
        // Two rows at max = 2: both add buttons are off.
        rule.onAllNodes(add).assertAll(!isEnabled())
        // Removing the first row drops "a" and leaves the empty row.
        rule.onAllNodes(remove)[0].performClick()
        rule.runOnIdle { assertEquals(listOf(""), rows) }
    }

    @Test
    fun mentionTriggerOpensTheOptionsAndTheChosenOneIsInserted() {
        var text = ""
        show {
            NativeMention(
                options = listOf(NativeMentionOption("alice"), NativeMentionOption("bob")),
                onUpdateValue = { text = it },
            )
        }
        // Typing "@a" opens the options filtered by "a", so "bob" is not offered.
        editor().performTextInput("hi @a")
        rule.onNodeWithText("bob").assertDoesNotExist()
        rule.onNodeWithText("alice").performClick()
        // Choosing "alice" replaces "@a" with "@alice" and appends a space.
        rule.runOnIdle { assertEquals("hi @alice ", text) }
    }

    @Test
    fun mentionWithAPrefixListFiltersTheOptionsByDefault() {
        show {
            NativeMention(
                options = listOf(NativeMentionOption("design"), NativeMentionOption("release")),
                prefix = listOf("@", "#"),
            )
        }
        // With both "@" and "#" as prefixes, "#rel" opens the list filtered by "rel", so only
        // "release" shows.
        editor().performTextInput("#rel")
        rule.onNodeWithText("design").assertDoesNotExist()
        rule.onNodeWithText("release").assertExists()
    }

    @Test
    fun autoCompleteChosenOptionFillsTheField() {
        var text by mutableStateOf("")
        var chosen: String? = null
        show {
            NativeAutoComplete(
                value = text,
                onValueChange = { text = it },
                options = listOf(NativeAutoCompleteOption("ann@mail.org", "ann@mail.org"), NativeAutoCompleteOption("bo@mail.org", "bo@mail.org")),
                onSelect = { chosen = it },
            )
        }
        editor().performTextInput("a")
        rule.onNodeWithText("bo@mail.org").performClick()
        // Choosing an option sets the field value through onValueChange and also reports that
        // option's value through onSelect.
        rule.runOnIdle { assertEquals("bo@mail.org", text); assertEquals("bo@mail.org", chosen) }
    }

    @Test
    fun mentionTextareaReportsTextClearedBackToItsStart() {
        // text starts as "?", so a report of "" cannot be mistaken for no report at all.
        var text = "?"
        show { NativeMention(type = NativeMentionType.Textarea, onUpdateValue = { text = it }) }
        editor().performTextInput("a")
        rule.runOnIdle { assertEquals("a", text) }
        // Clearing the textarea back to empty must still call onUpdateValue with "".
        editor().performTextReplacement("")
        rule.runOnIdle { assertEquals("", text) }
    }

    @Test
    fun mentionTextareaUsesAPrefixChangedAfterTheFirstShow() {
        var prefix by mutableStateOf("@")
        show {
            NativeMention(
                options = listOf(NativeMentionOption("design"), NativeMentionOption("release")),
                type = NativeMentionType.Textarea,
                prefix = prefix,
            )
        }
        // The prefix switches from "@" to "#" after the first composition, so "#rel" opens the
        // list only if the textarea reads the current prefix.
        rule.runOnIdle { prefix = "#" }
        editor().performTextInput("#rel")
        rule.onNodeWithText("release").assertExists()
    }

    @Test
    fun inputNumberArrowUpStepsFromTheTypedNumber() {
        var number by mutableStateOf<Double?>(null)
        // Typed text is not sent on input here, so the up arrow must step from the typed "5" and
        // report 6.0.
        show { NativeInputNumber(value = number, onValueChange = { number = it }, updateValueOnInput = false) }
        // The editor needs focus for the key event to reach it.
        editor().requestFocus()
        editor().performTextReplacement("5")
        editor().performKeyInput { pressKey(Key.DirectionUp) }
        rule.runOnIdle { assertEquals(6.0, number) }
    }

    @Test
    fun inputNumberFirstStepStaysBelowANegativeMax() {
        var number by mutableStateOf<Double?>(null)
        show { NativeInputNumber(value = number, onValueChange = { number = it }, min = -10.0, max = -2.0) }
        // With no value yet and bounds of -10 to -2, the first step up must stay within the max
        // and give exactly -2.0.
        rule.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button), useUnmergedTree = true)[1].performClick()
        rule.runOnIdle { assertEquals(-2.0, number) }
    }
}
