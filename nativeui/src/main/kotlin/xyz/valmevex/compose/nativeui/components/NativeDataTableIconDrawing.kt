/*
 * Draws sort, filter and expand icons directly into a DrawScope, with every point given as a
 * fraction of the scope's width and height so each icon scales to whatever area it is given. The
 * sorter fills two triangles, while the filter and the expand chevron are stroked outlines with
 * round caps. A small helper also sums a list of Dp widths.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

// Draws the up and down sort triangles; the one opposite the active order is dimmed.
internal fun drawSorterIcon(
    color: Color,
    order: NativeDataTableSortOrder,
    scope: androidx.compose.ui.graphics.drawscope.DrawScope,
) {
    val w = scope.size.width
    val h = scope.size.height
    // The up triangle spans 0.18 to 0.42 of the height and the down triangle 0.58 to 0.82, leaving
    // a gap between them; in a 16 px tall scope the up triangle runs from y 2.88 to 6.72.
    val upTriangle = Path().apply {
        moveTo(w * 0.5f, h * 0.18f)
        lineTo(w * 0.82f, h * 0.42f)
        lineTo(w * 0.18f, h * 0.42f)
        close()
    }
    val downTriangle = Path().apply {
        moveTo(w * 0.18f, h * 0.58f)
        lineTo(w * 0.82f, h * 0.58f)
        lineTo(w * 0.5f, h * 0.82f)
        close()
    }
    // Any order other than Ascend or Descend leaves both triangles at full opacity.
    val upAlpha = if (order == NativeDataTableSortOrder.Descend) 0.36f else 1f
    val downAlpha = if (order == NativeDataTableSortOrder.Ascend) 0.36f else 1f
    // drawPath fills by default, so the triangles are solid.
    scope.drawPath(upTriangle, color.copy(alpha = upAlpha))
    scope.drawPath(downTriangle, color.copy(alpha = downAlpha))
}

/**
 * Strokes a funnel outline: a wide top edge narrowing to a short stem.
 */
internal fun drawFilterIcon(
    filtered: Boolean,
    iconColor: Color,
    scope: androidx.compose.ui.graphics.drawscope.DrawScope,
) {
    // Stroke widths are in pixels, so a filtered column gets a slightly heavier outline rather
    // than a new shape.
    val strokeWidth = if (filtered) 1.8f else 1.5f
    val path = Path().apply {
        moveTo(scope.size.width * 0.18f, scope.size.height * 0.24f)
        lineTo(scope.size.width * 0.82f, scope.size.height * 0.24f)
        lineTo(scope.size.width * 0.58f, scope.size.height * 0.52f)
        lineTo(scope.size.width * 0.58f, scope.size.height * 0.78f)
        lineTo(scope.size.width * 0.42f, scope.size.height * 0.86f)
        lineTo(scope.size.width * 0.42f, scope.size.height * 0.52f)
        // close joins the stem's left side back to the top-left corner, completing the funnel.
        close()
    }
    scope.drawPath(
        path = path,
        color = iconColor,
        style = Stroke(width = strokeWidth, cap = StrokeCap.Round),
    )
}

// Draws a chevron pointing down when expanded and right when collapsed.
internal fun drawExpandIcon(
    rowExpandable: Boolean,
    iconColor: Color,
    resolvedColor: Color,
    expandIconExpanded: Boolean,
    scope: androidx.compose.ui.graphics.drawscope.DrawScope,
) {
    // A row that cannot expand shows a faded chevron, iconColor at 38% alpha, in place of
    // resolvedColor.
    val strokeColor = if (rowExpandable) {
        resolvedColor
    } else {
        iconColor.copy(alpha = 0.38f)
    }
    val path = Path()
    // Both chevrons are open two-segment paths without close. The expanded one has its apex at
    // 0.68 of the height, pointing down; the collapsed one has its apex at 0.66 of the width,
    // pointing right.
    if (expandIconExpanded) {
        path.moveTo(scope.size.width * 0.2f, scope.size.height * 0.38f)
        path.lineTo(scope.size.width * 0.5f, scope.size.height * 0.68f)
        path.lineTo(scope.size.width * 0.8f, scope.size.height * 0.38f)
    } else {
        path.moveTo(scope.size.width * 0.36f, scope.size.height * 0.2f)
        path.lineTo(scope.size.width * 0.66f, scope.size.height * 0.5f)
        path.lineTo(scope.size.width * 0.36f, scope.size.height * 0.8f)
    }
    scope.drawPath(
        path = path,
        color = strokeColor,
        style = Stroke(width = 1.8f, cap = StrokeCap.Round),
    )
}

/**
 * Returns 0 dp for an empty list.
 */
internal fun totalWidth(widths: List<Dp>): Dp {
    var total = 0.dp
    for (w in widths) total += w
    return total
}
