/*
 * Collects text and selection pairs from the text field, reports user edits outward and then
 * recomputes the mention menu. Each emission first checks the syncing flag; when it is set, that
 * emission is consumed with no outward update and no menu work. Otherwise changed text goes
 * through doUpdateValue, and deriveMenu gets the captured configuration plus the new text and
 * selection. Menu visibility, active context, last search key, pending index, scroll signal and
 * anchor all live in the MutableStates passed in, which this collector shares with its caller.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntRect
import kotlinx.coroutines.flow.FlowCollector

/**
 * 文本 / 选区流收集器：同步值并派生候选菜单。
 */
internal class NativeMentionTextCollector<T>(
    private val mergedValue: String,
    private val syncingTextState: MutableState<Boolean>,
    private val isControlled: Boolean,
    private val onUpdateValue: (String) -> Unit,
    private val formFieldState: NativeFormFieldState?,
    private val uncontrolledValue: MutableState<String>,
    private val currentText: String,
    private val resolvedDisabled: Boolean,
    private val sanitizedSeparator: String,
    private val sanitizedPrefixes: List<String>,
    private val onSearch: (String, String) -> Unit,
    private val textState: TextFieldState,
    private val focusedActual: State<Boolean>,
    private val onUpdateShow: (Boolean) -> Unit,
    private val showMenu: MutableState<Boolean>,
    private val activeContext: MutableState<NativeMentionContext?>,
    private val lastSearchKey: MutableState<Pair<String, String>?>,
    private val pendingIndex: MutableIntState,
    private val pendingScrollSignal: MutableLongState,
    private val density: Density,
    private val multiline: Boolean,
    private val textScrollState: ScrollState,
    private val textLayoutResult: MutableState<TextLayoutResult?>,
    private val horizontalPadding: Float,
    private val verticalPadding: Float,
    private val anchorRect: MutableState<IntRect?>,
) : FlowCollector<Pair<String, TextRange>> {
    override suspend fun emit(pair: Pair<String, TextRange>) {
        val nextText = pair.first
        val nextSelection = pair.second
        // The flag is cleared on the first emission after it is set, so exactly one emission is
        // skipped each time it is raised.
        if (syncingTextState.value) {
            // 自更新回路吞：清标志即返，不触发 onUpdateValue
            syncingTextState.value = false
            return
        }
        // mergedValue is fixed when this collector is built. A selection-only move with unchanged
        // text skips doUpdateValue but still reaches deriveMenu below.
        if (nextText != mergedValue) {
            doUpdateValue(isControlled, onUpdateValue, formFieldState, uncontrolledValue, nextText)
        }
        // Runs for every emission not swallowed above, so a caret move alone can open, close or
        // re-anchor the menu.
        deriveMenu(currentText, resolvedDisabled, sanitizedSeparator, sanitizedPrefixes, onSearch, textState, focusedActual, onUpdateShow, showMenu, activeContext, lastSearchKey, pendingIndex, pendingScrollSignal, density, multiline, textScrollState, textLayoutResult, horizontalPadding, verticalPadding, anchorRect, nextText, nextSelection)
    }
}
