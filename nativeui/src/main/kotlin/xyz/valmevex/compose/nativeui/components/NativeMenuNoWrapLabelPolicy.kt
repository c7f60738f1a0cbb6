/*
 * Measures label children with no width limit so text stays on one line, then sizes the layout
 * from the incoming bounds and centers each child vertically. The width is the parent's max width
 * when bounded, else the widest child, raised to the min width. The height follows the tallest
 * child, clamped to the constraints.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints

internal object NativeMenuNoWrapLabelPolicy : MeasurePolicy {
    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints,
    ): MeasureResult {
        // An unbounded max width keeps labels from wrapping, while the height stays capped by the
        // parent.
        val labelConstraints =
            Constraints(
                minWidth = 0,
                maxWidth = Int.MAX_VALUE,
                minHeight = 0,
                maxHeight = constraints.maxHeight,
            )

        val placeables = measurables.map { it.measure(labelConstraints) }
        val contentWidth = placeables.maxOfOrNull { it.width } ?: 0
        val contentHeight = placeables.maxOfOrNull { it.height } ?: 0

        // Example: a bounded max width of 200 with a 350-wide label gives a width of 200, and the
        // label extends past the layout.
        val layoutWidth = (if (constraints.maxWidth == Int.MAX_VALUE) contentWidth else constraints.maxWidth)
            .coerceAtLeast(constraints.minWidth)
        val layoutHeight = contentHeight
            .coerceIn(constraints.minHeight, if (constraints.maxHeight == Int.MAX_VALUE) maxOf(contentHeight, constraints.minHeight) else constraints.maxHeight)

        return layout(layoutWidth, layoutHeight) {
            // Vertically center each label inside the layout.
            placeables.forEach { placeable ->
                val y = ((layoutHeight - placeable.height) / 2).coerceAtLeast(0)
                placeable.placeRelative(0, y)
            }
        }
    }
}
