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

class NativeCascaderItemContent(
    private val items: List<NativeCascaderPath>,
    private val showCheckmark: Boolean,
    private val loadingKeys: SnapshotStateList<String>,
    private val resolvedSize: NativeSize,
    private val optionHeight: Dp,
    private val optionFontSize: TextUnit,
    private val separator: String,
    private val remote: Boolean,
    private val onLoad: (Any?, Any?, Any?) -> Any?,
    private val scope: CoroutineScope,
    private val multiple: Boolean,
    private val checkStrategy: NativeCascaderCheckStrategy,
    private val cascade: Boolean,
    private val values: List<Any?>,
    private val onValuesChange: (List<Any?>) -> Unit,
    private val formFieldState: NativeFormFieldState,
    private val canonicalMultipleValues: Set<Any?>,
    private val allowCheckingNotLoaded: Boolean,
    private val options: List<Any?>,
    private val expanded: Boolean,
    private val effectiveFilterable: Boolean,
    private val resolvedDisabled: Boolean,
    private val onValueChange: (NativeCascaderValue<Any?>) -> Unit,
    private val focusManager: FocusManager,
    private val show: Boolean?,
    private val onShowChange: ((Boolean) -> Unit)?,
    private val onFocus: (() -> Unit)?,
    private val onBlur: (() -> Unit)?,
    private val clearFilterAfterSelect: Boolean,
    private val selectedSinglePath: NativeCascaderPath?,
    private val selectedValueSet: Set<Any?>,
    private val hoverKey: MutableState<Any?>,
    private val requestQueryFocusSignal: MutableIntState,
    private val query: MutableState<NativeCascaderValue<Any?>>,
    private val requestTriggerFocusSignal: MutableIntState,
    private val innerShow: MutableState<Boolean>,
) {
    // Renders one row of the flat path list. The index must be valid for items.
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        index: Int,
    ) {
        val path = items[index]
        val state = selectionState(multiple, selectedSinglePath, cascade, selectedValueSet, canonicalMultipleValues, allowCheckingNotLoaded, path)
        // Loading keys are matched by the string form of the path's last value. Two values with
        // equal toString therefore share one loading flag.
        val contains = loadingKeys.contains(path.last.value.toString())
        // Remembered so the same lambda instance reaches the menu item on every recomposition.
        val noop: () -> Unit = remember { {} }
        val action: () -> Unit =
            remember(remote, onLoad, scope, multiple, checkStrategy, cascade, values, onValuesChange, formFieldState, canonicalMultipleValues, allowCheckingNotLoaded, options, expanded, effectiveFilterable, resolvedDisabled, onValueChange, focusManager, show, onShowChange, onFocus, onBlur, clearFilterAfterSelect, path) {
                NativeCascaderPathAction(path, hoverKey, remote, onLoad, loadingKeys, scope, multiple, checkStrategy, cascade, values, onValuesChange, canonicalMultipleValues, allowCheckingNotLoaded, expanded, effectiveFilterable, onValueChange, clearFilterAfterSelect, formFieldState, options, resolvedDisabled, requestQueryFocusSignal, focusManager, show, onShowChange, onFocus, onBlur, query, requestTriggerFocusSignal, innerShow)
            }
        // Arguments are positional and many share a type. A change in NativeCascaderMenuItem's
        // parameter order would silently swap their meaning.
        NativeCascaderMenuItem(
            path,
            state,
            false,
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
