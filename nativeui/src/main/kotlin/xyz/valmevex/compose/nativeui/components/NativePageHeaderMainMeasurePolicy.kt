/*
 * Lays out a header row with a required "main" child at the start and an optional "extra" child at
 * the end, both centered vertically. The extra child is measured first at its natural width, and
 * main gets whatever width is left.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.unit.Constraints

internal object NativePageHeaderMainMeasurePolicy : MeasurePolicy {
    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints,
    ): MeasureResult {
        // first throws if no child has layoutId "main".
        val main = measurables.first { it.layoutId == "main" }
        val extra = measurables.firstOrNull { it.layoutId == "extra" }
        val loose = constraints.copy(minWidth = 0, minHeight = 0)
        // Extra is measured with unbounded width, so it keeps its full natural width and main
        // takes any shortfall.
        val extraPlaceable = extra?.measure(loose.copy(maxWidth = Int.MAX_VALUE))
        // For example, with maxWidth 400 and extra 120, main may take up to 280. An extra wider
        // than 400 leaves main 0.
        val mainMaxWidth = if (constraints.hasBoundedWidth) {
            (constraints.maxWidth - (extraPlaceable?.width ?: 0)).coerceAtLeast(0)
        } else {
            Int.MAX_VALUE
        }
        val mainPlaceable = main.measure(loose.copy(maxWidth = mainMaxWidth))
        val contentWidth = mainPlaceable.width + (extraPlaceable?.width ?: 0)
        // With a bounded width the row fills maxWidth, which puts extra at the far edge.
        val layoutWidth = if (constraints.hasBoundedWidth) {
            constraints.maxWidth
        } else {
            contentWidth.coerceIn(constraints.minWidth, constraints.maxWidth)
        }
        val layoutHeight = maxOf(mainPlaceable.height, extraPlaceable?.height ?: 0)
            .coerceIn(constraints.minHeight, constraints.maxHeight)

        return layout(layoutWidth, layoutHeight) {
            // Integer division centers the child vertically, rounding an odd leftover down.
            mainPlaceable.placeRelative(0, (layoutHeight - mainPlaceable.height) / 2)
            if (extraPlaceable != null) {
                extraPlaceable.placeRelative(
                    layoutWidth - extraPlaceable.width,
                    (layoutHeight - extraPlaceable.height) / 2,
                )
            }
        }
    }
}
