/*
 * Renders one row of a lazy list of search result paths. It takes the row's path by index, derives
 * its selection state and loading flag from the shared state passed in, and hands a remembered
 * action for that path to NativeCascaderMenuItem. All inputs are held as fields, so invoke can be
 * called once per row. keyboardKey is read to mark keyboard focus, while hoverKey, query,
 * innerShow and the two focus signals are only passed on to the action.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import kotlinx.coroutines.CoroutineScope
import xyz.valmevex.compose.nativeui.core.NativeSize

internal class NativeCascaderSearchItemContent(
    private val items: List<NativeCascaderPath>,
    private val showCheckmark: Boolean,
    private val loadingKeys: SnapshotStateList<Any>,
    private val resolvedSize: NativeSize,
    private val optionHeight: Dp,
    private val optionFontSize: TextUnit,
    private val separator: String,
    private val remote: Boolean,
    private val onLoad: suspend (List<NativeCascaderOption>, NativeCascaderOption) -> Unit,
    private val scope: CoroutineScope,
    private val multiple: Boolean,
    private val checkStrategy: NativeCascaderCheckStrategy,
    private val cascade: Boolean,
    private val values: List<Any?>,
    private val onValuesChange: (List<Any?>) -> Unit,
    private val formFieldState: NativeFormFieldState,
    private val canonicalMultipleValues: Set<Any?>,
    private val allowCheckingNotLoaded: Boolean,
    private val options: List<NativeCascaderOption>,
    private val expanded: Boolean,
    private val effectiveFilterable: Boolean,
    private val resolvedDisabled: Boolean,
    private val onValueChange: (Any?) -> Unit,
    private val focusManager: FocusManager,
    private val show: Boolean?,
    private val onShowChange: ((Boolean) -> Unit)?,
    private val onFocus: (() -> Unit)?,
    private val onBlur: (() -> Unit)?,
    private val clearFilterAfterSelect: Boolean,
    private val selectedSinglePath: NativeCascaderPath?,
    private val selectedValueSet: Set<Any?>,
    private val keyboardKey: MutableState<Any?>,
    private val hoverKey: MutableState<Any?>,
    private val requestQueryFocusSignal: MutableIntState,
    private val query: MutableState<String>,
    private val requestTriggerFocusSignal: MutableIntState,
    private val innerShow: MutableState<Boolean>,
) {
    // Draws the row at index; it reads items, the loading keys and keyboardKey on every
    // recomposition.
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        index: Int,
    ) {
        // index must lie within items, or the list lookup throws IndexOutOfBoundsException.
        val path = items[index]
        // Not remembered, so the state follows changes to the selected path, the value sets and
        // the cascade and loading flags on every recomposition.
        val state = nativeCascaderSelectionState(multiple, selectedSinglePath, cascade, selectedValueSet, canonicalMultipleValues, allowCheckingNotLoaded, path)
        // Loading is tracked by the key of the path's last option, as the hover action records it.
        val contains = loadingKeys.contains(nativeCascaderOptionKey(path.last))
        // Keyboard focus is matched on the whole path's value.
        val isKeyboardFocused = path.value == keyboardKey.value
        // Remembered without keys, so the same empty lambda is passed on each recomposition.
        val noop: () -> Unit = remember { {} }
        // hoverKey, loadingKeys, query, innerShow and both focus signals are not keys, so a new
        // action is built only when a listed input or the path changes.
        val action: () -> Unit =
            remember(remote, onLoad, scope, multiple, checkStrategy, cascade, values, onValuesChange, formFieldState, canonicalMultipleValues, allowCheckingNotLoaded, options, expanded, effectiveFilterable, resolvedDisabled, onValueChange, focusManager, show, onShowChange, onFocus, onBlur, clearFilterAfterSelect, path) {
                // Arguments are positional and must follow NativeCascaderSearchPathAction's
                // parameter order; swapping two of the same type, such as two callbacks, would
                // still compile.
                NativeCascaderSearchPathAction(path, hoverKey, remote, onLoad, loadingKeys, scope, multiple, checkStrategy, cascade, values, onValuesChange, canonicalMultipleValues, allowCheckingNotLoaded, expanded, effectiveFilterable, onValueChange, clearFilterAfterSelect, formFieldState, options, resolvedDisabled, requestQueryFocusSignal, focusManager, show, onShowChange, onFocus, onBlur, query, requestTriggerFocusSignal, innerShow)
            }
        // Positional arguments: path, state, the keyboard and loading flags and action vary per
        // row, while the fixed false, true and null values and noop are the same for every search
        // row.
        NativeCascaderMenuItem(
            path,
            state,
            isKeyboardFocused,
            false,
            showCheckmark,
            contains,
            false,
            resolvedSize,
            optionHeight,
            optionFontSize,
            true,
            separator,
            null,
            null,
            null,
            null,
            noop,
            null,
            action,
        )
    }
}
