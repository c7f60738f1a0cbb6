/*
 * Handles user actions on tree nodes: expanding or collapsing, checking, selecting, and loading
 * children on demand. Each handler starts from the current key set, builds the next set, and
 * reports it through an optional update callback together with the options looked up in
 * resolved.nodesByKey. Check and select write the uncontrolled state only when their controlled
 * key list is null. Expansion also drives the shared motion state (revision, motion, active flag),
 * which blocks further toggles while an animation runs. nativeTreeEnsureLoaded awaits onLoad,
 * holds the node's key in loadingKeys meanwhile, and then hands off to the expand toggle.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap

// NativeTree helpers that toggle expansion, checking and selection of tree nodes, and the lazy loading of a node's children.
private fun nativeTreeToggleExpand(disabled: Boolean, animated: Boolean, mergedExpandedKeys: Set<Any>, accordion: Boolean, resolved: NativeTreeResolved, matchInfo: NativeTreeMatchInfo, showIrrelevantNodes: Boolean, treeMotionActive: MutableState<Boolean>, treeMotionRevision: MutableState<Int>, treeMotion: MutableState<NativeTreeMotion?>, expandedKeys: List<Any>?, onUpdateExpandedKeys: ((List<Any>, List<NativeTreeOption?>, NativeTreeExpandMeta) -> Unit)?, uncontrolledExpandedKeys: MutableState<List<Any>>, node: NativeTreeNodeRecord) {
    if (disabled || node.disabled || node.isLeaf) return
    // While an animated expand or collapse is still running, further toggles are ignored so that
    // animations never overlap.
    if (animated && readTreeMotionActive(treeMotionActive)) return
    // Works on a copy so the caller's merged set is left unchanged.
    val nextExpanded: MutableSet<Any> = mergedExpandedKeys.toMutableSet()
    val shouldExpand: Boolean = !nextExpanded.contains(node.key)
    if (shouldExpand) {
        // In accordion mode, expanding a node collapses its siblings.
        if (accordion) {
            // Only sibling keys are removed, so expanded descendants of those siblings keep their
            // keys and reappear when the sibling is expanded again.
            resolved.nodesByKey.values.filter {
                return@filter it.parentKey == node.parentKey && it.key != node.key
            }.forEach {
                nextExpanded.remove(it.key)
            }
        }
        nextExpanded.add(node.key)
    } else {
        nextExpanded.remove(node.key)
    }
    // The subtree is collected with nextExpanded, so expanding a node also brings in grandchildren
    // that were already expanded. Without animation the list is empty and the else branch runs.
    val visibleSubtree: List<NativeTreeVisibleNode> = if (animated) nativeTreeCollectVisible(node.children, nextExpanded, matchInfo, showIrrelevantNodes) else emptyList()
    if (visibleSubtree.isNotEmpty()) {
        // The revision is raised before the motion is written so the motion carries the new value,
        // for example 3 becomes 4.
        writeTreeMotionRevision(treeMotionRevision, readTreeMotionRevision(treeMotionRevision) + 1)
        writeTreeMotion(treeMotion, NativeTreeMotion(parentKey = node.key, mode = if (shouldExpand) NativeTreeMotionMode.Expand else NativeTreeMotionMode.Collapse, nodes = visibleSubtree, revision = readTreeMotionRevision(treeMotionRevision)))
        writeTreeMotionActive(treeMotionActive, true)
    } else {
        // With nothing to animate, the motion is cleared and the active flag is reset so the next
        // toggle is not blocked.
        writeTreeMotion(treeMotion, null)
        writeTreeMotionActive(treeMotionActive, false)
    }
    nativeTreeEmitExpanded(expandedKeys, onUpdateExpandedKeys, uncontrolledExpandedKeys, resolved, nextExpanded, NativeTreeExpandMeta(option = node.option, action = if (shouldExpand) NativeTreeExpandAction.Expand else NativeTreeExpandAction.Collapse))
}

private fun nativeTreeEmitChecked(resolved: NativeTreeResolved, checkStrategy: NativeTreeCheckStrategy, cascade: Boolean, allowCheckingNotLoaded: Boolean, checkedKeys: List<Any>?, onUpdateCheckedKeys: ((List<Any>, List<NativeTreeOption?>, NativeTreeCheckMeta) -> Unit)?, onUpdateIndeterminateKeys: ((List<Any>, List<NativeTreeOption?>) -> Unit)?, uncontrolledCheckedKeys: MutableState<List<Any>>, rawChecked: Set<Any>, meta: NativeTreeCheckMeta) {
    // The raw set is compressed by checkStrategy first. Only the compressed set is stored,
    // reported and used to derive the indeterminate keys.
    val nextChecked: Set<Any> = nativeTreeCompressCheckedKeys(roots = resolved.roots, checkedKeys = rawChecked, resolved = resolved, checkStrategy = checkStrategy, cascade = cascade, allowCheckingNotLoaded = allowCheckingNotLoaded)
    val keyList: List<Any> = nextChecked.toList()
    if (checkedKeys == null) writeUncontrolledCheckedKeys(uncontrolledCheckedKeys, keyList)
    val status: NativeTreeCheckedStatus = deriveNativeTreeCheckedStatus(roots = resolved.roots, checkedKeys = nextChecked, resolved = resolved, cascade = cascade, allowCheckingNotLoaded = allowCheckingNotLoaded)
    val nextIndeterminate: List<Any> = status.indeterminateKeys.toList()
    // An option is null for any key that resolved.nodesByKey does not contain.
    onUpdateCheckedKeys?.invoke(keyList, keyList.map {
        return@map resolved.nodesByKey[it]?.option
    }, meta)
    onUpdateIndeterminateKeys?.invoke(nextIndeterminate, nextIndeterminate.map {
        return@map resolved.nodesByKey[it]?.option
    })
}

private fun nativeTreeToggleCheck(checkable: Boolean, disabled: Boolean, cascade: Boolean, checkStrategy: NativeTreeCheckStrategy, resolved: NativeTreeResolved, allowCheckingNotLoaded: Boolean, checkedStatus: NativeTreeCheckedStatus, checkedKeys: List<Any>?, onUpdateCheckedKeys: ((List<Any>, List<NativeTreeOption?>, NativeTreeCheckMeta) -> Unit)?, onUpdateIndeterminateKeys: ((List<Any>, List<NativeTreeOption?>) -> Unit)?, uncontrolledCheckedKeys: MutableState<List<Any>>, node: NativeTreeNodeRecord) {
    if (!(checkable && !disabled && !node.disabled && !node.checkboxDisabled)) return
    // With cascade off and the Child strategy, only leaves can be toggled.
    if (!cascade && checkStrategy == NativeTreeCheckStrategy.Child && !node.isLeaf) return
    val targets: Set<Any> = nativeTreeCheckTargets(node = node, checkTargetKeysByNode = resolved.checkTargetKeysByNode, nodesByKey = resolved.nodesByKey, cascade = cascade, allowCheckingNotLoaded = allowCheckingNotLoaded)
    // An empty target set means there is nothing to toggle, so no callback fires.
    if (targets.isEmpty()) return
    // Starts from the status's targetKeys rather than from the compressed checked keys, so
    // compression is applied afresh in nativeTreeEmitChecked.
    val nextRaw: MutableSet<Any> = checkedStatus.targetKeys.toMutableSet()
    // Checks all targets unless every one of them is already checked.
    val shouldCheck: Boolean = !targets.all { t -> checkedStatus.targetKeys.contains(t) }
    // Targets {a, b} with only a checked: shouldCheck is true and both are added. With both
    // checked, both are removed.
    if (shouldCheck) nextRaw.addAll(targets) else nextRaw.removeAll(targets)
    nativeTreeEmitChecked(resolved = resolved, checkStrategy = checkStrategy, cascade = cascade, allowCheckingNotLoaded = allowCheckingNotLoaded, checkedKeys = checkedKeys, onUpdateCheckedKeys = onUpdateCheckedKeys, onUpdateIndeterminateKeys = onUpdateIndeterminateKeys, uncontrolledCheckedKeys = uncontrolledCheckedKeys, rawChecked = nextRaw, meta = NativeTreeCheckMeta(option = node.option, action = if (shouldCheck) NativeTreeCheckAction.Check else NativeTreeCheckAction.Uncheck))
}

private fun nativeTreeToggleSelect(selectable: Boolean, disabled: Boolean, mergedSelectedKeys: Set<Any>, multiple: Boolean, cancelable: Boolean, selectedKeys: List<Any>?, onUpdateSelectedKeys: ((List<Any>, List<NativeTreeOption?>, NativeTreeSelectMeta) -> Unit)?, pendingKey: MutableState<Any?>, uncontrolledSelectedKeys: MutableState<List<Any>>, resolved: NativeTreeResolved, node: NativeTreeNodeRecord) {
    if (!selectable || disabled || node.disabled) return
    // The pending key is recorded for every allowed click, even when the click deselects the node.
    writePendingKey(pendingKey, node.key)
    // Multiple with {a, b}: clicking b gives {a}. Single with {a}: clicking a gives the empty set
    // if cancelable and keeps {a} otherwise. Clicking c gives {c}.
    val nextKeys: Set<Any> = if (multiple) if (mergedSelectedKeys.contains(node.key)) mergedSelectedKeys - node.key else mergedSelectedKeys + node.key else if (mergedSelectedKeys.contains(node.key) && cancelable) emptySet<Any>() else setOf<Any>(node.key)
    if (selectedKeys == null) writeUncontrolledSelectedKeys(uncontrolledSelectedKeys, nextKeys.toList())
    // The action is Select whenever the node's key ends up in the result, including a
    // non-cancelable click on a node that is already selected.
    onUpdateSelectedKeys?.invoke(nextKeys.toList(), nextKeys.toList().map {
        return@map resolved.nodesByKey[it]?.option
    }, NativeTreeSelectMeta(option = node.option, action = if (nextKeys.contains(node.key)) NativeTreeSelectAction.Select else NativeTreeSelectAction.Unselect))
}

// Loads a node's children through onLoad before expanding it; the node expands unless onLoad returns false.
private suspend fun nativeTreeEnsureLoaded(disabled: Boolean, onLoad: (suspend (NativeTreeOption) -> Boolean?)?, loadingKeys: SnapshotStateMap<Any, Boolean>, animated: Boolean, mergedExpandedKeys: Set<Any>, accordion: Boolean, resolved: NativeTreeResolved, matchInfo: NativeTreeMatchInfo, showIrrelevantNodes: Boolean, treeMotionActive: MutableState<Boolean>, treeMotionRevision: MutableState<Int>, treeMotion: MutableState<NativeTreeMotion?>, expandedKeys: List<Any>?, onUpdateExpandedKeys: ((List<Any>, List<NativeTreeOption?>, NativeTreeExpandMeta) -> Unit)?, uncontrolledExpandedKeys: MutableState<List<Any>>, node: NativeTreeNodeRecord) {
    if (disabled || node.disabled) return
    // Loading happens only when onLoad exists, the option has no children list, and isLeaf is
    // explicitly false. Otherwise the node just toggles.
    val shouldLoad: Boolean = onLoad != null && node.option.children == null && node.option.isLeaf == false
    if (!shouldLoad) {
        nativeTreeToggleExpand(disabled, animated, mergedExpandedKeys, accordion, resolved, matchInfo, showIrrelevantNodes, treeMotionActive, treeMotionRevision, treeMotion, expandedKeys, onUpdateExpandedKeys, uncontrolledExpandedKeys, node)
        return
    }
    // A second click while the same node is still loading is ignored.
    if (loadingKeys[node.key] == true) return
    loadingKeys[node.key] = true
    try {
        // A result of true or null expands the node and only false stops it. An exception from
        // onLoad propagates without expanding.
        val shouldExpand: Boolean = onLoad(node.option) != false
        // The uncontrolled keys are read again after the suspension because the merged set passed
        // in may be stale by then. In controlled mode the passed set is used.
        val currentExpanded: Set<Any> = if (expandedKeys == null) uncontrolledExpandedKeys.value.toSet() else mergedExpandedKeys
        if (shouldExpand) nativeTreeToggleExpand(disabled, animated, currentExpanded, accordion, resolved, matchInfo, showIrrelevantNodes, treeMotionActive, treeMotionRevision, treeMotion, expandedKeys, onUpdateExpandedKeys, uncontrolledExpandedKeys, node)
    } finally {
        // The loading mark is removed even when onLoad throws or the coroutine is cancelled.
        loadingKeys.remove(node.key)
    }
}
