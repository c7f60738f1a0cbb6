package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import xyz.valmevex.compose.nativeui.theme.NativeInputTokens

@Composable
private fun NativePairSeparator(
    separator: String,
    color: Color,
) {
    Box(
        modifier = Modifier.size(8.dp),
        contentAlignment = Alignment.Center,
    ) {
        // Only "-" and ":" get custom drawings. Any other string shows its first character
        // uppercased, and an empty string shows no text. The return exits the whole function, so
        // the Text fallback is skipped.
        if (separator == "-") {
            Box(
                modifier = Modifier.size(width = 6.dp, height = 1.5.dp).background(color),
            )
            return
        }

        if (separator == ":") {
            Canvas(modifier = Modifier.size(8.dp)) {
                drawNativePairSeparatorDots(color, this)
            }
            return
        }

        Text(
            text = separator.take(1).uppercase(),
            lineHeight = 9.sp,
            fontSize = 8.sp,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
            color = color,
        )
    }
}

private fun drawNativePairSeparatorDots(
    color: Color,
    canvas: DrawScope,
) {
    // These offsets are raw pixels, not dp. At density 2 the 8dp canvas is 16px tall, so the dots
    // sit at y 5.5 and 10.5.
    val radius = 1.3f
    val x = canvas.size.width / 2f
    val top = canvas.size.height / 2f - 2.5f
    val bottom = canvas.size.height / 2f + 2.5f
    canvas.drawCircle(color = color, radius = radius, center = Offset(x, top))
    canvas.drawCircle(color = color, radius = radius, center = Offset(x, bottom))
}

@Composable
private fun TextareaResizeHandle(
    modifier: Modifier = Modifier,
    color: Color,
) {
    Canvas(modifier = modifier) {
        drawTextareaResizeHandleLines(color, this)
    }
}

// Two short diagonal grip lines in the bottom-right corner.
private fun drawTextareaResizeHandleLines(
    color: Color,
    canvas: DrawScope,
) {
    val lineColor = color.copy(alpha = 0.72f)
    val stroke = 1.1f
    // Both lines are inset 2px from the right and bottom edges. Their diagonals span 4px and 8px,
    // so the two lines stay parallel.
    val right = canvas.size.width - 2f
    val bottom = canvas.size.height - 2f
    canvas.drawLine(
        color = lineColor,
        start = Offset(right - 4f, bottom),
        end = Offset(right, bottom - 4f),
        strokeWidth = stroke,
        cap = StrokeCap.Round,
    )
    canvas.drawLine(
        color = lineColor,
        start = Offset(right - 8f, bottom),
        end = Offset(right, bottom - 8f),
        strokeWidth = stroke,
        cap = StrokeCap.Round,
    )
}

@OptIn(ExperimentalComposeUiApi::class)
@Composable
private fun ClearButton(
    tokens: NativeInputTokens,
    visible: Boolean,
    icon: @Composable () -> Unit,
    placeholder: @Composable () -> Unit = {},
    onClick: () -> Unit,
) {
    // Shrinking to 0.dp lets the button give up its layout space when hidden, not just fade out.
    val targetSize = if (visible) tokens.clearSize else 0.dp
    val targetAlpha = if (visible) 1f else 0f
    val animatedSize by animateDpAsState(targetValue = targetSize, label = "nativeClearSize")
    val animatedAlpha by animateFloatAsState(targetValue = targetAlpha, label = "nativeClearAlpha")

    Box(
        modifier = Modifier
            .size(animatedSize)
            .alpha(animatedAlpha)
            .onPointerEvent(PointerEventType.Press) {
                // The box still takes presses while it shrinks and fades, so presses are ignored
                // once visible is false.
                if (visible) {
                    onClick()
                }
            },
        contentAlignment = Alignment.Center,
    ) {
        if (visible) {
            icon()
        } else {
            // The placeholder fills the shrinking box during the hide animation.
            placeholder()
        }
    }
}

