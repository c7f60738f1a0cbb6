/*
 * Renders the per-row checkbox slot and drop-position marker of a tree, and works out which nodes
 * show as checked or indeterminate from a set of source keys. deriveNativeTreeCheckedStatus first
 * expands the source keys into target keys through nativeTreeCheckTargets. It then walks every
 * root depth first, so each parent's state is built from its children's results.
 * nativeTreeCompressCheckedKeys reduces a target set according to the chosen
 * NativeTreeCheckStrategy. Both walks share the disabled and loaded rules defined at the end.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.core.NativeDropPosition

/**
 * Centers the checkbox in a slot one indent wide and as tall as the node content, both taken from
 * spec.
 */
@Composable
internal fun NativeTreeCheckboxHost(
    checked: Boolean,
    indeterminate: Boolean,
    disabled: Boolean,
    spec: NativeTreeSpec,
    onToggleCheck: () -> Unit,
) {
    Box(
        modifier = Modifier
            .width(spec.indent)
            .height(spec.nodeContentHeight),
        contentAlignment = Alignment.Center,
    ) {
        // The Boolean the checkbox reports is ignored, and each change just calls onToggleCheck;
        // remember keyed on that callback keeps the adapter lambda the same across recompositions
        // until the callback changes.
        NativeCheckbox(
            checked = checked,
            disabled = disabled,
            indeterminate = indeterminate,
            onCheckedChange = remember(onToggleCheck) { { _: Boolean -> onToggleCheck() } },
        )
    }
}

/**
 * Draws the drop indicator over the whole row box: Before and After put a line at the top or
 * bottom edge, and Inside tints and outlines the whole row.
 */
@Composable
internal fun BoxScope.NativeTreeDropMark(
    position: NativeDropPosition,
    color: Color,
) {
    // The draw lambda is remembered per position and color, so the Canvas keeps the same lambda
    // while neither changes.
    Canvas(
        modifier = Modifier.matchParentSize(),
        onDraw = remember<DrawScope.() -> Unit>(position, color) {
            {
                val y = when (position) {
                    NativeDropPosition.Before -> 0f
                    NativeDropPosition.Inside -> size.height / 2f
                    NativeDropPosition.After -> size.height
                }
                if (position == NativeDropPosition.Inside) {
                    // Inside draws a fill at 16% alpha of color under a 1.5 dp outline, both
                    // covering the full canvas.
                    drawRect(
                        color = color.copy(alpha = 0.16f),
                        topLeft = Offset(0f, 0f),
                        size = size,
                    )
                    drawRect(
                        color = color,
                        topLeft = Offset(0f, 0f),
                        size = size,
                        style = Stroke(width = 1.5.dp.toPx()),
                    )
                } else {
                    drawLine(
                        color = color,
                        start = Offset(0f, y),
                        end = Offset(size.width, y),
                        strokeWidth = 2.dp.toPx(),
                    )
                    // The 3 dp dot is centered at x = 0, so its left half lies left of the canvas
                    // bounds.
                    drawCircle(
                        color = color,
                        radius = 3.dp.toPx(),
                        center = Offset(0f, y),
                    )
                }
            }
        },
    )
}

/**
 * Maps each key to its node, skipping keys missing from nodesByKey, and unions the targets
 * nativeTreeCheckTargets yields for each; duplicates collapse in the set.
 */
private fun nativeTreeNormalizeRawChecked(
    checkedKeys: List<Any>,
    resolved: NativeTreeResolved,
    cascadeCheck: Boolean,
    allowCheckingNotLoaded: Boolean,
): Set<Any> = buildSet {
    checkedKeys.forEach { key ->
        val node = resolved.nodesByKey[key] ?: return@forEach
        addAll(nativeTreeCheckTargets(node, resolved.checkTargetKeysByNode, resolved.nodesByKey, cascadeCheck, allowCheckingNotLoaded))
    }
}

/**
 * Does the same mapping as nativeTreeNormalizeRawChecked on the source set, giving the target set
 * the walk below tests membership against.
 */
private fun nativeTreeExpandCheckedTargets(
    sourceCheckedKeys: Set<Any>,
    resolved: NativeTreeResolved,
    cascadeCheck: Boolean,
    allowCheckingNotLoaded: Boolean,
): Set<Any> = buildSet {
    sourceCheckedKeys.forEach { key ->
        val node = resolved.nodesByKey[key] ?: return@forEach
        addAll(nativeTreeCheckTargets(node, resolved.checkTargetKeysByNode, resolved.nodesByKey, cascadeCheck, allowCheckingNotLoaded))
    }
}

/**
 * Checked and indeterminate keys are collected in post-order, children before parents, and
 * returned with the expanded target set.
 */
