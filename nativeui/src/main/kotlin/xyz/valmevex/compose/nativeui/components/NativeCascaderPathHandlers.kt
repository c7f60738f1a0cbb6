package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.focus.FocusManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Path handling of the cascader rows: the row, checkbox, hover and search-result actions call these.

internal fun nativeCascaderOptionKey(option: NativeCascaderOption): Any = option.value

// A node not yet loaded (isLeaf == false, no children) still has children to expand into.
internal fun nativeCascaderHasChildren(option: NativeCascaderOption): Boolean =
    !option.children.isNullOrEmpty() || option.isLeaf == false

// Values of the checkable leaves under option (itself when it is a leaf); disabled branches give none,
// and a node not yet loaded counts as a leaf only when allowCheckingNotLoaded.
internal fun nativeCascaderLeafValues(option: NativeCascaderOption, allowCheckingNotLoaded: Boolean): List<Any> = when {
    option.disabled -> emptyList()
    !option.children.isNullOrEmpty() -> option.children.flatMap { nativeCascaderLeafValues(it, allowCheckingNotLoaded) }
    option.isLeaf == false && !allowCheckingNotLoaded -> emptyList()
    else -> listOf(option.value)
}

// The path of option in the column at depth: its ancestors are the hovered keys of the earlier columns.
internal fun nativeCascaderResolvePathForDepth(
    options: List<NativeCascaderOption>,
    hoverPathKeys: List<Any>,
    depth: Int,
    option: NativeCascaderOption,
): NativeCascaderPath {
    val nodes = mutableListOf<NativeCascaderOption>()
    var level = options
    for (key in hoverPathKeys.take(depth)) {
        val node = level.firstOrNull { nativeCascaderOptionKey(it) == key } ?: break
        nodes += node
        level = node.children.orEmpty()
    }
    return NativeCascaderPath(nodes + option)
}

internal fun nativeCascaderSelectionState(
    multiple: Boolean,
    selectedSinglePath: NativeCascaderPath?,
    cascade: Boolean,
    selectedValueSet: Set<Any?>,
    canonicalMultipleValues: Set<Any?>,
    allowCheckingNotLoaded: Boolean,
    path: NativeCascaderPath,
): NativeCascaderSelectionState {
    if (!multiple) {
        // The selected path and each of its ancestors show as checked.
        val onSelectedPath = selectedSinglePath != null && selectedSinglePath.nodes.take(path.nodes.size) == path.nodes
        return if (onSelectedPath) NativeCascaderSelectionState.Checked else NativeCascaderSelectionState.Unchecked
    }
    if (!cascade) {
        return if (path.value in selectedValueSet) NativeCascaderSelectionState.Checked else NativeCascaderSelectionState.Unchecked
    }
    val leaves = nativeCascaderLeafValues(path.last, allowCheckingNotLoaded)
    val checked = leaves.count { it in canonicalMultipleValues }
    return when {
        leaves.isNotEmpty() && checked == leaves.size -> NativeCascaderSelectionState.Checked
        checked > 0 -> NativeCascaderSelectionState.Indeterminate
        else -> NativeCascaderSelectionState.Unchecked
    }
}

// The values reported for a set of checked leaves: All keeps every fully checked node, Parent only
// the topmost ones, Child only the leaves.
internal fun nativeCascaderCheckedValues(
    options: List<NativeCascaderOption>,
    checkedLeaves: Set<Any?>,
    checkStrategy: NativeCascaderCheckStrategy,
    allowCheckingNotLoaded: Boolean,
): List<Any?> {
    val result = mutableListOf<Any?>()
    fun visit(option: NativeCascaderOption, ancestorChecked: Boolean) {
        val leaves = nativeCascaderLeafValues(option, allowCheckingNotLoaded)
        val full = leaves.isNotEmpty() && checkedLeaves.containsAll(leaves)
        val keep = full && when (checkStrategy) {
            NativeCascaderCheckStrategy.All -> true
            NativeCascaderCheckStrategy.Parent -> !ancestorChecked
            NativeCascaderCheckStrategy.Child -> option.children.isNullOrEmpty()
        }
        if (keep) result += option.value
        option.children?.forEach { visit(it, full) }
    }
    options.forEach { visit(it, false) }
    return result
}

