/*
 * Wraps one cascader path together with the state, callbacks and settings that handlePath needs,
 * so the path can be handed around as a plain no-argument callback. Each invoke passes every
 * field, with path last, to handlePath. Plain values such as multiple, expanded, show and
 * mergedValues are fixed when the instance is built, so a new instance is needed for their later
 * changes to be seen. The state holders are passed as objects, so whatever handlePath reads from
 * them reflects their contents at call time.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.focus.FocusManager
import kotlinx.coroutines.CoroutineScope

/** `handlePath` 的 lambda 实现：对 [path] 调用 `handlePath`。 */
private class NativeCascaderHandlePath(
    private val path: NativeCascaderPath,
    private val hoverKeyState: androidx.compose.runtime.MutableState<Any?>,
    private val onLoad: (suspend (List<NativeCascaderOption>, NativeCascaderOption) -> Unit)?,
    private val loadingKeys: androidx.compose.runtime.snapshots.SnapshotStateList<Any?>,
    private val scope: CoroutineScope,
    private val multiple: Boolean,
    private val cascade: Boolean,
    private val mergedValues: List<Any?>,
    private val onValuesChange: ((List<Any?>) -> Unit)?,
    private val canonicalMultipleValues: Set<Any?>,
    private val treeIndex: NativeCascaderTreeIndex,
    private val expanded: Boolean,
    private val effectiveFilterable: Boolean,
    private val onValueChange: ((Any?) -> Unit)?,
    private val clearFilterAfterSelect: Boolean,
    private val checkStrategy: NativeCascaderCheckStrategy,
    private val uncontrolledValuesState: androidx.compose.runtime.MutableState<List<Any?>>,
    private val formFieldState: NativeFormFieldState,
    private val options: List<NativeCascaderOption>,
    private val allowCheckingNotLoaded: Boolean,
    private val resolvedDisabled: Boolean,
    private val requestQueryFocusSignalState: androidx.compose.runtime.MutableIntState,
    private val uncontrolledValueState: androidx.compose.runtime.MutableState<Any?>,
    private val focusManager: FocusManager,
    private val show: Boolean?,
    private val onShowChange: ((Boolean) -> Unit)?,
    private val queryState: androidx.compose.runtime.MutableState<String>,
    private val requestTriggerFocusSignalState: androidx.compose.runtime.MutableIntState,
    private val innerShowState: androidx.compose.runtime.MutableState<Boolean>,
) : () -> Unit {
    // Takes no arguments. Every call forwards the same captured fields, so repeated calls act on
    // the same path and settings.
    override fun invoke() {
        // The arguments are positional and must match handlePath's parameter order exactly. Path
        // comes last here but first in the constructor. Several neighbours share a type, such as
        // multiple, cascade and expanded (Boolean) or the two focus signal MutableIntStates, so a
        // swap would still compile and would quietly misroute values.
        handlePath(
            hoverKeyState, onLoad, loadingKeys, scope, multiple, cascade,
            mergedValues, onValuesChange, canonicalMultipleValues, treeIndex,
            expanded, effectiveFilterable, onValueChange, clearFilterAfterSelect,
            checkStrategy, uncontrolledValuesState, formFieldState,
            options, allowCheckingNotLoaded, resolvedDisabled,
            requestQueryFocusSignalState, uncontrolledValueState, focusManager,
            show, onShowChange, queryState, requestTriggerFocusSignalState,
            innerShowState, path,
        )
    }
}