internal fun deriveNativeTreeCheckedStatus(
    roots: List<NativeTreeNodeRecord>,
    sourceCheckedKeys: Set<Any>,
    resolved: NativeTreeResolved,
    cascadeCheck: Boolean,
    allowCheckingNotLoaded: Boolean,
): NativeTreeCheckedStatus {
    val targetCheckedKeys = nativeTreeExpandCheckedTargets(sourceCheckedKeys, resolved, cascadeCheck, allowCheckingNotLoaded)
    val checkedKeys = linkedSetOf<Any>()
    val indeterminateKeys = linkedSetOf<Any>()

    // Returns (checked, indeterminate) for the subtree rooted at node; recursion depth equals tree
    // depth.
    fun visit(node: NativeTreeNodeRecord): Pair<Boolean, Boolean> {
        val selfEnabled = !nativeTreeNodeDisabled(node)
        val selfChecked = node.key in targetCheckedKeys && selfEnabled
        // With cascadeCheck this is always true; otherwise a leaf not yet loaded is refused unless
        // allowCheckingNotLoaded is set.
        val selfAllows = cascadeCheck ||
            allowCheckingNotLoaded ||
            node.children.isNotEmpty() ||
            nativeTreeNodeLoaded(node) ||
            node.children.isNotEmpty()

        // Under cascade a branch is not a check target itself; it is checked through its children.
        var allChecked = selfEnabled && selfAllows && (selfChecked || (cascadeCheck && node.children.isNotEmpty()))
        var anyChecked = selfEnabled && selfChecked && selfAllows
        var hasPartial = false

        node.children
            .forEach { child ->
                val childResult = visit(child)
                // Example under cascade: parent P has target leaf A and non-target leaf B; A
                // returns (true, false) and B returns (false, false), so P ends with allChecked
                // false and anyChecked true and becomes indeterminate.
                allChecked = allChecked && childResult.first
                anyChecked = anyChecked || childResult.first || childResult.second
                hasPartial = hasPartial || childResult.second
            }

        // With cascade, a node counts as checked only if it is a target or a branch, and every
        // child subtree is fully checked. A disabled descendant therefore leaves its ancestors
        // indeterminate at most.
        val checked = selfEnabled && selfAllows && if (cascadeCheck) {
            allChecked
        } else {
            selfChecked
        }
        val indeterminate = selfEnabled && selfAllows && if (cascadeCheck) {
            !allChecked && (anyChecked || hasPartial)
        } else {
            selfChecked
        }

        // Checked is tested first, so a key lands in at most one of the two sets even when both
        // flags are true.
        if (checked) {
            checkedKeys += node.key
        } else if (indeterminate) {
            indeterminateKeys += node.key
        }

        return checked to indeterminate
    }

    roots.forEach { visit(it) }
    return NativeTreeCheckedStatus(checkedKeys, indeterminateKeys, targetCheckedKeys)
}

/**
 * Without cascade the targets are returned as given; with cascade the tree is walked to find
 * enabled target nodes and nodes whose whole subtree consists of enabled targets.
 */
internal fun nativeTreeCompressCheckedKeys(
    roots: List<NativeTreeNodeRecord>,
    targetCheckedKeys: Set<Any>,
    resolved: NativeTreeResolved,
    checkStrategy: NativeTreeCheckStrategy,
    cascadeCheck: Boolean,
    allowCheckingNotLoaded: Boolean,
): Set<Any> {
    if (!cascadeCheck) return targetCheckedKeys
    val allCheckedKeys = linkedSetOf<Any>()
    val visibleLeafKeys = linkedSetOf<Any>()

    fun visit(node: NativeTreeNodeRecord): Boolean {
        // This is always true here, because the early return leaves only the cascade case.
        val selfAllows = cascadeCheck ||
            allowCheckingNotLoaded ||
            node.children.isNotEmpty() ||
            nativeTreeNodeLoaded(node) ||
            node.children.isNotEmpty()
        val selfChecked = node.key in targetCheckedKeys && selfAllows && !nativeTreeNodeDisabled(node)
        // map visits every child before all is evaluated; passing visit straight to all would stop
        // at the first false and leave later subtrees out of both sets. A leaf's empty child list
        // gives true.
        val childChecked = node.children
            .map(::visit)
            .all { it }
        // Unlike the status walk, a branch counts as fully checked only if its own key is also a
        // target.
        val allChecked = selfChecked && childChecked
        if (allChecked) allCheckedKeys.add(node.key)
        // Collects every enabled target, branches included, not only leaves.
        if (selfChecked) visibleLeafKeys.add(node.key)
        return allChecked
    }

    roots.forEach { visit(it) }
    return when (checkStrategy) {
        NativeTreeCheckStrategy.All -> allCheckedKeys
        NativeTreeCheckStrategy.Child -> visibleLeafKeys
        NativeTreeCheckStrategy.Parent -> {
            val compact = linkedSetOf<Any>()

            // Keeps only the topmost fully checked nodes.
            fun collect(
                node: NativeTreeNodeRecord,
                parentIncluded: Boolean,
            ) {
                // Example: A is fully checked with a fully checked child A1, so only A is added; a
                // sibling B that is not fully checked, with a fully checked child B1, adds B1.
                val include = node.key in allCheckedKeys && !parentIncluded
                if (include) compact.add(node.key)
                node.children.forEach { collect(it, parentIncluded || include) }
            }

            roots.forEach { collect(it, false) }
            compact
        }
    }
}

// Disabled for checking: the node itself or only its checkbox is disabled.
internal fun nativeTreeNodeDisabled(node: NativeTreeNodeRecord): Boolean = node.disabled || node.checkboxDisabled

// A node counts as loaded once its option carries a children list, even an empty one.
internal fun nativeTreeNodeLoaded(node: NativeTreeNodeRecord): Boolean = node.option.children != null
