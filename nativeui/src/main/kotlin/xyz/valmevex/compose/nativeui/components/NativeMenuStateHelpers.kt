/*
 * Turns menu node trees into dropdown node trees, dropping hidden nodes, and keeps the menu's
 * expanded keys and selected value. Each piece of state is controlled when the caller passes a
 * non-null list or value, and is otherwise held in a MutableState. Expansion helpers read the
 * current keys into a set, edit it, and write it back through setExpanded. setExpanded removes
 * duplicates, updates inner state only when uncontrolled, and always notifies the callback.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState

/**
 * Hidden nodes are skipped at every depth: group children are filtered here, and option children
 * are filtered by the recursive call.
 */
internal fun menuNodesToDropdown(nodes: List<NativeMenuNode>): List<NativeDropdownNode> = nodes.mapNotNull { node ->
    if (!node.show) return@mapNotNull null
    when (node) {
        is NativeMenuDividerOption -> NativeDropdownDividerOption(
            key = node.key,
            show = node.show,
        )

        is NativeMenuGroupOption -> NativeDropdownGroupOption(
            key = node.key,
            label = node.label,
            icon = node.icon,
            show = node.show,
            children = node.children.filter { it.show }.map(::menuOptionToDropdown),
        )

        is NativeMenuOption -> menuOptionToDropdown(node)
    }
}

/**
 * Mutually recursive with menuNodesToDropdown, so nested submenus convert to any depth.
 */
internal fun menuOptionToDropdown(option: NativeMenuOption): NativeDropdownOption = NativeDropdownOption(
    key = option.key,
    label = option.label,
    disabled = option.disabled,
    icon = option.icon,
    show = option.show,
    children = menuNodesToDropdown(option.children),
)

internal fun defaultExpandedState(
    defaultExpandAll: Boolean,
    options: List<NativeMenuNode>,
    defaultExpandedKeys: List<Any?>,
    parentMap: Map<Any, Any?>,
    selectedKey: Any?,
): List<Any?> {
    // Expand-all is used only if it actually yields keys; with no expandable options it falls
    // through to the explicit keys, then to the selected key's ancestors.
    val expandAllDefault = if (defaultExpandAll) collectExpandableKeys(options) else emptyList()
    return (
        if (expandAllDefault.isNotEmpty()) {
            expandAllDefault
        } else if (defaultExpandedKeys.isNotEmpty()) {
            defaultExpandedKeys
        } else {
            buildMenuAncestorKeys(parentMap, selectedKey)
        }
        ).distinct()
}

/**
 * A controlled list wins even when empty; the inner state is then ignored.
 */
internal fun currentExpandedKeys(
    expandedKeys: List<Any?>?,
    innerExpanded: MutableState<List<Any?>>,
): List<Any?> = (expandedKeys ?: innerExpanded.value).distinct()

private fun setExpanded(
    expandedKeys: List<Any?>?,
    onUpdateExpandedKeys: ((List<Any?>) -> Unit)?,
    innerExpanded: MutableState<List<Any?>>,
    next: List<Any?>,
) {
    val normalized = next.distinct()
    // Controlled callers own the list, so only the callback carries the change to them.
    if (expandedKeys == null) {
        innerExpanded.value = normalized
    }
    onUpdateExpandedKeys?.invoke(normalized)
}

internal fun nativeMenuSetValue(
    value: Any?,
    onUpdateValue: ((Any?, NativeMenuOption) -> Unit)?,
    onSelect: ((Any?, NativeMenuOption) -> Unit)?,
    innerValue: MutableState<Any?>,
    nextKey: Any?,
    item: NativeMenuOption,
) {
    // A null value counts as uncontrolled, so the inner state stores the new key.
    if (value == null) {
        innerValue.value = nextKey
    }
    onUpdateValue?.invoke(nextKey, item)
    onSelect?.invoke(nextKey, item)
}

private fun collapseBranch(
    targetKey: Any?,
    expandedSet: MutableSet<Any?>,
) {
    expandedSet.remove(targetKey)
}

// In accordion mode, opening a top-level branch collapses the other top-level branches.
internal fun toggleExpand(
    accordion: Boolean,
    topLevelExpandableKeys: Set<Any?>,
    expandedKeys: List<Any?>?,
    innerExpanded: MutableState<List<Any?>>,
    onUpdateExpandedKeys: ((List<Any?>) -> Unit)?,
    targetKey: Any?,
) {
    val expandedSet = currentExpandedKeys(expandedKeys, innerExpanded).toMutableSet()
    // Collapsing removes only the target key; keys of nested branches stay in the set and reappear
    // when it reopens.
    if (expandedSet.contains(targetKey)) {
        collapseBranch(targetKey, expandedSet)
        setExpanded(expandedKeys, onUpdateExpandedKeys, innerExpanded, expandedSet.toList())
        return
    }
    // The accordion rule applies only to top-level keys; opening a nested branch leaves its
    // siblings open.
    if (accordion && topLevelExpandableKeys.contains(targetKey)) {
        topLevelExpandableKeys.forEach { if (it != targetKey) collapseBranch(it, expandedSet) }
    }
    expandedSet.add(targetKey)
    setExpanded(expandedKeys, onUpdateExpandedKeys, innerExpanded, expandedSet.toList())
}

// Expands every ancestor of the given key (or the current value) so the option becomes visible.
internal fun showOptionInternal(
    mergedValue: Any?,
    parentMap: Map<Any, Any?>,
    accordion: Boolean,
    topLevelExpandableKeys: Set<Any?>,
    expandedKeys: List<Any?>?,
    innerExpanded: MutableState<List<Any?>>,
    onUpdateExpandedKeys: ((List<Any?>) -> Unit)?,
    key: Any?,
): Any? {
    // Returns null without touching state when neither a key nor a current value exists.
    val target = key ?: mergedValue ?: return null
    val expandedSet = currentExpandedKeys(expandedKeys, innerExpanded).toMutableSet()
    val ancestors = mutableListOf<Any?>()
    // Walks parent links until a null parent. For example, with c→b, b→a and a→null, the list is
    // [b, a], nearest first and root last.
    var cursor = parentMap[target]
    while (cursor != null) {
        ancestors += cursor
        cursor = parentMap[cursor]
    }
    if (accordion) {
        // The last match is the outermost top-level ancestor.
        val topLevelAncestor = ancestors.lastOrNull { topLevelExpandableKeys.contains(it) }
        if (topLevelAncestor != null) {
            topLevelExpandableKeys.forEach { if (it != topLevelAncestor) collapseBranch(it, expandedSet) }
        }
        expandedSet.addAll(ancestors)
        // In accordion mode this writes even with no ancestors, so other top-level branches may
        // still collapse.
        setExpanded(expandedKeys, onUpdateExpandedKeys, innerExpanded, expandedSet.toList())
        return target
    }
    if (ancestors.isNotEmpty()) {
        setExpanded(expandedKeys, onUpdateExpandedKeys, innerExpanded, (expandedSet + ancestors).toList())
    }
    return target
}
