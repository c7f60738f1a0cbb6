package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.role
import androidx.compose.ui.unit.dp

// Marks a sider control (resize handle or trigger button) as a button for accessibility.
private fun SemanticsPropertyReceiver.siderButtonSemantics() {
    role = Role.Button
}

// Shifts the trigger bar horizontally and mirrors it for a right-side sider.
private fun GraphicsLayerScope.siderTriggerBarLayer(
    barShiftPx: Float,
    position: NativeLayoutSiderPosition,
) {
    translationX = barShiftPx
    // A 180° turn mirrors the bars, so the same drawing serves a sider on either side.
    rotationZ = if (position == NativeLayoutSiderPosition.Right) 180f else 0f
}

// Shifts the trigger circle horizontally.
private fun GraphicsLayerScope.siderTriggerCircleLayer(circleShiftPx: Float) {
    translationX = circleShiftPx
}

// Builds a pointer event handler that sets the hover state of the sider trigger.
private fun siderTriggerHoverHandler(
    hovered: MutableState<Boolean>,
    value: Boolean,
): AwaitPointerEventScope.(PointerEvent) -> Unit = { hovered.value = value }

// Draws the two trigger bars, each rotated around the bar center; while hovered they
// are enlarged and pushed apart vertically.
private fun DrawScope.drawSiderTriggerBars(
    topRotation: Float,
    hovered: MutableState<Boolean>,
    barColor: Color,
    bottomRotation: Float,
) {
    val strokeWidth = 4.dp.toPx()
    val centerX = size.width / 2f
    // This is the midpoint of the 0–72dp span, and both bars rotate and scale around it.
    val barCenterY = 36.dp.toPx()
    // The top bar spans 0–38dp and the bottom bar 34–72dp. They overlap by 4dp, which equals the
    // stroke width, so no gap shows where they meet.
    val topEndY = 38.dp.toPx()
    val bottomStartY = 34.dp.toPx()
    val bottomEndY = 72.dp.toPx()
    val hoverOffset = 2.dp.toPx()
    val topStart = Offset(centerX, 0f)
    val topEnd = Offset(centerX, topEndY)
    val bottomStart = Offset(centerX, bottomStartY)
    val bottomEnd = Offset(centerX, bottomEndY)
    withTransform(
        {
            rotate(topRotation, pivot = Offset(centerX, barCenterY))
            if (hovered.value) {
                scale(1.15f, 1.15f, pivot = Offset(centerX, barCenterY))
                // The translate comes after rotate and scale, so it moves the bar along its own
                // rotated axis by the scaled amount.
                translate(top = -hoverOffset)
            }
        },
    ) {
        drawLine(
            color = barColor,
            start = topStart,
            end = topEnd,
            strokeWidth = strokeWidth,
            cap = StrokeCap.Round,
        )
    }
    withTransform(
        {
            rotate(bottomRotation, pivot = Offset(centerX, barCenterY))
            if (hovered.value) {
                scale(1.15f, 1.15f, pivot = Offset(centerX, barCenterY))
                translate(top = hoverOffset)
            }
        },
    ) {
        drawLine(
            color = barColor,
            start = bottomStart,
            end = bottomEnd,
            strokeWidth = strokeWidth,
            cap = StrokeCap.Round,
        )
    }
}

// Draws the chevron icon of the trigger as two connected lines.
private fun DrawScope.drawChevron(
    color: Color,
) {
    val w = size.width
    val h = size.height
    // The points (0.32w, 0.25h), (0.68w, 0.5h) and (0.32w, 0.75h) form a right-pointing chevron.
    // At 24px they are (7.68, 6), (16.32, 12) and (7.68, 18).
    val startX = w * 0.32f
    val endX = w * 0.68f
    // The width 1.5f is in pixels, not dp, so it does not scale with density.
    drawLine(
        color = color,
        start = Offset(startX, h * 0.25f),
        end = Offset(endX, h * 0.5f),
        strokeWidth = 1.5f,
        cap = StrokeCap.Round,
    )
    drawLine(
        color = color,
        start = Offset(endX, h * 0.5f),
        end = Offset(startX, h * 0.75f),
        strokeWidth = 1.5f,
        cap = StrokeCap.Round,
    )
}
