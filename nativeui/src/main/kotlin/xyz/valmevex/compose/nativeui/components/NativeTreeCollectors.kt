/*
 * Walks NativeTreeNodeRecord hierarchies to reduce checked keys to their topmost members, to find
 * which nodes match a label filter, to flatten the expanded tree into an ordered visible list, and
 * to pick the starting expanded keys. Filtering runs in two steps. The match visit fills
 * matchedKeys, relevantKeys and autoExpandedKeys, and the visible-list builder then reads the
 * first two of these from a NativeTreeMatchInfo. The remaining functions are named get and set
 * wrappers over Compose State holders. emitExpanded joins the two parts by writing the
 * uncontrolled expanded state and then notifying the caller.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import xyz.valmevex.compose.nativeui.core.NativeDropPosition

// Adds a checked key only when no ancestor was already added, so the result holds the topmost checked keys.
private fun NativeTreeNodeRecord.deriveNativeTreeCheckStateCollect(
    allCheckedKeys: Set<Any?>,
    compact: LinkedHashSet<Any?>,
    parentIncluded: Boolean,
) {
    val included = allCheckedKeys.contains(key)
    if (included && !parentIncluded) {
        compact.add(key)
        // Descendants are still walked, but with parentIncluded true. This keeps checked
        // descendants out of the result, so checked A with checked child B yields only A.
        children.forEach {
            it.deriveNativeTreeCheckStateCollect(
                allCheckedKeys = allCheckedKeys,
                compact = compact,
                parentIncluded = true,
            )
        }
        return
    }
    // An unchecked node passes the flag down unchanged. With A checked, B unchecked and B's child
    // C checked, C is still skipped because A was added.
    children.forEach {
        it.deriveNativeTreeCheckStateCollect(
            allCheckedKeys = allCheckedKeys,
            compact = compact,
            parentIncluded = parentIncluded,
        )
    }
}

/**
 * This is a case-insensitive substring test on the label. An empty pattern matches every label.
 */
private fun nativeTreeBuildMatchInfoMatches(
    pattern: String,
    option: NativeTreeOption,
): Boolean = option.label.contains(pattern, ignoreCase = true)

// Returns true when the node itself or any of its descendants matches the pattern.
private fun nativeTreeBuildMatchInfoVisit(
    isMatch: (String, NativeTreeOption) -> Boolean,
    pattern: String,
    matchedKeys: LinkedHashSet<Any?>,
    relevantKeys: LinkedHashSet<Any?>,
    parentByKey: Map<Any, Any?>,
    autoExpandedKeys: LinkedHashSet<Any?>,
    node: NativeTreeNodeRecord,
): Boolean {
    val selfMatch = isMatch(pattern, node.option)
    var hasRelevantChild = false
    // Children are visited before the node itself, and none are skipped after a relevant one is
    // found. This lets every matching descendant reach matchedKeys.
    node.children.forEach {
        val childRelevant = nativeTreeBuildMatchInfoVisit(
            isMatch = isMatch,
            pattern = pattern,
            matchedKeys = matchedKeys,
            relevantKeys = relevantKeys,
            parentByKey = parentByKey,
            autoExpandedKeys = autoExpandedKeys,
            node = it,
        )
        if (childRelevant) {
            hasRelevantChild = true
        }
    }
    if (selfMatch) {
        matchedKeys.add(node.key)
    }
    if (!selfMatch && !hasRelevantChild) {
        return false
    }
    relevantKeys.add(node.key)
    // A match with no relevant descendants makes its whole subtree relevant, so filtering on a
    // parent's label still shows all its children. If some descendant also matches, only the
    // relevant branches are kept.
    if (selfMatch && !hasRelevantChild) {
        node.nativeTreeBuildMatchInfoCollectDescendantKeys(relevantKeys)
    }
    // The ancestors come from parentByKey and are marked both relevant and auto-expanded, so the
    // path down to a match stays shown and open. The sets drop the repeats that come from sibling
    // matches.
    val ancestors = nativeTreeAncestors(node.key, parentByKey)
    relevantKeys.addAll(ancestors)
    autoExpandedKeys.addAll(ancestors)
    return true
}

private fun NativeTreeNodeRecord.nativeTreeBuildMatchInfoCollectDescendantKeys(
    relevantKeys: LinkedHashSet<Any?>,
) {
    children.forEach {
        relevantKeys.add(it.key)
        it.nativeTreeBuildMatchInfoCollectDescendantKeys(relevantKeys)
    }
}

private fun nativeTreeCollectVisibleAppend(
    hasPattern: Boolean,
    showIrrelevantNodes: Boolean,
    matchInfo: NativeTreeMatchInfo,
    result: MutableList<NativeTreeVisibleNode>,
    expandedKeys: Set<Any?>,
    node: NativeTreeNodeRecord,
) {
    // Nodes are hidden only when a pattern is active and showIrrelevantNodes is false. Otherwise
    // every node reached is listed, each flagged by whether it matched itself.
    if (hasPattern && !showIrrelevantNodes && !matchInfo.relevantKeys.contains(node.key)) return
    result.add(
        NativeTreeVisibleNode(
            node,
            matchInfo.matchedKeys.contains(node.key),
        ),
    )
    // A collapsed node is listed but its children are not. The pre-order recursion gives the
    // display order from top to bottom.
    if (!expandedKeys.contains(node.key)) return
    val nextNodes = if (hasPattern && !showIrrelevantNodes) {
        node.children.filter { matchInfo.relevantKeys.contains(it.key) }
    } else {
        node.children
    }
    nextNodes.forEach {
        nativeTreeCollectVisibleAppend(
            hasPattern = hasPattern,
            showIrrelevantNodes = showIrrelevantNodes,
            matchInfo = matchInfo,
            result = result,
            expandedKeys = expandedKeys,
            node = it,
        )
    }
}

