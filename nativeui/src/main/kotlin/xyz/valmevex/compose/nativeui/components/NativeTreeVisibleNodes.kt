/*
 * Derives what a tree shows from its node records: cascaded check state, search match info, the
 * flat list of visible rows and the render list that splices in an expand or collapse motion.
 * Match info from nativeTreeBuildMatchInfo feeds nativeTreeCollectVisible. Its preorder row list
 * then drives rendering and the keyboard helpers that look for the next enabled row. Ancestor
 * walks use parentByKey and stop at the first key whose parent is missing or null.
 */
package xyz.valmevex.compose.nativeui.components

import xyz.valmevex.compose.nativeui.core.NativeDropInfo
import xyz.valmevex.compose.nativeui.core.NativeDropPosition

private fun deriveNativeTreeCheckState(
    roots: List<NativeTreeNodeRecord>,
    rawCheckedKeys: Set<Any>,
    resolved: NativeTreeResolved,
    checkStrategy: NativeTreeCheckStrategy,
    cascade: Boolean,
    allowCheckingNotLoaded: Boolean,
): NativeTreeDerivedCheckState {
    val allCheckedKeys = linkedSetOf<Any>()
    val leafCheckedKeys = linkedSetOf<Any>()
    val indeterminateKeys = linkedSetOf<Any>()

    // Children are visited first so a parent can derive its state from them.
    fun visit(node: NativeTreeNodeRecord) {
        node.children.forEach { visit(it) }
        val key = node.key
        // Nodes outside the cascade take their state straight from the raw keys, and only leaves
        // count toward the Child strategy. A cascading parent ignores its own raw key and is
        // derived from its children alone.
        if (!cascade || node.isLeaf || node.disabled) {
            if (key in rawCheckedKeys) {
                allCheckedKeys += key
                if (node.isLeaf) {
                    leafCheckedKeys += key
                }
            }
            return
        }
        // Unless allowCheckingNotLoaded is set, a lazy child that is not loaded and has no
        // children is skipped, so it cannot keep its parent from being checked.
        val eligibleChildren = node.children.filter { child ->
            allowCheckingNotLoaded || child.isLeaf || nativeTreeNodeLoaded(child) || child.children.isNotEmpty()
        }
        when {
            // A parent with no eligible children stays neither checked nor indeterminate, even if
            // its own key is in rawCheckedKeys.
            eligibleChildren.isEmpty() -> Unit
            // Example: with three eligible children, all three checked makes the parent checked.
            // If only one is checked or indeterminate, the parent is indeterminate, and if none
            // is, the parent stays unchecked.
            eligibleChildren.all { it.key in allCheckedKeys } -> allCheckedKeys += key
            eligibleChildren.any { it.key in allCheckedKeys || it.key in indeterminateKeys } -> indeterminateKeys += key
        }
    }

    roots.forEach { visit(it) }
    val checkedKeys = when (checkStrategy) {
        NativeTreeCheckStrategy.All -> allCheckedKeys
        NativeTreeCheckStrategy.Child -> leafCheckedKeys
        NativeTreeCheckStrategy.Parent -> {
            val compact = linkedSetOf<Any>()

            // Keeps only the topmost checked keys of each checked subtree.
            fun collect(node: NativeTreeNodeRecord, parentIncluded: Boolean) {
                val included = node.key in allCheckedKeys
                if (included && !parentIncluded) {
                    compact += node.key
                }
                node.children.forEach { collect(it, parentIncluded || included) }
            }

            roots.forEach { collect(it, false) }
            compact
        }
    }
    return NativeTreeDerivedCheckState(
        checkedKeys = checkedKeys,
        indeterminateKeys = indeterminateKeys,
    )
}

