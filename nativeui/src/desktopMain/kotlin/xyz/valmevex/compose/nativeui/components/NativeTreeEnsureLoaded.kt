/*
 * Lazily loads a tree node's children through a suspend callback and records the Loading, Loaded
 * or Idle state on the node's data record. Disabled nodes, nodes already in flight and nodes that
 * are not Idle or already have children are skipped. On success, with animation off and the node
 * not yet expanded, it builds the next expanded key set with collectExpand and applies it through
 * applyExpandedKeysChange as a Load-triggered change. A failed or throwing load returns the node
 * to Idle so it can be retried.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap

internal suspend fun NativeTreeNodeRecord.ensureLoaded(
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
    if (disabled) return
    // loadingKeys guards against duplicates, so a second call made while the first is suspended in
    // onLoad returns here.
    if (loadingKeys[key] == true) return
    // Loading or Loaded nodes, and nodes that already have children, never trigger a load.
    val needsLoad = node.loadState == NativeTreeLoadState.Idle && node.dataRecord.children.isEmpty()
    if (!needsLoad) return
    loadingKeys[key] = true
    nativeTreeUpdateLoadState(node.dataRecord, NativeTreeLoadState.Loading, resolved)
    val success = try {
        // A null onLoad counts as success, so the node is marked Loaded without fetching anything.
        onLoad?.invoke(node.data) ?: true
    } catch (_: Throwable) {
        // Any exception from onLoad is treated as a failed load rather than propagated.
        false
    }
    // The in-flight marker is cleared whatever the outcome, before the final state is written.
    loadingKeys.remove(key)
    if (success) {
        nativeTreeUpdateLoadState(node.dataRecord, NativeTreeLoadState.Loaded, resolved)
        // Auto-expansion is skipped when animated, or when the key is already expanded.
        if (!animated && key !in mergedExpandedKeys) {
            val nextExpandedKeys = collectExpand(
                key = key,
                accordion = accordion,
                resolved = resolved,
                match = matchInfo,
                showIrrelevantNodes = showIrrelevantNodes
            )
            applyExpandedKeysChange(
                nextExpandedKeys = nextExpandedKeys,
                collapsedKeys = mergedExpandedKeys.filterNot { it in nextExpandedKeys },
                trigger = NativeTreeExpandTrigger.Load,
                triggerNode = node.data,
                animated = animated,
                treeMotionActive = treeMotionActive,
                treeMotionRevision = treeMotionRevision,
                treeMotion = treeMotion,
                expandedKeys = expandedKeys,
                onUpdateExpandedKeys = onUpdateExpandedKeys,
                uncontrolledExpandedKeys = uncontrolledExpandedKeys,
                resolved = resolved
            )
        }
    } else {
        // Resetting to Idle makes needsLoad true again while children stay empty, so a later call
        // retries.
        nativeTreeUpdateLoadState(node.dataRecord, NativeTreeLoadState.Idle, resolved)
    }
}
