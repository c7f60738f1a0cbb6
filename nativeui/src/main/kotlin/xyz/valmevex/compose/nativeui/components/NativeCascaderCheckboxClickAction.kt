/*
 * Packages one checkbox click in a cascader as a callable object. It holds the row's path plus the
 * selection, filter, focus, popup and loading inputs, and each call passes them on to
 * handleCheckboxClick. Plain fields such as values, expanded, show and options are fixed when the
 * object is built. The MutableState, MutableIntState and SnapshotStateList fields are live
 * holders, so reads through them see later changes.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.focus.FocusManager
import kotlinx.coroutines.CoroutineScope

/**
 * Because it implements () -> Unit, an instance can be passed wherever a click callback is
 * expected. Nothing updates its captured plain values after construction, so a new instance is
 * needed when any of them changes.
 */
internal class NativeCascaderCheckboxClickAction(
    private val path: NativeCascaderPath,
    private val hoverKeyState: MutableState<Any?>,
    private val remote: Boolean,
    private val onLoad: suspend (List<NativeCascaderOption>, NativeCascaderOption) -> Unit,
    private val loadingKeys: SnapshotStateList<Any>,
    private val scope: CoroutineScope,
    private val multiple: Boolean,
    private val cascade: Boolean,
    private val values: List<Any?>,
    private val onValuesChange: ((List<Any?>) -> Unit)?,
    private val canonicalMultipleValues: Set<Any?>,
    private val allowCheckingNotLoaded: Boolean,
    private val expanded: Boolean,
    private val effectiveFilterable: Boolean,
    private val onValueChange: ((Any?) -> Unit)?,
    private val clearFilterAfterSelect: Boolean,
    private val checkStrategy: NativeCascaderCheckStrategy,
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
     * The arguments are positional and follow the handler's parameter order, with path moved from
     * first field to last argument. Many neighbours share a type, such as the Boolean flags and
     * the nullable callbacks, so a swap on either side would still compile but pass the wrong
     * value.
     */
    override fun invoke() {
        handleCheckboxClick(
            hoverKeyState,
            remote,
            onLoad,
            loadingKeys,
            scope,
            multiple,
            cascade,
            values,
            onValuesChange,
            canonicalMultipleValues,
            allowCheckingNotLoaded,
            expanded,
            effectiveFilterable,
            onValueChange,
            clearFilterAfterSelect,
            checkStrategy,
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
