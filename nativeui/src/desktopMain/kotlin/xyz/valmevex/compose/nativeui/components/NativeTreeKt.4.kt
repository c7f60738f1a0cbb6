/*
 * Tracks where a dragged tree row would land, and connects a tree controller's actions to local
 * focus, scroll and selection state. updateDropTarget compares the pointer's y with the recorded
 * bounds of the visible rows and picks Before, After or Inside from an edge band. It then checks
 * allowDrop and ancestry, and either records the target, fires hover and over callbacks and may
 * start expanding the row, or resets everything through clearDropTarget. bindController puts
 * lambdas on the controller while a DisposableEffect lives and sets them back to null on dispose.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import xyz.valmevex.compose.nativeui.core.NativeDragSession
import xyz.valmevex.compose.nativeui.core.NativeDropInfo
import xyz.valmevex.compose.nativeui.core.NativeDropPhase
import xyz.valmevex.compose.nativeui.core.NativeDropPosition

/**
 * Passes a null key to emitDragHover and then blanks both target fields, so no old key or position
 * survives after the pointer leaves a valid row.
 */
private fun clearDropTarget(
    dragHoverKey: MutableState<Any?>,
    resolved: NativeTreeResolved,
    onDragLeave: ((NativeTreeOption) -> Unit)?,
    onDragEnter: ((NativeTreeOption) -> Unit)?,
    dropTargetKey: MutableState<Any?>,
    dropTargetPosition: MutableState<NativeDropPosition?>,
) {
    emitDragHover(dragHoverKey, resolved, onDragLeave, onDragEnter, null)
    dropTargetKey.value = null
    dropTargetPosition.value = null
}

private fun updateDropTarget(
    dragSession: NativeDragSession<NativeTreeNodeRecord>,
    visibleNodes: List<NativeTreeVisibleNode>,
    rowBounds: SnapshotStateMap<Any?, Rect>,
    allowDrop: ((NativeDropInfo<NativeTreeOption>) -> Boolean)?,
    resolved: NativeTreeResolved,
    expandOnDragenter: Boolean,
    mergedExpandedKeys: Set<Any?>,
    scope: CoroutineScope,
    onDragOver: ((NativeTreeOption) -> Unit)?,
    dragHoverKey: MutableState<Any?>,
    onDragLeave: ((NativeTreeOption) -> Unit)?,
    onDragEnter: ((NativeTreeOption) -> Unit)?,
    dropTargetKey: MutableState<Any?>,
    dropTargetPosition: MutableState<NativeDropPosition?>,
    disabled: Boolean,
    onLoad: (suspend (NativeTreeOption) -> Boolean)?,
    loadingKeys: SnapshotStateMap<Any?, Boolean>,
    animated: Boolean,
    accordion: Boolean,
    matchInfo: NativeTreeMatchInfo,
    showIrrelevantNodes: Boolean,
    treeMotionActive: MutableState<Boolean>,
    treeMotionRevision: MutableState<Int>,
    treeMotion: MutableState<NativeTreeMotion>,
    expandedKeys: List<Any?>?,
    onUpdateExpandedKeys: ((List<Any?>, List<NativeTreeOption>, NativeTreeExpandMeta) -> Unit)?,
    uncontrolledExpandedKeys: MutableState<List<Any?>>,
    pointer: Offset,
) {
    // When the session has no dragged item, the function returns and leaves the current target
    // untouched.
    val draggingNode = dragSession.draggingItem ?: return
    // Picks the first visible row whose recorded bounds hold the pointer's y, with both edges
    // inclusive. Rows with no recorded bounds are skipped, and x is never checked.
    val hovered = visibleNodes.firstOrNull { item ->
        val bounds = rowBounds[item.node.key] ?: return@firstOrNull false
        bounds.top <= pointer.y && pointer.y <= bounds.bottom
    }
    if (hovered == null) {
        clearDropTarget(dragHoverKey, resolved, onDragLeave, onDragEnter, dropTargetKey, dropTargetPosition)
        return
    }
    val bounds = rowBounds[hovered.node.key] ?: return
    // Pointer within this distance of a row edge drops before/after instead of inside.
    val edgeThreshold = 8f
    // Example: for a row with top 100 and bottom 140, y up to 108 gives Before, y from 132 gives
    // After, and anything between gives Inside. On rows 16 or less tall, the Before test is
    // checked first and so wins where the two bands overlap.
    val position = if (pointer.y <= bounds.top + edgeThreshold) {
        NativeDropPosition.Before
    } else if (pointer.y >= bounds.bottom - edgeThreshold) {
        NativeDropPosition.After
    } else {
        NativeDropPosition.Inside
    }
    // With no allowDrop supplied, every position counts as allowed. The callback is always asked
    // with the Drag phase.
    val allowed = (allowDrop ?: { true })(NativeDropInfo(hovered.node.option, position, NativeDropPhase.Drag))
    // Rejects the dragged row itself. It also rejects any row whose ancestors include the dragged
    // key, which means any descendant of the dragged row.
    if (allowed && draggingNode.key != hovered.node.key &&
        !nativeTreeAncestors(hovered.node.key, resolved.parentByKey).contains(draggingNode.key)
    ) {
        emitDragHover(dragHoverKey, resolved, onDragLeave, onDragEnter, hovered.node.key)
        dropTargetKey.value = hovered.node.key
        dropTargetPosition.value = position
        // Expansion only starts for an Inside hover on a non-leaf row that is not already in
        // mergedExpandedKeys. It runs in the coroutine scope, so a slow onLoad does not block the
        // drag update.
        if (expandOnDragenter && position == NativeDropPosition.Inside &&
            !mergedExpandedKeys.contains(hovered.node.key) && !hovered.node.isLeaf
        ) {
            scope.launch {
                ensureLoaded(
                    disabled,
                    onLoad,
                    loadingKeys,
                    animated,
                    mergedExpandedKeys,
                    accordion,
                    resolved,
                    matchInfo,
                    showIrrelevantNodes,
                    treeMotionActive,
                    treeMotionRevision,
                    treeMotion,
                    expandedKeys,
                    onUpdateExpandedKeys,
                    uncontrolledExpandedKeys,
                    hovered.node,
                )
            }
        }
        // Fires on every accepted update, not only when the pointer first enters the row.
        onDragOver?.invoke(hovered.node.option)
        return
    }
    // A position that is refused or invalid clears the target, just as when no row is hovered.
    clearDropTarget(dragHoverKey, resolved, onDragLeave, onDragEnter, dropTargetKey, dropTargetPosition)
}

