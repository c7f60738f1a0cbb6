/*
 * Lets a visible-row wrapper trigger the same lazy load as its underlying node by passing every
 * argument to node.ensureLoaded unchanged.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap

private suspend fun NativeTreeVisibleNode.ensureLoaded(
    disabled: Boolean,
    onLoad: (suspend (NativeTreeOption) -> Boolean)?,
    loadingKeys: SnapshotStateMap<Any, Boolean>,
    animated: Boolean,
    mergedExpandedKeys: Set<Any>,
    accordion: Boolean,
    resolved: NativeTreeResolved,
    matchInfo: NativeTreeMatchInfo,
    showIrrelevantNodes: Boolean,
    treeMotionActive: MutableState<Boolean>,
    treeMotionRevision: MutableState<Int>,
    treeMotion: MutableState<NativeTreeMotion?>,
    expandedKeys: List<Any>,
    onUpdateExpandedKeys: ((List<Any>, List<NativeTreeOption>, NativeTreeExpandMeta) -> Unit)?,
    uncontrolledExpandedKeys: MutableState<List<Any>>
) {
    // All fifteen parameters are forwarded by name, so the guards, state changes and expansion
    // come only from the node's own ensureLoaded.
    node.ensureLoaded(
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
        uncontrolledExpandedKeys = uncontrolledExpandedKeys
    )
}
