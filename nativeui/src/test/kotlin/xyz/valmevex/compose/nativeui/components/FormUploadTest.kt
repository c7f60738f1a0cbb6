/*
 * Drives the form and upload components through a Compose test rule inside a light NativeTheme and
 * checks what the user sees along with what the controllers return. The form tests share one rules
 * map, pass models in as plain maps, and use runOnIdle with runBlocking to call the suspend
 * validate methods once composition has settled. The upload tests feed real temporary files
 * through a stubbed file dialog and capture each custom request. Each request's progress, error
 * and finish callbacks are then called by hand to move a row through its statuses.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performMouseInput
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.ExperimentalTestApi
import org.junit.rules.TemporaryFolder
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import xyz.valmevex.compose.nativeui.theme.NativeTheme

/**
 * Opted in for performMouseInput, which the upload tests need to hover over a file row so its
 * actions can be clicked.
 */
@OptIn(ExperimentalTestApi::class)
class FormUploadTest {
    @get:Rule
    val rule = createComposeRule()

    /**
     * Every test renders through this, so components always see the light theme; setContent can be
     * called once per test.
     */
    private fun show(content: @Composable () -> Unit) = rule.setContent { NativeTheme(darkTheme = false) { content() } }

    /**
     * Matches the editable text nodes inside text fields; it is queried on the unmerged tree so
     * the editor is found apart from its label.
     */
    private val editable = SemanticsMatcher.keyIsDefined(SemanticsProperties.EditableText)

    /**
     * A value is either one rule or a list of rules. Name is checked only on blur and code only on
     * input, while age's validator has no trigger and casts the value to Int, so age must hold an
     * Int.
     */
    private val rules = mapOf<String, Any>(
        "name" to NativeFormRule(required = true, message = "Name needed", trigger = setOf(NativeFormTrigger.Blur)),
        "code" to listOf(
            NativeFormRule(pattern = Regex("[A-Z]+"), message = "Capitals only", trigger = setOf(NativeFormTrigger.Input)),
            NativeFormRule(min = 3, max = 4, message = "3 to 4 letters", trigger = setOf(NativeFormTrigger.Input)),
        ),
        "age" to NativeFormRule(validator = { _, v -> if ((v as Int) < 18) "Too young" else true }),
    )

    /**
     * Items are laid out in the order name, code, age, and validate reports errors in that order.
     */
    @Composable
    private fun ModelForm(model: Map<String, Any?>, controller: NativeFormController, codeController: NativeFormItemController? = null) {
        NativeForm(model = model, rules = rules, controller = controller) {
            NativeFormItem(label = "Name", path = "name") {}
            NativeFormItem(label = "Code", path = "code", controller = codeController) {}
            NativeFormItem(label = "Age", path = "age") {}
        }
    }

    /**
     * Each field breaks something: name "" fails required, code "ab" is lowercase and 2 letters
     * long so it fails both of its rules in list order, and age 12 is under 18.
     */
    @Test
    fun validatingTheFormShowsEachMessageAndRestoreClearsThem() {
        val controller = NativeFormController()
        show { ModelForm(mapOf("name" to "", "code" to "ab", "age" to 12), controller) }
        // validate suspends, so it is run blocking on the UI thread after the form has settled.
        val result = rule.runOnIdle { runBlocking { controller.validate() } }
        assertFalse(result.valid)
        assertEquals(listOf("Name needed", "Capitals only", "3 to 4 letters", "Too young"), result.errors.map { it.message })
        assertEquals(listOf("name", "code", "code", "age"), result.errors.map { it.path })
        listOf("Name needed", "Capitals only", "Too young").forEach { rule.onNodeWithText(it).assertExists() }
        // restoreValidation clears the messages shown beneath the items.
        rule.runOnIdle { controller.restoreValidation() }
        listOf("Name needed", "Capitals only", "Too young").forEach { rule.onNodeWithText(it).assertDoesNotExist() }
    }

