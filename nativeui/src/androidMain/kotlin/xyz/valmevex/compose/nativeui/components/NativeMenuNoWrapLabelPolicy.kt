/*
 * Measures menu label children with unlimited width so their text never wraps. The row then takes
 * the incoming max width, or the widest child's width when width is unbounded. Every child is
 * placed at x = 0 and centred vertically, so children overlap rather than sit in sequence.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints

private object NativeMenuNoWrapLabelPolicy : MeasurePolicy {
    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints,
    ): MeasureResult {
        // Each child gets no width limit but keeps the parent's max height.
        val placeables =
            measurables.map { measurable ->
                measurable.measure(
                    Constraints(
                        minWidth = 0,
                        maxWidth = Int.MAX_VALUE,
                        minHeight = 0,
                        maxHeight = constraints.maxHeight,
                    ),
                )
            }
        val contentWidth = placeables.maxOfOrNull { it.width } ?: 0
        val contentHeight = placeables.maxOfOrNull { it.height } ?: 0

        // With a bounded max width of 200 and a 350-wide child, the row is 200 wide and the child
        // extends past it.
        val width = if (constraints.maxWidth == Constraints.Infinity) contentWidth else constraints.maxWidth
        val finalWidth = width.coerceAtLeast(constraints.minWidth)
        val finalHeight =
            contentHeight.coerceIn(
                constraints.minHeight,
                if (constraints.maxHeight == Constraints.Infinity) contentHeight.coerceAtLeast(constraints.minHeight) else constraints.maxHeight,
            )

        return layout(finalWidth, finalHeight) {
            placeables.forEach { placeable ->
                val y = ((finalHeight - placeable.height) / 2).coerceAtLeast(0)
                placeable.placeRelative(0, y)
            }
        }
    }
}
