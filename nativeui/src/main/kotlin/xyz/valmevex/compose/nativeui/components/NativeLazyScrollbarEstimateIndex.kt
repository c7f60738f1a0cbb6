/*
 * Estimates a lazy list's total and prefix pixel sizes from a baseline item size, storing only
 * per-index deviations from that baseline in an AVL tree keyed by item index. Each node caches the
 * summed correction of its subtree, so the total size and any prefix size are computed in
 * logarithmic time. updateMeasuredSize inserts, replaces or deletes a deviation and rebalances,
 * and the estimate methods read the cached sums back.
 */
package xyz.valmevex.compose.nativeui.components

import kotlin.math.absoluteValue
import kotlin.math.max

internal class NativeLazyScrollbarEstimateIndex(
    private val totalItemsCount: Int,
    private val baselineItemSizePx: Double,
) {
    /**
     * Null when no measured size differs from the baseline by 0.01 px or more.
     */
    private var root: Node? = null

    private class Node(
        var index: Int,
        var correction: Double,
    ) {
        var left: Node? = null
        var right: Node? = null
        var height: Int = 1
        /**
         * Sum of corrections in this subtree including this node, refreshed by update after every
         * structural change.
         */
        var subtreeCorrection: Double = correction
    }

    fun updateMeasuredSize(
        index: Int,
        sizePx: Double,
    ): Boolean {
        // Out-of-range indices and non-finite or non-positive sizes are rejected and reported as
        // no change.
        if (index !in 0..<totalItemsCount || !sizePx.isFinite() || sizePx <= 0.0) return false

        // Deviations under 0.01 px become null, so the index counts as baseline size; with
        // baseline 40, a size of 40.005 gives null and a size of 52 gives 12.
        val correction = (sizePx - baselineItemSizePx).takeUnless { it.absoluteValue < 0.01 }
        val previous = correctionAt(index)
        // Reports no change when the stored correction already matches, including when both are
        // null.
        if (previous == correction) return false

        root = when {
            correction == null && previous == null -> return false
            correction == null -> remove(root, index)
            else -> put(root, index, correction)
        }
        return true
    }

    fun estimatedItemsSizeBefore(index: Int): Double {
        // Indices are clamped to 0..totalItemsCount; with baseline 40 and a +12 correction at
        // index 1, index 3 gives 40*3+12 = 132.
        val boundedIndex = index.coerceIn(0, totalItemsCount)
        if (boundedIndex == 0) return 0.0

        return baselineItemSizePx * boundedIndex + correctionBefore(boundedIndex)
    }

    fun estimatedItemsSize(): Double = baselineItemSizePx * totalItemsCount + subtreeCorrection(root)

    /**
     * At a node whose index is below the bound, its left subtree and the node itself all lie below
     * it, so their sums are added before moving right.
     */
    private fun correctionBefore(index: Int): Double {
        var node = root
        var total = 0.0
        while (node != null) {
            if (node.index < index) {
                total += subtreeCorrection(node.left) + node.correction
                node = node.right
            } else {
                node = node.left
            }
        }
        return total
    }

    private fun correctionAt(index: Int): Double? {
        var node = root
        while (node != null) {
            node = when {
                index < node.index -> node.left
                index > node.index -> node.right
                else -> return node.correction
            }
        }
        return null
    }

    private fun put(
        node: Node?,
        index: Int,
        correction: Double,
    ): Node {
        if (node == null) return Node(index, correction)
        when {
            index < node.index -> node.left = put(node.left, index, correction)
            index > node.index -> node.right = put(node.right, index, correction)
            else -> node.correction = correction
        }
        return balance(node)
    }

    private fun remove(
        node: Node?,
        index: Int,
    ): Node? {
        if (node == null) return null
        when {
            index < node.index -> node.left = remove(node.left, index)
            index > node.index -> node.right = remove(node.right, index)
            else -> {
                // A node with one child is replaced by that child; with two children it copies its
                // in-order successor and removes that successor from the right subtree.
                if (node.left == null) return node.right
                if (node.right == null) return node.left
                val successor = first(node.right!!)
                node.index = successor.index
                node.correction = successor.correction
                node.right = remove(node.right, successor.index)
            }
        }
        return balance(node)
    }

    private fun first(node: Node): Node =
        generateSequence(node) { it.left }.last()

    /**
     * Refreshes the cache, then rotates when subtree heights differ by more than one; a child
     * leaning the opposite way is rotated first to form a double rotation.
     */
    private fun balance(node: Node): Node {
        update(node)
        return when {
            balanceFactor(node) > 1 -> {
                val right = requireNotNull(node.right)
                if (balanceFactor(right) < 0) node.right = rotateRight(right)
                rotateLeft(node)
            }
            balanceFactor(node) < -1 -> {
                val left = requireNotNull(node.left)
                if (balanceFactor(left) > 0) node.left = rotateLeft(left)
                rotateRight(node)
            }
            else -> node
        }
    }

    private fun rotateLeft(node: Node): Node {
        val replacement = node.right!!
        node.right = replacement.left
        replacement.left = node
        // The demoted node is updated first because the replacement's height and sum depend on it.
        update(node)
        update(replacement)
        return replacement
    }

    private fun rotateRight(node: Node): Node {
        val replacement = node.left!!
        node.left = replacement.right
        replacement.right = node
        update(node)
        update(replacement)
        return replacement
    }

    private fun update(node: Node) {
        node.height = max(height(node.left), height(node.right)) + 1
        node.subtreeCorrection = subtreeCorrection(node.left) + node.correction + subtreeCorrection(node.right)
    }

    /**
     * Positive means right-heavy, negative means left-heavy.
     */
    private fun balanceFactor(node: Node): Int = height(node.right) - height(node.left)

    private fun height(node: Node?): Int = node?.height ?: 0

    private fun subtreeCorrection(node: Node?): Double = node?.subtreeCorrection ?: 0.0
}
