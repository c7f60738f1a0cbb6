/*
 * Draws the tree's loading spinner and drag-and-drop indicator, adapts a checkbox toggle to a
 * no-argument callback, and runs recursive pre-order walks that compute check state. Each check
 * walk resolves a node's check targets, tests them against a set of checked keys, and adds the
 * node's key to sets owned by the caller before visiting its children. Because the output sets are
 * LinkedHashSets, keys come out in pre-order tree order. The collect walk is separate: it takes an
 * already filled set of checked keys and keeps only the top-most ones.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.core.NativeDropPosition

/**
 * Strokes a 280° open arc that starts at 24°, leaving an 80° gap with rounded ends. The whole arc
 * is rotated about the centre of the draw area by `rotation.value` degrees, so a changing rotation
 * turns the gap around the ring.
 */
internal fun nativeTreeLoadingSpinnerDraw(
    rotation: State<Float>,
    color: Color,
    strokeWidth: Dp,
    drawScope: DrawScope,
) {
    // The rotation state is read here, when drawing, not by the caller.
    drawScope.rotate(rotation.value) {
        drawArc(
            color,
            startAngle = 24f,
            sweepAngle = 280f,
            useCenter = false,
            style = Stroke(width = strokeWidth.toPx(), cap = StrokeCap.Round),
        )
    }
}

/** Ignores the new check state and runs the caller-supplied toggle callback. */
private fun nativeTreeCheckboxHostToggle(onToggleCheck: () -> Unit, on: Boolean) {
    onToggleCheck()
}

/** The drop-position indicator: a rounded-rectangle border for `Inside`, or an edge line for `Before`/`After`. */
private fun nativeTreeDropMarkDraw(position: NativeDropPosition, color: Color, drawScope: DrawScope) {
    with(drawScope) {
        when (position) {
            // All three marks use a 2 dp stroke, converted to pixels at the current density.
            NativeDropPosition.Inside -> drawRoundRect(color, style = Stroke(width = 2.dp.toPx()))
            // `Before` draws along the top edge (y = 0) and `After` along the bottom edge (y =
            // size.height).
            NativeDropPosition.Before -> drawLine(color, Offset(0f, 0f), Offset(size.width, 0f), strokeWidth = 2.dp.toPx())
            NativeDropPosition.After -> drawLine(
                color,
                Offset(0f, size.height),
                Offset(size.width, size.height),
                strokeWidth = 2.dp.toPx(),
            )
        }
    }
}

/** Pre-order walk that derives checked/indeterminate state from `targetCheckedKeys` using each node's check targets. */
private fun deriveNativeTreeCheckedStatusVisit(
    resolved: NativeTreeResolved,
    cascadeCheckState: Boolean,
    allowCheckingNotLoadedNodes: Boolean,
    checked: LinkedHashSet<Any>,
    indeterminate: LinkedHashSet<Any>,
    targetCheckedKeys: Set<Any>,
    node: NativeTreeNodeRecord,
) {
    val targets = nativeTreeCheckTargets(
        node,
        resolved.checkTargetKeysByNode,
        resolved.nodesByKey,
        cascadeCheckState,
        allowCheckingNotLoadedNodes,
    )
    val anyChecked = targets.any { it in targetCheckedKeys }
    // A node with no targets is never checked, and because `anyChecked` is also false it is never
    // indeterminate either. For example, with targets {a, b}: checked keys {a} makes the node
    // indeterminate, and {a, b} makes it checked.
    val allChecked = targets.isNotEmpty() && targets.all { it in targetCheckedKeys }
    // Checked wins over indeterminate, so a node's key lands in at most one of the two sets.
    if (allChecked) checked += node.key else if (anyChecked) indeterminate += node.key
    node.children.forEach {
        deriveNativeTreeCheckedStatusVisit(
            resolved,
            cascadeCheckState,
            allowCheckingNotLoadedNodes,
            checked,
            indeterminate,
            targetCheckedKeys,
            it,
        )
    }
}

/**
 * Pre-order walk that collects the key of every fully-checked node into `allCheckedKeys`, and the
 * keys of fully-checked leaves or unloaded branches into `leafCheckedKeys`.
 */
