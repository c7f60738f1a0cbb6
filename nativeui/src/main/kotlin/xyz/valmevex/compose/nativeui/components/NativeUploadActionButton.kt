/*
 * Renders a 24dp icon button for an upload component, tracking pointer enter and exit in local
 * state and drawing an animated rounded tint behind the icon. The hover flag drives an animated
 * alpha that the draw lambda reads. The disabled flag gates the tint target, the pointer icon,
 * click handling and the icon colour. The icon passes through NativeIconSwitchTransition, and its
 * colour is chosen for each target icon inside it.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

// Standard easing curve shared by the upload component's animations.
private val NativeUploadEasing = CubicBezierEasing(0.4f, 0f, 0.2f, 1f)

// Small square icon button with a fading hover tint; clicks are ignored while disabled.
@OptIn(ExperimentalComposeUiApi::class)
@Composable
internal fun NativeUploadActionButton(
    icon: NativeUploadIconKind,
    disabled: Boolean,
    onClick: () -> Unit,
) {
    val palette = NativeThemeDefaults.palette
    val metrics = NativeThemeDefaults.metrics
    var hovered by remember { mutableStateOf(false) }
    // Targets 1 only while hovered and enabled, so disabling a hovered button fades the tint out
    // even though hovered stays true.
    val hoverAlpha by animateFloatAsState(
        targetValue = if (hovered && !disabled) 1f else 0f,
        animationSpec = tween(NativeThemeDefaults.motion.durationFast, easing = NativeUploadEasing),
        label = "nativeUploadActionHover",
    )
    val hoverColor = if (palette.isDark) {
        Color.White.copy(alpha = 0.12f)
    } else {
        Color.Black.copy(alpha = 0.08f)
    }
    val hoverModifier = Modifier
        .size(24.dp)
        .onPointerEvent(PointerEventType.Enter) { hovered = true }
        .onPointerEvent(PointerEventType.Exit) { hovered = false }
        .drawBehind {
            // Skips drawing once the animated alpha is practically zero, so an idle button draws
            // nothing behind its icon.
            if (hoverAlpha > 0.001f) {
                drawRoundRect(
                    color = hoverColor.copy(alpha = hoverAlpha),
                    topLeft = Offset.Zero,
                    size = size,
                    cornerRadius = CornerRadius(metrics.radiusSmall.toPx(), metrics.radiusSmall.toPx()),
                )
            }
        }
        .then(
            if (disabled) Modifier
            else Modifier.pointerHoverIcon(nativeClickablePointerIcon(true))
        )
    // indication is null, so the only hover feedback is the custom tint, and enabled = !disabled
    // turns clicks into no-ops; remembering the source keeps one instance across recompositions.
    val resolvedModifier = hoverModifier.clickable(
        interactionSource = remember { MutableInteractionSource() },
        indication = null,
        enabled = !disabled,
        onClick = onClick,
    )
    Box(modifier = resolvedModifier, contentAlignment = Alignment.Center) {
        NativeIconSwitchTransition(
            targetState = icon,
            label = "nativeUploadActionIcon",
        ) { targetIcon ->
            val color = when {
                // Disabled is checked first, so a disabled Trash icon uses textDisabled rather
                // than the error colour.
                disabled -> palette.textDisabled
                targetIcon == NativeUploadIconKind.Trash -> palette.error
                else -> palette.textMuted
            }
            NativeUploadSmallIcon(kind = targetIcon, color = color)
        }
    }
}
