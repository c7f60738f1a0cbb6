/*
 * Collects text and selection pairs from a flow and keeps a mention field's value and suggestion
 * menu in step with them. Each emission first reports changed text through doUpdateValue, then
 * hands the new text and selection to deriveMenu along with the shared menu state holders. The
 * collector keeps no state of its own: it reads and writes Compose state objects passed in at
 * construction. The plain String, Boolean and Float arguments are fixed snapshots, so a new
 * collector is needed for later values to take effect.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntRect

import kotlinx.coroutines.flow.FlowCollector

/**
 * mergedValue, value and currentText are read as they were when this collector was built, not as
 * live state, so the comparison below uses that snapshot.
 */
private class MentionSelectionCollector(
    private val mergedValue: String,
    private val syncingMultilineState: MutableState<Boolean>,
    private val value: String,
    private val onUpdateValue: (String) -> Unit,
    private val formFieldState: NativeFormFieldState,
    private val uncontrolledValue: MutableState<String>,
    private val currentText: String,
    private val resolvedDisabled: Boolean,
    private val sanitizedSeparator: String,
    private val sanitizedPrefixes: List<String>,
    private val onSearch: (String, String) -> Unit,
    private val multiline: Boolean,
    private val multilineState: TextFieldState,
    private val fieldValue: MutableState<TextFieldValue>,
    private val focusedActual: State<Boolean>,
    private val onUpdateShow: (Boolean) -> Unit,
    private val showMenu: MutableState<Boolean>,
    private val activeContext: MutableState<NativeMentionContext?>,
    private val lastSearchKey: MutableState<String>,
    private val pendingIndex: MutableIntState,
    private val pendingScrollSignal: MutableLongState,
    private val density: Density,
    private val textLayoutResult: MutableState<TextLayoutResult?>,
    private val horizontalPadding: Float,
    private val verticalPadding: Float,
    private val anchorRect: MutableState<IntRect?>,
) : FlowCollector<Pair<String, TextRange>> {
    override suspend fun emit(pair: Pair<String, TextRange>) {
        val (nextText, nextSelection) = pair
        // Skip the emission caused by our own sync into the multiline state.
        if (syncingMultilineState.value) {
            // Clearing the flag drops only the one emission right after a sync, and returning here
            // also skips deriveMenu for it. The next emission is processed normally.
            syncingMultilineState.value = false
            return
        }
        // Only text that differs from mergedValue is pushed out. A selection-only change, such as
        // moving the caret, reaches the menu logic without reporting a value update.
        if (nextText != mergedValue) {
            doUpdateValue(
                value = value,
                onUpdateValue = onUpdateValue,
                formFieldState = formFieldState,
                uncontrolledValue = uncontrolledValue,
                newValue = nextText,
            )
        }
        // Runs for every emission that gets past the sync check, including selection-only ones,
        // because deriveMenu receives the selection range as well as the text.
        deriveMenu(
            currentText = currentText,
            resolvedDisabled = resolvedDisabled,
            sanitizedSeparator = sanitizedSeparator,
            sanitizedPrefixes = sanitizedPrefixes,
            onSearch = onSearch,
            multiline = multiline,
            multilineState = multilineState,
            fieldValue = fieldValue,
            focusedActual = focusedActual,
            onUpdateShow = onUpdateShow,
            showMenu = showMenu,
            activeContext = activeContext,
            lastSearchKey = lastSearchKey,
            pendingIndex = pendingIndex,
            pendingScrollSignal = pendingScrollSignal,
            density = density,
            textLayoutResult = textLayoutResult,
            horizontalPadding = horizontalPadding,
            verticalPadding = verticalPadding,
            anchorRect = anchorRect,
            nextText = nextText,
            selectionRange = nextSelection,
        )
    }
}
