/*
 * Lays out a page header from child measurables tagged by layout id: one required title and at
 * most one optional actions child, measured in that order.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.unit.Constraints

/**
 * Gives page-header trailing actions their own width before the title is
 * measured; the title then gets the remaining width. Both are centered
 * vertically, the title at the start and the actions at the end.
 */
private object NativePageHeaderMeasurePolicy : MeasurePolicy {
    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints,
    ): MeasureResult {
        // first throws if no child carries the "main" layout id, while "extra" may be absent.
        val main = measurables.first { it.layoutId == "main" }
        val extra = measurables.firstOrNull { it.layoutId == "extra" }

        val looseConstraints = constraints.copy(minWidth = 0, minHeight = 0)
        // Actions get unbounded width, so only the title shrinks, down to zero; e.g. maxWidth 300
        // and actions 120 leave the title at most 180.
        val extraPlaceable = extra?.measure(looseConstraints.copy(maxWidth = Int.MAX_VALUE))
        val availableMainWidth = if (constraints.hasBoundedWidth) {
            (constraints.maxWidth - (extraPlaceable?.width ?: 0)).coerceAtLeast(0)
        } else {
            Int.MAX_VALUE
        }
        val mainPlaceable = main.measure(looseConstraints.copy(maxWidth = availableMainWidth))

        val contentWidth = mainPlaceable.width + (extraPlaceable?.width ?: 0)
        // A bounded header always fills maxWidth, so the actions reach the end edge even when the
        // content is narrower.
        val width = if (constraints.hasBoundedWidth) {
            constraints.maxWidth
        } else {
            contentWidth.coerceIn(constraints.minWidth, constraints.maxWidth)
        }
        // Height follows the taller child, clamped to the constraints.
        val height = maxOf(mainPlaceable.height, extraPlaceable?.height ?: 0)
            .coerceIn(constraints.minHeight, constraints.maxHeight)

        return layout(width, height) {
            mainPlaceable.placeRelative(
                x = 0,
                y = (height - mainPlaceable.height) / 2,
            )
            // placeRelative mirrors both x positions in right-to-left layouts.
            extraPlaceable?.placeRelative(
                x = width - extraPlaceable.width,
                y = (height - extraPlaceable.height) / 2,
            )
        }
    }
}