// Marks path as the hovered one, so the next column shows its children, and loads those children
// once when the options are remote and the node is not loaded yet.
internal fun updateHoverPath(
    hoverKeyState: MutableState<Any?>,
    remote: Boolean,
    onLoad: suspend (List<NativeCascaderOption>, NativeCascaderOption) -> Unit,
    loadingKeys: SnapshotStateList<Any>,
    scope: CoroutineScope,
    path: NativeCascaderPath,
    isHoverExpandTrigger: Boolean,
) {
    val option = path.last
    val key = nativeCascaderOptionKey(option)
    hoverKeyState.value = key
    if (remote && option.isLeaf == false && option.children == null && key !in loadingKeys) {
        loadingKeys.add(key)
        scope.launch {
            try {
                onLoad(path.nodes, option)
            } finally {
                loadingKeys.remove(key)
            }
        }
    }
}

// A click on a row: a node with children expands, a leaf is chosen.
internal fun handlePath(
    hoverKeyState: MutableState<Any?>, remote: Boolean,
    onLoad: suspend (List<NativeCascaderOption>, NativeCascaderOption) -> Unit,
    loadingKeys: SnapshotStateList<Any>, scope: CoroutineScope, multiple: Boolean, cascade: Boolean,
    values: List<Any?>, onValuesChange: ((List<Any?>) -> Unit)?, canonicalMultipleValues: Set<Any?>,
    allowCheckingNotLoaded: Boolean, expanded: Boolean, effectiveFilterable: Boolean, onValueChange: ((Any?) -> Unit)?,
    clearFilterAfterSelect: Boolean, checkStrategy: NativeCascaderCheckStrategy, formFieldState: NativeFormFieldState?,
    options: List<NativeCascaderOption>, resolvedDisabled: Boolean, requestQueryFocusSignalState: MutableIntState,
    focusManager: FocusManager, show: Boolean?, onShowChange: ((Boolean) -> Unit)?, onFocus: (() -> Unit)?,
    onBlur: (() -> Unit)?, queryState: MutableState<String>, requestTriggerFocusSignalState: MutableIntState,
    innerShowState: MutableState<Boolean>, path: NativeCascaderPath,
) {
    if (resolvedDisabled || path.last.disabled) return
    if (nativeCascaderHasChildren(path.last)) {
        updateHoverPath(hoverKeyState, remote, onLoad, loadingKeys, scope, path, isHoverExpandTrigger = false)
        return
    }
    handleSearchPath(
        hoverKeyState, remote, onLoad, loadingKeys, scope, multiple, checkStrategy, cascade, values, onValuesChange,
        canonicalMultipleValues, allowCheckingNotLoaded, expanded, effectiveFilterable, onValueChange,
        clearFilterAfterSelect, formFieldState, options, resolvedDisabled, requestQueryFocusSignalState, focusManager,
        show, onShowChange, onFocus, onBlur, queryState, requestTriggerFocusSignalState, innerShowState, path,
    )
}

// Chooses path as it stands: in multiple mode its check is toggled, else it becomes the value and
// the popup closes, handing focus back to the trigger.
internal fun handleSearchPath(
    hoverKeyState: MutableState<Any?>, remote: Boolean,
    onLoad: suspend (List<NativeCascaderOption>, NativeCascaderOption) -> Unit,
    loadingKeys: SnapshotStateList<Any>, scope: CoroutineScope, multiple: Boolean,
    checkStrategy: NativeCascaderCheckStrategy, cascade: Boolean, values: List<Any?>,
    onValuesChange: ((List<Any?>) -> Unit)?, canonicalMultipleValues: Set<Any?>, allowCheckingNotLoaded: Boolean,
    expanded: Boolean, effectiveFilterable: Boolean, onValueChange: ((Any?) -> Unit)?, clearFilterAfterSelect: Boolean,
    formFieldState: NativeFormFieldState?, options: List<NativeCascaderOption>, resolvedDisabled: Boolean,
    requestQueryFocusSignalState: MutableIntState, focusManager: FocusManager, show: Boolean?,
    onShowChange: ((Boolean) -> Unit)?, onFocus: (() -> Unit)?, onBlur: (() -> Unit)?, queryState: MutableState<String>,
    requestTriggerFocusSignalState: MutableIntState, innerShowState: MutableState<Boolean>, path: NativeCascaderPath,
) {
    if (resolvedDisabled || path.last.disabled) return
    if (multiple) {
        handleCheckboxClick(
            hoverKeyState, remote, onLoad, loadingKeys, scope, multiple, cascade, values, onValuesChange,
            canonicalMultipleValues, allowCheckingNotLoaded, expanded, effectiveFilterable, onValueChange,
            clearFilterAfterSelect, checkStrategy, formFieldState, options, resolvedDisabled,
            requestQueryFocusSignalState, focusManager, show, onShowChange, onFocus, onBlur, queryState,
            requestTriggerFocusSignalState, innerShowState, path,
        )
        return
    }
    onValueChange?.invoke(path.value)
    formFieldState?.triggerChange()
    if (clearFilterAfterSelect) queryState.value = ""
    if (show == null) innerShowState.value = false
    onShowChange?.invoke(false)
    requestTriggerFocusSignalState.intValue += 1
}