    @Test
    fun validFormAndOneItemAlone() {
        val controller = NativeFormController()
        val codeController = NativeFormItemController()
        // Held in state, so assigning a new map recomposes the form with it.
        var model by mutableStateOf(mapOf<String, Any?>("name" to "Ann", "code" to "abc", "age" to 30))
        show { ModelForm(model, controller, codeController) }
        // The item controller checks only code. "abc" is 3 letters, so only the capitals rule
        // fails.
        val one = rule.runOnIdle { runBlocking { codeController.validate() } }
        assertEquals(listOf("Capitals only"), one.errors.map { it.message })
        rule.onNodeWithText("Capitals only").assertExists()
        // "ABC" now passes both code rules, while the empty name fails required.
        rule.runOnIdle { model = model + ("code" to "ABC") + ("name" to "") }
        val input = rule.runOnIdle { runBlocking { controller.validate() } }
        assertEquals(listOf("Name needed"), input.errors.map { it.message })
        rule.runOnIdle { controller.restoreValidation() }
        // Asking code alone to validate for Blur returns a valid result and does not bring back
        // the cleared name message.
        val triggered = rule.runOnIdle { runBlocking { codeController.validate(NativeFormTrigger.Blur) } }
        assertTrue(triggered.valid)
        rule.onNodeWithText("Name needed").assertDoesNotExist()
    }

    @Test
    fun leavingAFieldValidatesOnBlurAndTypingOnInput() {
        show {
            var name by remember { mutableStateOf("") }
            var code by remember { mutableStateOf("") }
            NativeForm(model = mapOf("name" to name, "code" to code), rules = rules) {
                NativeFormItem(label = "Name", path = "name") { NativeTextField(name, { name = it }) }
                NativeFormItem(label = "Code", path = "code") { NativeTextField(code, { code = it }) }
            }
        }
        // The editors come back in composition order: index 0 is name and index 1 is code.
        val editors = rule.onAllNodes(editable, useUnmergedTree = true)
        // Focusing name does not validate it yet, because its rule waits for blur.
        editors[0].performClick()
        rule.onNodeWithText("Name needed").assertDoesNotExist()
        // Typing into code takes focus away from name, and that blur shows name's message.
        editors[1].performTextInput("ab")
        rule.onNodeWithText("Name needed").assertExists()
        // Code now holds lowercase text, so the Input-triggered pattern rule reports.
        editors[1].performTextInput("c")
        rule.onNodeWithText("Capitals only").assertExists()
    }

    @Test
    fun labelsSitLeftOrOnTopAndAutoWidthsLineUp() {
        show {
            androidx.compose.foundation.layout.Column {
                // With Auto width, every left label takes the width of the longest label, so both
                // fields should start at the same x.
                NativeForm(labelPlacement = NativeFormLabelPlacement.Left, labelWidth = NativeFormLabelWidth.Auto) {
                    NativeFormItem(label = "Left label") { androidx.compose.material3.Text("left field") }
                    NativeFormItem(label = "A much longer left label") { androidx.compose.material3.Text("second field") }
                }
                NativeForm(labelPlacement = NativeFormLabelPlacement.Top) {
                    NativeFormItem(label = "Top label") { androidx.compose.material3.Text("top field") }
                }
            }
        }
        // Label lookups match on a substring.
        val leftLabel = rule.onNodeWithText("Left label", substring = true).getBoundsInRoot()
        val leftField = rule.onNodeWithText("left field").getBoundsInRoot()
        val longLabel = rule.onNodeWithText("A much longer left label", substring = true).getBoundsInRoot()
        // The field starts past the longest label and its top is above the short label's bottom,
        // so the field shares the label's row.
        assertTrue(leftField.left >= longLabel.right && leftField.top < leftLabel.bottom)
        assertEquals(leftField.left, rule.onNodeWithText("second field").getBoundsInRoot().left)
        val topLabel = rule.onNodeWithText("Top label", substring = true).getBoundsInRoot()
        val topField = rule.onNodeWithText("top field").getBoundsInRoot()
        // With Top placement, the field starts below its label and overlaps it horizontally.
        assertTrue(topField.top >= topLabel.bottom && topField.left < topLabel.right)
    }

    /**
     * An item placed inside a grid still registers its path with the form around it, so its error
     * is counted and shown.
     */
    @Test
    fun gridItemFormItemValidatesWithTheForm() {
        val controller = NativeFormController()
        show {
            NativeForm(model = mapOf("age" to 12), rules = rules, controller = controller) {
                NativeGrid(cols = 2) { NativeFormItemGi(span = 1, label = "Age", path = "age") {} }
            }
        }
        val result = rule.runOnIdle { runBlocking { controller.validate() } }
        assertEquals(listOf("Too young"), result.errors.map { it.message })
        rule.onNodeWithText("Too young").assertExists()
    }

