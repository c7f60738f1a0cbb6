/*
 * Renders a fixed 96 dp square trigger for adding an image. It draws a rounded background with a
 * dashed border whose colour animates toward a hover colour. Pointer Enter and Exit events set a
 * remembered hover flag. That flag, combined with the disabled flag, picks the target of the
 * colour animation, and the dashed-border helper reads the animated value while drawing. Clicks
 * call onClick only when not disabled.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * Easing curve for the border colour transition, with control points (0.4, 0) and (0.2, 1).
 */
private val NativeUploadEasing = CubicBezierEasing(0.4f, 0f, 0.2f, 1f)

// ── Image Card Trigger ───────────────────────────────────────────────────────

// Bordered, hover-aware clickable box that shows the given content or, without it, a plus icon.
@OptIn(ExperimentalComposeUiApi::class)
@Composable
internal fun NativeUploadImageCardTrigger(
    disabled: Boolean,
    onClick: () -> Unit,
    content: (@Composable () -> Unit)?,
) {
    val palette = NativeThemeDefaults.palette
    val upload = NativeThemeDefaults.semantic.upload
    val metrics = NativeThemeDefaults.metrics
    // The flag still tracks the pointer while disabled, so re-enabling under a resting pointer
    // shows the hover colour at once.
    var hovered by remember { mutableStateOf(false) }
    // If hovered is true and disabled is false, the colour moves toward draggerBorderHover; in
    // every other combination it returns to imageCardBorder over durationMid.
    val borderColor by animateColorAsState(
        targetValue = if (hovered && !disabled) upload.draggerBorderHover else upload.imageCardBorder,
        animationSpec = tween(NativeThemeDefaults.motion.durationMid, easing = NativeUploadEasing),
        label = "nativeUploadCardTriggerBorder",
    )
    Box(
        modifier = Modifier
            .size(96.dp)
            .onPointerEvent(PointerEventType.Enter) { hovered = true }
            .onPointerEvent(PointerEventType.Exit) { hovered = false }
            .background(upload.draggerBackground, RoundedCornerShape(metrics.radiusSmall))
            .drawWithContent { nativeUploadDashedBorderContent(borderColor, metrics.radiusSmall, this) }
            .pointerHoverIcon(nativeClickablePointerIcon(!disabled))
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                enabled = !disabled,
                onClick = onClick,
            ),
        contentAlignment = Alignment.Center,
    ) {
        if (content != null) {
            // Caller content replaces the plus icon entirely; both are centred by
            // contentAlignment.
            content()
        } else {
            NativeUploadSmallIcon(NativeUploadIconKind.Plus, palette.textMuted, 24.dp)
        }
    }
}