private fun DisposableEffectScope.bindController(
    controller: NativeTreeController?,
    focusRequester: FocusRequester,
    focusManager: FocusManager,
    pendingScrollRequest: MutableState<NativeTreeScrollRequest?>,
    pendingKey: MutableState<Any?>,
    mergedCheckedKeys: Set<Any?>,
    resolved: NativeTreeResolved,
    mergedIndeterminateKeys: Set<Any?>,
): DisposableEffectResult {
    // Each action captures the state and sets passed in when the effect ran. The controller
    // lambdas see those values, not later recompositions.
    controller?.focusAction = { focusRequester.requestFocus() }
    controller?.blurAction = { focusManager.clearFocus(true) }
    // Stores the request for later handling. pendingKey is only overwritten when the request
    // carries a key.
    controller?.scrollToAction = { request ->
        pendingScrollRequest.value = request
        request.key?.let { pendingKey.value = it }
    }
    // Keys with no resolved node map to a null option, so keys and options stay aligned index by
    // index.
    controller?.getCheckedDataAction = {
        val keys = mergedCheckedKeys.toList()
        NativeTreeDataSnapshot(keys, keys.map { resolved.nodesByKey[it]?.option })
    }
    controller?.getIndeterminateDataAction = {
        val keys = mergedIndeterminateKeys.toList()
        NativeTreeDataSnapshot(keys, keys.map { resolved.nodesByKey[it]?.option })
    }
    // Clears every installed action on dispose, so the controller no longer calls into this tree's
    // state.
    return onDispose {
        controller?.focusAction = null
        controller?.blurAction = null
        controller?.scrollToAction = null
        controller?.getCheckedDataAction = null
        controller?.getIndeterminateDataAction = null
    }
}
