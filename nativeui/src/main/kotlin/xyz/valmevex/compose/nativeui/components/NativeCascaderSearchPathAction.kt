/*
 * Wraps a choice of one search result path as a callable object. It holds the path along with the
 * selection, filter, focus, popup and loading inputs, and forwards all of them to handleSearchPath
 * when invoked. Plain fields such as values, expanded and show are fixed at construction. The
 * MutableState, MutableIntState and SnapshotStateList holders are read live.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.focus.FocusManager
import kotlinx.coroutines.CoroutineScope

/**
 * This class places checkStrategy directly after multiple, while the checkbox and path click
 * actions place it after clearFilterAfterSelect. A call site copied from those classes therefore
 * needs its named or positional order checked against this constructor.
 */
internal class NativeCascaderSearchPathAction(
    private val path: NativeCascaderPath,
    private val hoverKeyState: MutableState<Any?>,
    private val remote: Boolean,
    private val onLoad: suspend (List<NativeCascaderOption>, NativeCascaderOption) -> Unit,
    private val loadingKeys: SnapshotStateList<Any>,
    private val scope: CoroutineScope,
    private val multiple: Boolean,
    private val checkStrategy: NativeCascaderCheckStrategy,
    private val cascade: Boolean,
    private val values: List<Any?>,
    private val onValuesChange: ((List<Any?>) -> Unit)?,
    private val canonicalMultipleValues: Set<Any?>,
    private val allowCheckingNotLoaded: Boolean,
    private val expanded: Boolean,
    private val effectiveFilterable: Boolean,
    private val onValueChange: ((Any?) -> Unit)?,
    private val clearFilterAfterSelect: Boolean,
    private val formFieldState: NativeFormFieldState?,
    private val options: List<NativeCascaderOption>,
    private val resolvedDisabled: Boolean,
    private val requestQueryFocusSignalState: MutableIntState,
    private val focusManager: FocusManager,
    private val show: Boolean?,
    private val onShowChange: ((Boolean) -> Unit)?,
    private val onFocus: (() -> Unit)?,
    private val onBlur: (() -> Unit)?,
    private val queryState: MutableState<String>,
    private val requestTriggerFocusSignalState: MutableIntState,
    private val innerShowState: MutableState<Boolean>
) : () -> Unit {
    /**
     * The arguments follow handleSearchPath's positional order, which also puts checkStrategy
     * after multiple and path last. Neighbouring Booleans like cascade, allowCheckingNotLoaded and
     * expanded share a type, so misaligning them would not fail to compile; it would only change
     * behaviour.
     */
    override fun invoke() {
        handleSearchPath(
            hoverKeyState,
            remote,
            onLoad,
            loadingKeys,
            scope,
            multiple,
            checkStrategy,
            cascade,
            values,
            onValuesChange,
            canonicalMultipleValues,
            allowCheckingNotLoaded,
            expanded,
            effectiveFilterable,
            onValueChange,
            clearFilterAfterSelect,
            formFieldState,
            options,
            resolvedDisabled,
            requestQueryFocusSignalState,
            focusManager,
            show,
            onShowChange,
            onFocus,
            onBlur,
            queryState,
            requestTriggerFocusSignalState,
            innerShowState,
            path
        )
    }
}