private fun nativeTreeCompressCheckedKeysVisit(
    resolved: NativeTreeResolved,
    cascadeCheckState: Boolean,
    allowCheckingNotLoadedNodes: Boolean,
    allCheckedKeys: LinkedHashSet<Any>,
    leafCheckedKeys: LinkedHashSet<Any>,
    targetCheckedKeys: Set<Any>,
    node: NativeTreeNodeRecord,
) {
    val targets = nativeTreeCheckTargets(
        node,
        resolved.checkTargetKeysByNode,
        resolved.nodesByKey,
        cascadeCheckState,
        allowCheckingNotLoadedNodes,
    )
    val allChecked = targets.isNotEmpty() && targets.all { it in targetCheckedKeys }
    // A fully checked unloaded branch counts as a leaf even if it has children, so its key is
    // kept.
    val isUnloaded = nativeTreeIsUnloadedBranch(node, allowCheckingNotLoadedNodes)
    if (allChecked) {
        allCheckedKeys += node.key
        if (node.children.isEmpty() || isUnloaded) {
            leafCheckedKeys += node.key
        }
    }
    node.children.forEach {
        nativeTreeCompressCheckedKeysVisit(
            resolved,
            cascadeCheckState,
            allowCheckingNotLoadedNodes,
            allCheckedKeys,
            leafCheckedKeys,
            targetCheckedKeys,
            it,
        )
    }
}

/** Collects the highest fully-checked keys into `target`, skipping those below an already-collected ancestor. */
private fun nativeTreeCompressCheckedKeysCollect(
    checked: LinkedHashSet<Any>,
    target: LinkedHashSet<Any>,
    node: NativeTreeNodeRecord,
    ancestorIsChecked: Boolean,
) {
    val checkedHere = node.key in checked
    // Once a node is collected, every descendant sees `ancestorIsChecked = true` and is skipped.
    // For example, with R → C → G all checked, only R is collected. If R is unchecked and C is
    // checked, C is collected and G is skipped.
    if (checkedHere && !ancestorIsChecked) {
        target += node.key
        node.children.forEach { nativeTreeCompressCheckedKeysCollect(checked, target, it, ancestorIsChecked = true) }
    } else {
        // An unchecked node passes its ancestor flag down unchanged. This lets a checked
        // descendant below it still be collected when no ancestor was.
        node.children.forEach { nativeTreeCompressCheckedKeysCollect(checked, target, it, ancestorIsChecked = ancestorIsChecked) }
    }
}

/** Pre-order walk that sorts nodes by `rawCheckedKeys` into fully-checked, leaf-checked and indeterminate keys. */
private fun deriveNativeTreeCheckStateVisit(
    resolved: NativeTreeResolved,
    cascadeCheckState: Boolean,
    allowCheckingNotLoadedNodes: Boolean,
    allCheckedKeys: LinkedHashSet<Any>,
    leafCheckedKeys: LinkedHashSet<Any>,
    indeterminateKeys: LinkedHashSet<Any>,
    rawCheckedKeys: Set<Any>,
    node: NativeTreeNodeRecord,
) {
    val targets = nativeTreeCheckTargets(
        node,
        resolved.checkTargetKeysByNode,
        resolved.nodesByKey,
        cascadeCheckState,
        allowCheckingNotLoadedNodes,
    )
    val anyChecked = targets.any { it in rawCheckedKeys }
    val allChecked = targets.isNotEmpty() && targets.all { it in rawCheckedKeys }
    val isUnloaded = nativeTreeIsUnloadedBranch(node, allowCheckingNotLoadedNodes)
    // This combines the two walks above in one pass: the same all/any test, plus the
    // leaf-or-unloaded rule for `leafCheckedKeys`.
    if (allChecked) {
        allCheckedKeys += node.key
        if (node.children.isEmpty() || isUnloaded) {
            leafCheckedKeys += node.key
        }
    } else if (anyChecked) {
        indeterminateKeys += node.key
    }
    node.children.forEach {
        deriveNativeTreeCheckStateVisit(
            resolved,
            cascadeCheckState,
            allowCheckingNotLoadedNodes,
            allCheckedKeys,
            leafCheckedKeys,
            indeterminateKeys,
            rawCheckedKeys,
            it,
        )
    }
}
