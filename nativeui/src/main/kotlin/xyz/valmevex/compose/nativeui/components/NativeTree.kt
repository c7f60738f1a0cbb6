/*
 * Turns raw option data into a resolved tree and works out which keys a check action touches.
 * nativeTreeOptionsFromMaps builds typed options from maps. buildNativeTreeResolved indexes those
 * options into node records by key, a child-to-parent map and, for each node, the set of checkable
 * leaf keys beneath it. nativeTreeAncestors and nativeTreeCheckTargets then read those maps.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
fun rememberNativeTreeController(): NativeTreeController = remember { NativeTreeController() }

/** 未加载（无 children 且 isLeaf == false）的分支节点，仅在允许勾选未加载数据时成立。 */
internal fun nativeTreeIsUnloadedBranch(node: NativeTreeNodeRecord, allowCheckingNotLoaded: Boolean): Boolean =
    allowCheckingNotLoaded && node.option.children == null && node.option.isLeaf == false

/**
 * Follows parent links upward until a key has no entry, nearest parent first; for C under B under
 * A, the result is [B, A], and a root yields an empty list.
 */
internal fun nativeTreeAncestors(key: Any, parentByKey: Map<Any, Any?>): List<Any> {
    val result = mutableListOf<Any>()
    var current = parentByKey[key]
    while (current != null) {
        result += current
        current = parentByKey[current]
    }
    return result
}

private val NativeTreeEasing = CubicBezierEasing(0.4f, 0f, 0.2f, 1f)
private val NativeTreeFadeInEasing = CubicBezierEasing(0.4f, 0f, 1f, 1f)
private val NativeTreeFadeOutEasing = CubicBezierEasing(0f, 0f, 0.2f, 1f)

/**
 * The key falls back to the label when the key field is absent, and both missing throws. A
 * children value that is not a List leaves children null, while an empty list gives empty
 * children. Non-map child entries are dropped.
 */
fun nativeTreeOptionsFromMaps(
    rawOptions: List<Map<String, Any?>>,
    keyField: String = "key",
    labelField: String = "label",
    childrenField: String = "children",
    disabledField: String = "disabled",
    checkboxDisabledField: String = "checkboxDisabled",
    isLeafField: String = "isLeaf",
): List<NativeTreeOption> = rawOptions.map { raw ->
    NativeTreeOption(
        key = raw[keyField] ?: raw[labelField] ?: error("NativeTree option key is required"),
        label = raw[labelField]?.toString().orEmpty(),
        checkboxDisabled = raw[checkboxDisabledField] as? Boolean ?: false,
        disabled = raw[disabledField] as? Boolean ?: false,
        isLeaf = raw[isLeafField] as? Boolean,
        children = (raw[childrenField] as? List<*>)?.let { children ->
            nativeTreeOptionsFromMaps(
                rawOptions = children.filterIsInstance<Map<String, Any?>>(),
                keyField = keyField,
                labelField = labelField,
                childrenField = childrenField,
                disabledField = disabledField,
                checkboxDisabledField = checkboxDisabledField,
                isLeafField = isLeafField,
            )
        },
    )
}

internal fun buildNativeTreeResolved(
    options: List<NativeTreeOption>,
): NativeTreeResolved {
    val nodesByKey = linkedMapOf<Any, NativeTreeNodeRecord>()
    val parentByKey = linkedMapOf<Any, Any?>()
    val checkTargetKeysByNode = linkedMapOf<Any, Set<Any>>()
    fun build(
        items: List<NativeTreeOption>,
        parentKey: Any?,
        depth: Int,
        ancestorLastFlags: List<Boolean>,
    ): List<NativeTreeNodeRecord> = items.mapIndexed { index, option ->
        val key = option.key
        val isLastChild = index == items.lastIndex
        // Roots get no entry, which is what ends the walk in nativeTreeAncestors.
        if (parentKey != null) parentByKey[key] = parentKey
        // Each node carries one flag per ancestor, from the root down, telling whether that
        // ancestor is the last of its siblings.
        val children = build(option.children.orEmpty(), key, depth + 1, ancestorLastFlags + isLastChild)
        // Children are built first, so each record is created with its finished child list.
        val node = NativeTreeNodeRecord(
            option = option,
            parentKey = parentKey,
            level = depth,
            children = children,
            ancestorLastFlags = ancestorLastFlags,
            isFirstChild = index == 0,
            isLastChild = isLastChild,
        )
        // Records are stored children before parent, and a repeated key replaces the earlier
        // record.
        nodesByKey[key] = node
        node
    }
    val roots = build(options, null, 0, emptyList())
    // A node with no children, including one whose children are null, contributes its own key
    // unless disabled. A branch contributes the union of its descendants' targets, ignoring its
    // own flags. For A with leaves B (disabled) and C, A maps to {C}.
    fun collectTargets(node: NativeTreeNodeRecord): Set<Any> {
        val targetKeys = linkedSetOf<Any>()
        if (node.children.isEmpty()) {
            if (!node.disabled && !node.checkboxDisabled) targetKeys += node.key
        } else {
            node.children.forEach { targetKeys.addAll(collectTargets(it)) }
        }
        checkTargetKeysByNode[node.key] = targetKeys
        return targetKeys
    }
    roots.forEach { collectTargets(it) }
    return NativeTreeResolved(roots, nodesByKey, parentByKey, checkTargetKeysByNode)
}

internal fun nativeTreeCheckTargets(
    node: NativeTreeNodeRecord,
    checkTargetKeysByNode: Map<Any, Set<Any>>,
    nodesByKey: Map<Any, NativeTreeNodeRecord>,
    cascade: Boolean,
    allowCheckingNotLoaded: Boolean,
): Set<Any> {
    // 非级联时只勾选节点本身；级联时只取已加载的目标，未加载的分支仅在 allowCheckingNotLoaded 时保留。
    if (!cascade) return if (!node.disabled && !node.checkboxDisabled) setOf(node.key) else emptySet()
    val raw = checkTargetKeysByNode[node.key].orEmpty()
    // Unless unloaded data may be checked, this drops keys of childless nodes marked isLeaf ==
    // false. Keys without a record are kept.
    val gated = raw.filterTo(linkedSetOf()) { key ->
        if (allowCheckingNotLoaded) return@filterTo true
        val rec = nodesByKey[key] ?: return@filterTo true
        !(rec.option.children == null && rec.option.isLeaf == false)
    }
    // The fallback below applies only when no loaded target remains.
    if (gated.isNotEmpty()) return gated
    // 允许勾选未加载的父节点本身（无 children 且 isLeaf == false）。
    if (allowCheckingNotLoaded && !node.disabled && !node.checkboxDisabled &&
        node.option.children == null && node.option.isLeaf == false
    ) {
        return setOf(node.key)
    }
    // An empty result means checking this node changes nothing.
    return emptySet()
}