// Toggles the check of path. With cascade the whole branch follows: its leaves are all checked, or
// all unchecked when they already were, and the values are rebuilt by checkStrategy.
internal fun handleCheckboxClick(
    hoverKeyState: MutableState<Any?>, remote: Boolean,
    onLoad: suspend (List<NativeCascaderOption>, NativeCascaderOption) -> Unit,
    loadingKeys: SnapshotStateList<Any>, scope: CoroutineScope, multiple: Boolean, cascade: Boolean,
    values: List<Any?>, onValuesChange: ((List<Any?>) -> Unit)?, canonicalMultipleValues: Set<Any?>,
    allowCheckingNotLoaded: Boolean, expanded: Boolean, effectiveFilterable: Boolean, onValueChange: ((Any?) -> Unit)?,
    clearFilterAfterSelect: Boolean, checkStrategy: NativeCascaderCheckStrategy, formFieldState: NativeFormFieldState?,
    options: List<NativeCascaderOption>, resolvedDisabled: Boolean, requestQueryFocusSignalState: MutableIntState,
    focusManager: FocusManager, show: Boolean?, onShowChange: ((Boolean) -> Unit)?, onFocus: (() -> Unit)?,
    onBlur: (() -> Unit)?, queryState: MutableState<String>, requestTriggerFocusSignalState: MutableIntState,
    innerShowState: MutableState<Boolean>, path: NativeCascaderPath,
) {
    if (resolvedDisabled || path.last.disabled) return
    val next = if (cascade) {
        val leaves = nativeCascaderLeafValues(path.last, allowCheckingNotLoaded)
        val allChecked = leaves.isNotEmpty() && canonicalMultipleValues.containsAll(leaves)
        val checked = if (allChecked) canonicalMultipleValues - leaves.toSet() else canonicalMultipleValues + leaves
        nativeCascaderCheckedValues(options, checked, checkStrategy, allowCheckingNotLoaded)
    } else if (path.value in values) {
        values - path.value
    } else {
        values + path.value
    }
    onValuesChange?.invoke(next)
    formFieldState?.triggerChange()
    if (effectiveFilterable && clearFilterAfterSelect && queryState.value.isNotEmpty()) {
        queryState.value = ""
        // Keeps typing in the search field after the query is cleared.
        requestQueryFocusSignalState.intValue += 1
    }
}

// Clearing empties the search text and reports an empty list (multiple) or null (single).
internal fun clearSelection(
    multiple: Boolean,
    onValuesChange: ((List<Any?>) -> Unit)?,
    onValueChange: ((Any?) -> Unit)?,
    queryState: MutableState<String>,
    uncontrolledValuesState: MutableState<List<Any?>>,
    uncontrolledValueState: MutableState<Any?>,
    formFieldState: NativeFormFieldState,
) {
    queryState.value = ""
    if (multiple) {
        uncontrolledValuesState.value = emptyList()
        onValuesChange?.invoke(emptyList())
    } else {
        uncontrolledValueState.value = null
        onValueChange?.invoke(null)
    }
    formFieldState.triggerChange()
}