// Collects the keys of all nodes that have children.
private fun nativeTreeExpandableKeysVisit(
    target: MutableSet<Any?>,
    node: NativeTreeNodeRecord,
) {
    if (node.children.isNotEmpty()) {
        target.add(node.key)
    }
    node.children.forEach {
        nativeTreeExpandableKeysVisit(target, it)
    }
}

private fun nativeTreeDefaultExpandedState(
    defaultExpandAll: Boolean,
    allExpandableKeys: Set<Any?>,
    defaultExpandedKeys: List<Any?>,
): List<Any?> {
    // defaultExpandAll overrides defaultExpandedKeys completely. The explicit list is deduplicated
    // and keeps the order of first occurrence.
    if (defaultExpandAll) {
        return allExpandableKeys.toList()
    }
    return defaultExpandedKeys.distinct()
}

/**
 * Each read and write pair only gets or sets state.value. Writing a MutableState makes Compose
 * recompose the code that reads it.
 */
private fun readUncontrolledExpandedKeys(state: State<List<Any?>>): List<Any?> = state.value

private fun writeUncontrolledExpandedKeys(
    state: MutableState<List<Any?>>,
    value: List<Any?>,
) {
    state.value = value
}

private fun readUncontrolledSelectedKeys(state: State<List<Any?>>): List<Any?> = state.value

private fun writeUncontrolledSelectedKeys(
    state: MutableState<List<Any?>>,
    value: List<Any?>,
) {
    state.value = value
}

private fun readUncontrolledCheckedKeys(state: State<List<Any?>>): List<Any?> = state.value

private fun writeUncontrolledCheckedKeys(
    state: MutableState<List<Any?>>,
    value: List<Any?>,
) {
    state.value = value
}

private fun readDropTargetKey(state: State<Any?>): Any? = state.value

private fun writeDropTargetKey(
    state: MutableState<Any?>,
    value: Any?,
) {
    state.value = value
}

private fun readDropTargetPosition(state: State<NativeDropPosition>): NativeDropPosition = state.value

private fun writeDropTargetPosition(
    state: MutableState<NativeDropPosition>,
    value: NativeDropPosition,
) {
    state.value = value
}

private fun readDragHoverKey(state: State<Any?>): Any? = state.value

private fun writeDragHoverKey(
    state: MutableState<Any?>,
    value: Any?,
) {
    state.value = value
}

private fun readTreeMotion(state: State<NativeTreeMotion?>): NativeTreeMotion? = state.value

private fun writeTreeMotion(
    state: MutableState<NativeTreeMotion?>,
    value: NativeTreeMotion?,
) {
    state.value = value
}

private fun readTreeMotionActive(state: State<Boolean>): Boolean = state.value

private fun writeTreeMotionActive(
    state: MutableState<Boolean>,
    value: Boolean,
) {
    state.value = value
}

private fun readTreeMotionRevision(state: State<Int>): Int = state.value

private fun writeTreeMotionRevision(
    state: MutableState<Int>,
    value: Int,
) {
    state.value = value
}

private fun readPendingKey(state: State<Any?>): Any? = state.value

private fun writePendingKey(
    state: MutableState<Any?>,
    value: Any?,
) {
    state.value = value
}

private fun readPendingScrollRequest(state: State<NativeTreeScrollRequest?>): NativeTreeScrollRequest? = state.value

private fun writePendingScrollRequest(
    state: MutableState<NativeTreeScrollRequest?>,
    value: NativeTreeScrollRequest?,
) {
    state.value = value
}

// Updates the uncontrolled state when no expanded keys are passed in, then reports the new keys with their options.
private fun emitExpanded(
    onUpdateExpandedKeys: ((List<Any?>, List<NativeTreeOption?>, NativeTreeExpandMeta) -> Unit)?,
    expandedKeys: List<Any?>?,
    uncontrolledExpandedKeys: MutableState<List<Any?>>,
    resolved: NativeTreeResolved,
    newExpandedKeys: Set<Any?>,
    meta: NativeTreeExpandMeta,
) {
    // The list follows the iteration order of the given set.
    val next = newExpandedKeys.toList()
    // A null expandedKeys means the component is uncontrolled and owns the state. In controlled
    // mode only the callback sees the change.
    if (expandedKeys == null) {
        writeUncontrolledExpandedKeys(uncontrolledExpandedKeys, next)
    }
    // Keys missing from nodesByKey are reported with a null option, which keeps the keys list and
    // options list the same length and in step.
    onUpdateExpandedKeys?.invoke(
        next,
        next.map { resolved.nodesByKey[it]?.option },
        meta,
    )
}
