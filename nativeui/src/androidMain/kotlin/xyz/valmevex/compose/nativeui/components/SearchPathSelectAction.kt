/*
 * Wraps the selection of one search-result path as a no-argument callback object. Each value and
 * state holder given to the constructor is forwarded by name, unchanged, to handleSearchPath when
 * invoke runs, so the class adds no logic of its own. The Booleans, the nullable show flag,
 * mergedValues and canonicalMultipleValues are bound at construction, so changed inputs need a new
 * instance. The MutableState, MutableIntState and SnapshotStateList arguments are shared holders
 * that the callee can read and change at call time. The parameter set matches the checkbox click
 * action's, and only the position of checkStrategy differs.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope

/**
 * Implements () -> Unit so an instance can be handed to a search row as its plain click callback;
 * path is the search result that row shows.
 */
internal class SearchPathSelectAction(
    private val path: NativeCascaderPath,
    private val hoverKeyState: androidx.compose.runtime.MutableState<Any?>,
    private val onLoad: suspend (path: List<NativeCascaderOption>, option: NativeCascaderOption) -> Unit,
    private val loadingKeys: SnapshotStateList<Any?>,
    private val scope: CoroutineScope,
    private val multiple: Boolean,
    private val checkStrategy: NativeCascaderCheckStrategy,
    private val cascade: Boolean,
    private val mergedValues: List<Any?>,
    private val onValuesChange: (List<Any?>) -> Unit,
    private val canonicalMultipleValues: Set<Any?>,
    private val treeIndex: NativeCascaderTreeIndex,
    private val expanded: Boolean,
    private val effectiveFilterable: Boolean,
    private val onValueChange: (Any?) -> Unit,
    private val clearFilterAfterSelect: Boolean,
    private val uncontrolledValuesState: androidx.compose.runtime.MutableState<List<Any?>>,
    private val formFieldState: NativeFormFieldState?,
    private val options: List<NativeCascaderOption>,
    private val allowCheckingNotLoaded: Boolean,
    private val resolvedDisabled: Boolean,
    private val requestQueryFocusSignalState: androidx.compose.runtime.MutableIntState,
    private val uncontrolledValueState: androidx.compose.runtime.MutableState<Any?>,
    private val focusManager: androidx.compose.ui.focus.FocusManager,
    private val show: Boolean?,
    private val onShowChange: ((Boolean) -> Unit)?,
    private val queryState: androidx.compose.runtime.MutableState<String>,
    private val requestTriggerFocusSignalState: androidx.compose.runtime.MutableIntState,
    private val innerShowState: androidx.compose.runtime.MutableState<Boolean>,
) : () -> Unit {
    // Each invocation forwards the same captured inputs, so repeated calls pass identical
    // arguments and differ only in what the shared state holders contain at that moment.
    override fun invoke() {
        // Named arguments guard against mixing up the many same-typed Boolean and state
        // parameters; path is passed last although it is declared first.
        handleSearchPath(
            hoverKeyState = hoverKeyState,
            onLoad = onLoad,
            loadingKeys = loadingKeys,
            scope = scope,
            multiple = multiple,
            checkStrategy = checkStrategy,
            cascade = cascade,
            mergedValues = mergedValues,
            onValuesChange = onValuesChange,
            canonicalMultipleValues = canonicalMultipleValues,
            treeIndex = treeIndex,
            expanded = expanded,
            effectiveFilterable = effectiveFilterable,
            onValueChange = onValueChange,
            clearFilterAfterSelect = clearFilterAfterSelect,
            uncontrolledValuesState = uncontrolledValuesState,
            formFieldState = formFieldState,
            options = options,
            allowCheckingNotLoaded = allowCheckingNotLoaded,
            resolvedDisabled = resolvedDisabled,
            requestQueryFocusSignalState = requestQueryFocusSignalState,
            uncontrolledValueState = uncontrolledValueState,
            focusManager = focusManager,
            show = show,
            onShowChange = onShowChange,
            queryState = queryState,
            requestTriggerFocusSignalState = requestTriggerFocusSignalState,
            innerShowState = innerShowState,
            path = path,
        )
    }
}