@OptIn(ExperimentalComposeUiApi::class)
@Composable
private fun PasswordToggleButton(
    visible: Boolean,
    showOn: NativePasswordShowOn,
    visibleIcon: @Composable () -> Unit,
    invisibleIcon: @Composable () -> Unit,
    onToggle: () -> Unit,
    onPressChange: (Boolean) -> Unit,
) {
    // The hoverable modifier and the clickable share this source, so hovered reflects the pointer
    // over this box.
    val interactionSource = remember { MutableInteractionSource() }
    val hovered by interactionSource.collectIsHoveredAsState()

    // Click toggles visibility; MouseDown shows the password only while the pointer is pressed.
    val interactionModifier =
        when (showOn) {
            NativePasswordShowOn.Click ->
                Modifier.clickable(interactionSource = interactionSource, indication = null, onClick = onToggle)
            NativePasswordShowOn.MouseDown ->
                Modifier
                    .onPointerEvent(PointerEventType.Press) { onPressChange(true) }
                    .onPointerEvent(PointerEventType.Release) { onPressChange(false) }
                    .onPointerEvent(PointerEventType.Exit) { onPressChange(false) }
            else -> Modifier
        }

    Box(
        modifier = Modifier
            .size(24.dp)
            .hoverable(interactionSource = interactionSource)
            .then(interactionModifier)
            .alpha(
                when {
                    // Shown state and hover use the same alpha. Only the idle, hidden state is
                    // dimmer.
                    visible -> 0.84f
                    hovered -> 0.84f
                    else -> 0.74f
                },
            ),
        contentAlignment = Alignment.Center,
    ) {
        if (visible) {
            visibleIcon()
        } else {
            invisibleIcon()
        }
    }
}

@Composable
private fun NativeInputSearchIcon(color: Color) {
    Canvas(modifier = Modifier.size(18.dp)) {
        drawNativeInputSearchIcon(color, this)
    }
}

private fun drawNativeInputSearchIcon(
    color: Color,
    canvas: DrawScope,
) {
    val stroke = canvas.run { 1.6.dp.toPx() }
    val radius = canvas.run { 4.6.dp.toPx() }
    // The circle sits slightly up and left of center, which leaves room for the handle toward the
    // bottom-right corner.
    val center = Offset(canvas.size.width * 0.45f, canvas.size.height * 0.44f)
    canvas.drawCircle(color = color, radius = radius, center = center, style = Stroke(width = stroke))
    // Moving 0.68 × radius on both axes is about 0.96 × radius diagonally, so the handle starts
    // just inside the ring's edge.
    val handleStart = Offset(center.x + radius * 0.68f, center.y + radius * 0.68f)
    val handleEnd = Offset(
        canvas.size.width - canvas.run { 2.8.dp.toPx() },
        canvas.size.height - canvas.run { 2.8.dp.toPx() },
    )
    canvas.drawLine(
        color = color,
        start = handleStart,
        end = handleEnd,
        strokeWidth = stroke,
        cap = StrokeCap.Round,
    )
}

@Composable
private fun NativeInputSpinnerSlot(
    active: Boolean,
    color: Color,
) {
    // The spinner stays composed even when inactive, and a size of 0.dp is what hides it and frees
    // its space.
    val targetSize = if (active) 14.dp else 0.dp
    val targetAlpha = if (active) 1f else 0f
    val animatedSize by animateDpAsState(targetValue = targetSize, label = "nativeInputSpinnerSize")
    val animatedAlpha by animateFloatAsState(targetValue = targetAlpha, label = "nativeInputSpinnerAlpha")
    Box(
        modifier = Modifier.size(animatedSize).alpha(animatedAlpha),
        contentAlignment = Alignment.Center,
    ) {
        NativeInputSpinner(color = color)
    }
}

@Composable
private fun NativeInputSpinner(color: Color) {
    val transition = rememberInfiniteTransition(label = "nativeInputSpinner")
    val angle by transition.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec =
            infiniteRepeatable(
                animation = tween(durationMillis = 900, easing = LinearEasing),
                repeatMode = RepeatMode.Restart,
            ),
        label = "nativeInputSpinnerAngle",
    )
    Canvas(
        modifier = Modifier.size(8.dp).graphicsLayer { rotationZ = angle },
    ) {
        drawArc(
            color = color,
            startAngle = 0f,
            sweepAngle = 270f,
            useCenter = false,
            style = Stroke(width = 1.5.dp.toPx(), cap = StrokeCap.Round),
        )
    }
}
