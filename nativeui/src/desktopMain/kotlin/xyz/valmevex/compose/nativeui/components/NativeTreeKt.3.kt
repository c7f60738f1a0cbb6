/*
 * Routes a click on a tree node to select, expand or check actions, and turns changes of the
 * drag-hover key into leave and enter callbacks. performNodeAction receives the tree's state and
 * callbacks as parameters and passes each action only the subset it needs: toggleSelect,
 * ensureLoaded or toggleCheck. Expansion is started with scope.launch rather than called directly,
 * so the click handler returns without waiting for it. emitDragHover uses readDragHoverKey and
 * writeDragHoverKey to compare the stored hover key with the new one, and fires callbacks only
 * when the key changes.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 解析 NodeClickBehavior，按默认顺序处理 select / toggle-expand / toggleCheck。
 */
private fun performNodeAction(
    disabled: Boolean,
    overrideDefaultNodeClickBehavior: ((NativeTreeOption) -> NativeTreeClickBehavior)?,
    scope: CoroutineScope,
    selectable: Boolean,
    expandOnClick: Boolean,
    checkOnClickByOption: ((NativeTreeOption) -> Boolean)?,
    checkOnClick: Boolean,
    checkable: Boolean,
    cascade: Boolean,
    checkStrategy: NativeTreeCheckStrategy,
    resolved: NativeTreeResolved,
    allowCheckingNotLoaded: Boolean,
    checkedStatus: NativeTreeCheckedStatus,
    checkedKeys: List<Any>,
    onUpdateCheckedKeys: (List<Any>, List<NativeTreeOption>, NativeTreeCheckMeta) -> Unit,
    onUpdateIndeterminateKeys: (List<Any>, List<NativeTreeOption>) -> Unit,
    uncontrolledCheckedKeys: MutableState<List<Any>>,
    onLoad: (suspend (NativeTreeOption) -> Boolean)?,
    loadingKeys: SnapshotStateMap<Any, Boolean>,
    animated: Boolean,
    mergedExpandedKeys: Set<Any>,
    accordion: Boolean,
    matchInfo: NativeTreeMatchInfo,
    showIrrelevantNodes: Boolean,
    treeMotionActive: MutableState<Boolean>,
    treeMotionRevision: MutableState<Int>,
    treeMotion: MutableState<NativeTreeMotion?>,
    expandedKeys: List<Any>,
    onUpdateExpandedKeys: (List<Any>, List<NativeTreeOption>, NativeTreeExpandMeta) -> Unit,
    uncontrolledExpandedKeys: MutableState<List<Any>>,
    mergedSelectedKeys: Set<Any>,
    multiple: Boolean,
    cancelable: Boolean,
    selectedKeys: List<Any>,
    onUpdateSelectedKeys: (List<Any>, List<NativeTreeOption>, NativeTreeSelectMeta) -> Unit,
    pendingKey: MutableState<Any?>,
    uncontrolledSelectedKeys: MutableState<List<Any>>,
    node: NativeTreeNodeRecord,
) {
    // A click on a disabled tree or a disabled node is dropped before the override is consulted,
    // so the override is never called for disabled nodes.
    if (disabled || node.disabled) return
    // The override is asked once per click with the node's option; with no override function, the
    // Default behavior applies.
    val behavior = overrideDefaultNodeClickBehavior?.invoke(node.option)
        ?: NativeTreeClickBehavior.Default
    when (behavior) {
        NativeTreeClickBehavior.Default -> {
            // In Default mode the three actions are gated independently, so one click can select,
            // expand and check the same node, started in that order.
            if (selectable) {
                toggleSelect(
                    selectable = selectable,
                    disabled = disabled,
                    mergedSelectedKeys = mergedSelectedKeys,
                    multiple = multiple,
                    cancelable = cancelable,
                    selectedKeys = selectedKeys,
                    onUpdateSelectedKeys = onUpdateSelectedKeys,
                    pendingKey = pendingKey,
                    uncontrolledSelectedKeys = uncontrolledSelectedKeys,
                    resolved = resolved,
                    node = node,
                )
            }
            // Expansion on click applies only to nodes for which isLeaf() is false; clicking a
            // leaf never reaches ensureLoaded from this branch.
            if (expandOnClick && !node.isLeaf()) {
                scope.launch {
                    ensureLoaded(
                        disabled = disabled,
                        onLoad = onLoad,
                        loadingKeys = loadingKeys,
                        animated = animated,
                        mergedExpandedKeys = mergedExpandedKeys,
                        accordion = accordion,
                        resolved = resolved,
                        matchInfo = matchInfo,
                        showIrrelevantNodes = showIrrelevantNodes,
                        treeMotionActive = treeMotionActive,
                        treeMotionRevision = treeMotionRevision,
                        treeMotion = treeMotion,
                        expandedKeys = expandedKeys,
                        onUpdateExpandedKeys = onUpdateExpandedKeys,
                        uncontrolledExpandedKeys = uncontrolledExpandedKeys,
                        node = node,
                    )
                }
            }
            // A per-option answer replaces the global flag whenever checkOnClickByOption is given.
            // For example, if it returns false, no check happens even when checkOnClick is true.
            // If it is null, checkOnClick decides. In both cases checkable must also be true.
            if ((checkOnClickByOption?.invoke(node.option) ?: checkOnClick) && checkable) {
                toggleCheck(
                    checkable = checkable,
                    disabled = disabled,
                    cascade = cascade,
                    checkStrategy = checkStrategy,
                    resolved = resolved,
                    allowCheckingNotLoaded = allowCheckingNotLoaded,
                    checkedStatus = checkedStatus,
                    checkedKeys = checkedKeys,
                    onUpdateCheckedKeys = onUpdateCheckedKeys,
                    onUpdateIndeterminateKeys = onUpdateIndeterminateKeys,
                    uncontrolledCheckedKeys = uncontrolledCheckedKeys,
                    node = node,
                )
            }
        }
        // The explicit behaviors each run exactly one action and skip the Default gates
        // (selectable, expandOnClick, isLeaf, checkOnClick). The flags are still passed to the
        // called function.
        NativeTreeClickBehavior.ToggleSelect -> toggleSelect(
            selectable = selectable,
            disabled = disabled,
            mergedSelectedKeys = mergedSelectedKeys,
            multiple = multiple,
            cancelable = cancelable,
            selectedKeys = selectedKeys,
            onUpdateSelectedKeys = onUpdateSelectedKeys,
            pendingKey = pendingKey,
            uncontrolledSelectedKeys = uncontrolledSelectedKeys,
            resolved = resolved,
            node = node,
        )
        // Unlike Default, this branch launches ensureLoaded for leaf nodes too, because there is
        // no isLeaf check here.
        NativeTreeClickBehavior.ToggleExpand -> scope.launch {
            ensureLoaded(
                disabled = disabled,
                onLoad = onLoad,
                loadingKeys = loadingKeys,
                animated = animated,
                mergedExpandedKeys = mergedExpandedKeys,
                accordion = accordion,
                resolved = resolved,
                matchInfo = matchInfo,
                showIrrelevantNodes = showIrrelevantNodes,
                treeMotionActive = treeMotionActive,
                treeMotionRevision = treeMotionRevision,
                treeMotion = treeMotion,
                expandedKeys = expandedKeys,
                onUpdateExpandedKeys = onUpdateExpandedKeys,
                uncontrolledExpandedKeys = uncontrolledExpandedKeys,
                node = node,
            )
        }
        NativeTreeClickBehavior.ToggleCheck -> toggleCheck(
            checkable = checkable,
            disabled = disabled,
            cascade = cascade,
            checkStrategy = checkStrategy,
            resolved = resolved,
            allowCheckingNotLoaded = allowCheckingNotLoaded,
            checkedStatus = checkedStatus,
            checkedKeys = checkedKeys,
            onUpdateCheckedKeys = onUpdateCheckedKeys,
            onUpdateIndeterminateKeys = onUpdateIndeterminateKeys,
            uncontrolledCheckedKeys = uncontrolledCheckedKeys,
            node = node,
        )
        // None ignores the click and changes no state.
        NativeTreeClickBehavior.None -> Unit
    }
}

/**
 * 从拖拽命中结果触发 dragEnter / dragLeave 回调。
 */
internal fun emitDragHover(
    dragHoverKey: MutableState<Any?>,
    resolved: NativeTreeResolved,
    onDragLeave: ((NativeTreeOption) -> Unit)?,
    onDragEnter: ((NativeTreeOption) -> Unit)?,
    nextKey: Any?,
) {
    // An unchanged key produces no callbacks, and two nulls count as unchanged. Repeated hit-test
    // results over the same node are therefore silent.
    if (readDragHoverKey(dragHoverKey) == nextKey) return
    // Leave fires for the previous node before writeDragHoverKey runs, and enter fires after it. A
    // key that is missing from nodesByKey gets no callback, but the new key is still stored.
    readDragHoverKey(dragHoverKey)?.let { previous ->
        resolved.nodesByKey[previous]?.option?.let { option ->
            onDragLeave?.invoke(option)
        }
    }
    writeDragHoverKey(dragHoverKey, nextKey)
    // A null nextKey means the drag left every node, so only onDragLeave fires. Moving from null
    // to a node fires only onDragEnter.
    nextKey?.let { current ->
        resolved.nodesByKey[current]?.option?.let { option ->
            onDragEnter?.invoke(option)
        }
    }
}