internal fun nativeTreeBuildMatchInfo(
    roots: List<NativeTreeNodeRecord>,
    pattern: String,
    filter: ((String, NativeTreeOption) -> Boolean)?,
    parentByKey: Map<Any, Any?>,
): NativeTreeMatchInfo {
    if (pattern.isBlank()) {
        return NativeTreeMatchInfo(
            active = false,
            matchedKeys = emptySet(),
            relevantKeys = emptySet(),
            autoExpandedKeys = emptySet(),
        )
    }
    // The default matcher is a case-insensitive substring test on the label. A custom filter
    // receives the untrimmed pattern first, then the option.
    val matcher = filter ?: { value, option -> option.label.contains(value, ignoreCase = true) }
    val matched = linkedSetOf<Any>()
    val relevant = linkedSetOf<Any>()
    val autoExpanded = linkedSetOf<Any>()

    // A match makes itself and all of its ancestors relevant; the ancestors are expanded.
    fun visit(node: NativeTreeNodeRecord) {
        if (matcher(pattern, node.option)) {
            matched += node.key
            relevant += node.key
            // Only ancestors are auto-expanded, so a matched node shows its own children only if
            // it is already in expandedKeys.
            var parent = parentByKey[node.key]
            while (parent != null) {
                relevant += parent
                autoExpanded += parent
                parent = parentByKey[parent]
            }
        }
        // Children are searched whether or not their parent matched, so matches nested under
        // matches are all recorded.
        node.children.forEach { visit(it) }
    }

    roots.forEach { visit(it) }
    return NativeTreeMatchInfo(
        active = true,
        matchedKeys = matched,
        relevantKeys = relevant,
        autoExpandedKeys = autoExpanded,
    )
}

internal fun nativeTreeCollectVisible(
    roots: List<NativeTreeNodeRecord>,
    expandedKeys: Set<Any>,
    matchInfo: NativeTreeMatchInfo,
    showIrrelevantNodes: Boolean,
): List<NativeTreeVisibleNode> {
    val hasPattern = matchInfo.active
    val out = mutableListOf<NativeTreeVisibleNode>()

    fun append(node: NativeTreeNodeRecord) {
        // A node dropped here takes its whole subtree with it, because its children are never
        // appended.
        if (hasPattern && !showIrrelevantNodes && node.key !in matchInfo.relevantKeys) return
        out += NativeTreeVisibleNode(node, node.key in matchInfo.matchedKeys)
        // Search auto-expansion applies only while a pattern is active, so clearing the search
        // falls back to expandedKeys alone.
        val expanded = node.key in expandedKeys || (hasPattern && node.key in matchInfo.autoExpandedKeys)
        if (expanded) {
            node.children.forEach { append(it) }
        }
    }

    roots.forEach { append(it) }
    return out
}

internal fun nativeTreeRenderEntries(
    visibleNodes: List<NativeTreeVisibleNode>,
    motion: NativeTreeMotion?,
): List<NativeTreeRenderEntry> {
    if (motion == null) {
        return visibleNodes.map { NativeTreeRenderEntry.Node(it) }
    }
    // In Expand mode the motion items are drawn inside the motion entry, so they are left out as
    // plain rows to avoid drawing them twice. Other modes remove nothing.
    val collapsingSubtreeKeys = if (motion.mode == NativeTreeMotionMode.Expand) {
        motion.items.mapTo(linkedSetOf()) { it.node.key }
    } else {
        emptySet<Any?>()
    }
    return buildList {
        visibleNodes.forEach { visibleNode ->
            if (visibleNode.node.key !in collapsingSubtreeKeys) {
                add(NativeTreeRenderEntry.Node(visibleNode))
            }
            // The motion entry goes right after its parent's row. If that parent is not visible,
            // no motion entry is emitted.
            if (visibleNode.node.key == motion.parentKey) {
                add(NativeTreeRenderEntry.Motion(motion))
            }
        }
    }
}

internal fun nativeTreeFirstEnabledKey(visibleNodes: List<NativeTreeVisibleNode>): Any? =
    visibleNodes.firstOrNull { !it.node.disabled }?.node?.key

internal fun nativeTreeNextEnabledKey(
    visibleNodes: List<NativeTreeVisibleNode>,
    startIndex: Int,
    step: Int,
): Any? {
    // The walk starts at startIndex itself and moves by step. Example: from index 2 with step -1,
    // if rows 2 and 1 are disabled, the key of row 0 is returned, and null once the cursor leaves
    // the list.
    var cursor = startIndex
    while (cursor in visibleNodes.indices) {
        val node = visibleNodes[cursor].node
        if (!node.disabled) return node.key
        cursor += step
    }
    return null
}

internal fun nativeTreeDefaultAllowDrop(
    info: NativeDropInfo<NativeTreeOption>,
): Boolean {
    val data = info.item
    // A drop is refused only when it goes Inside an item that is not marked non-leaf and has no
    // children. A null isLeaf falls through to the children check.
    return when {
        data.isLeaf == false -> true
        !data.children.isNullOrEmpty() -> true
        info.dropPosition != NativeDropPosition.Inside -> true
        else -> false
    }
}