    /**
     * Gives each upload test real files that are removed after the test.
     */
    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * Of the three files, photo.png fails accept ".txt" and big.txt (100 bytes) exceeds
     * maxFileSize 10, while notes.txt (5 bytes) passes. The rejections come back in dialog order.
     */
    @Test
    fun pickedFilesAreCheckedSentWithProgressAndRetriedOrRemoved() {
        val small = tmp.newFile("notes.txt").apply { writeText("hello") }
        val image = tmp.newFile("photo.png").apply { writeText("png") }
        val big = tmp.newFile("big.txt").apply { writeText("x".repeat(100)) }
        val requests = mutableListOf<NativeUploadCustomRequestOptions>()
        val rejected = mutableListOf<NativeUploadRejectedFile>()
        var list = emptyList<NativeUploadFileInfo>()
        show {
            NativeUpload(
                multiple = true, accept = ".txt", maxFileSize = 10, triggerText = "Pick",
                fileDialog = { listOf(small, image, big) },
                customRequest = { requests += it },
                onRejected = { rejected += it },
                onUpdateFileList = { list = it },
            )
        }
        rule.onNodeWithText("Pick").performClick()
        // The upload starts asynchronously after the click, so the test waits for the request to
        // arrive.
        rule.waitUntil { requests.size == 1 }
        assertEquals(listOf(NativeUploadRejectReason.Accept, NativeUploadRejectReason.MaxSize), rejected.map { it.reason })
        assertEquals(listOf("notes.txt"), list.map { it.name })
        assertEquals(small, requests[0].file.file)
        // Progress reported through the request sets the row's percentage and marks it Uploading.
        requests[0].onProgress(40)
        rule.waitUntil { list.single().percentage == 40 }
        assertEquals(NativeUploadFileStatus.Uploading, list.single().status)
        // An error message is shown in the row and sets its status to Error.
        requests[0].onErrorMessage("Server down")
        rule.onNodeWithText("Server down").assertExists()
        assertEquals(NativeUploadFileStatus.Error, list.single().status)
        // The row's actions answer once the pointer is over it: trash first, then retry.
        rule.onNodeWithText("notes.txt").performMouseInput { moveTo(center) }
        // The last enabled clickable node is the row's retry, which sends a second request for the
        // same file.
        actions().let { it[it.size - 1] }.performClick()
        rule.waitUntil { requests.size == 2 }
        // Finishing the retried request marks the row Finished and removes the earlier error text.
        requests[1].onFinish()
        rule.waitUntil { list.single().status == NativeUploadFileStatus.Finished }
        rule.onNodeWithText("Server down").assertDoesNotExist()
        rule.onNodeWithText("notes.txt").performMouseInput { moveTo(center) }
        // Once the row is Finished, the last action removes it, and the file list goes empty.
        actions().let { it[it.size - 1] }.performClick()
        rule.waitUntil { list.isEmpty() }
        rule.onNodeWithText("notes.txt").assertDoesNotExist()
    }

    /**
     * With defaultUpload off, a picked file stays Pending and no request is sent until
     * controller.submit starts it.
     */
    @Test
    fun withoutDefaultUploadFilesWaitForTheControllersSubmit() {
        val file = tmp.newFile("later.txt").apply { writeText("x") }
        val requests = mutableListOf<NativeUploadCustomRequestOptions>()
        val controller = NativeUploadController()
        var list = emptyList<NativeUploadFileInfo>()
        show {
            NativeUpload(
                defaultUpload = false, controller = controller, triggerText = "Pick",
                fileDialog = { listOf(file) }, customRequest = { requests += it }, onUpdateFileList = { list = it },
            )
        }
        rule.onNodeWithText("Pick").performClick()
        rule.waitUntil { list.isNotEmpty() }
        assertEquals(NativeUploadFileStatus.Pending, list.single().status)
        assertTrue(requests.isEmpty())
        rule.runOnIdle { controller.submit() }
        rule.waitUntil { requests.size == 1 }
        assertEquals(NativeUploadFileStatus.Uploading, list.single().status)
    }

    /**
     * Counts the enabled clickable nodes once, then looks up each one again by index, keeping tree
     * order so callers can take the last one.
     */
    private fun actions() = rule.onAllNodes(hasClickAction() and isEnabled()).fetchSemanticsNodes().indices
        .map { rule.onAllNodes(hasClickAction() and isEnabled())[it] }
}
