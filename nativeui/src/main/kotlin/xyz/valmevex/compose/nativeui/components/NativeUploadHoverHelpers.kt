/*
 * Helpers for the upload component's file rows, file cards, action buttons and image-card trigger.
 * Paired pointer Enter and Exit modifiers set and clear a caller-owned MutableState<Boolean> hover
 * flag. The draw helpers read an animated alpha State and paint a rounded hover fill whose opacity
 * is the base colour's alpha times that animated value. The progress wrappers turn a missing
 * percentage into 0.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.theme.NativeMetrics
import xyz.valmevex.compose.nativeui.theme.NativePalette
import xyz.valmevex.compose.nativeui.theme.NativeUploadTokens

/**
 * Clears the row's hover flag when the pointer leaves. onPointerEvent is experimental in Compose
 * UI, so each of these modifiers opts in.
 */
@OptIn(ExperimentalComposeUiApi::class)
private fun Modifier.fileRowPointerExit(hovered: MutableState<Boolean>): Modifier {
    return onPointerEvent(PointerEventType.Exit) {
        hovered.value = false
    }
}

// Paints the row's hover fill, faded by the animated overlay alpha.
private fun DrawScope.drawFileRowHover(
    showError: Boolean,
    palette: NativeUploadTokens,
    metrics: NativeMetrics,
    alpha: State<Float>,
) {
    // Nothing is drawn at zero alpha. The fill keeps the colour's own transparency: a base alpha
    // of 0.08 with an animated value of 0.5 gives 0.04.
    if (alpha.value > 0f) {
        // The error hover colour is used whenever the row is flagged as failed.
        val base = if (showError) palette.itemHoverError else palette.itemHover
        drawRoundRect(
            color = base.copy(alpha = base.alpha * alpha.value),
            cornerRadius = CornerRadius(metrics.radiusSmall.toPx(), metrics.radiusSmall.toPx()),
        )
    }
}

/**
 * A null percentage shows as 0. The error flag is always false here. Image lists get 2.dp of top
 * padding and every other list type gets 6.dp.
 */
@Composable
private fun AnimatedVisibilityScope.fileRowProgress(
    file: NativeUploadFileInfo,
    listType: NativeUploadListType,
) {
    NativeUploadProgress(
        percent = file.percentage ?: 0,
        error = false,
        modifier = Modifier.padding(top = if (listType == NativeUploadListType.Image) 2.dp else 6.dp),
    )
}

/**
 * Card variant of the row progress, with no padding and the same null-to-zero rule.
 */
@Composable
internal fun fileCardProgress(file: NativeUploadFileInfo) {
    NativeUploadProgress(
        percent = file.percentage ?: 0,
        error = false,
    )
}

/**
 * Enter sets the card's flag; the matching Exit modifier below clears the same state object.
 */
@OptIn(ExperimentalComposeUiApi::class)
private fun Modifier.fileCardPointerEnter(hovered: MutableState<Boolean>): Modifier {
    return onPointerEvent(PointerEventType.Enter) {
        hovered.value = true
    }
}

@OptIn(ExperimentalComposeUiApi::class)
private fun Modifier.fileCardPointerExit(hovered: MutableState<Boolean>): Modifier {
    return onPointerEvent(PointerEventType.Exit) {
        hovered.value = false
    }
}

@OptIn(ExperimentalComposeUiApi::class)
private fun Modifier.actionButtonPointerEnter(hovered: MutableState<Boolean>): Modifier {
    return onPointerEvent(PointerEventType.Enter) {
        hovered.value = true
    }
}

@OptIn(ExperimentalComposeUiApi::class)
private fun Modifier.actionButtonPointerExit(hovered: MutableState<Boolean>): Modifier {
    return onPointerEvent(PointerEventType.Exit) {
        hovered.value = false
    }
}

// Paints the button's hover fill, faded by the animated hover alpha.
private fun DrawScope.drawActionButtonHover(
    metrics: NativeMetrics,
    hoverColor: Color,
    alpha: State<Float>,
) {
    // Same fade rule as the row fill: a hover colour alpha of 1.0 with an animated value of 0.25
    // draws at 0.25.
    if (alpha.value > 0f) {
        drawRoundRect(
            color = hoverColor.copy(alpha = hoverColor.alpha * alpha.value),
            cornerRadius = CornerRadius(metrics.radiusSmall.toPx(), metrics.radiusSmall.toPx()),
        )
    }
}

/**
 * Tints the icon with the disabled text colour when disabled, otherwise with the muted text
 * colour.
 */
@Composable
private fun NativeUploadActionButtonIcon(
    icon: NativeUploadIconKind,
    disabled: Boolean,
    palette: NativePalette,
) {
    NativeUploadSmallIcon(
        icon,
        if (disabled) palette.textDisabled else palette.textMuted,
    )
}

/**
 * Enter and Exit for the image-card trigger follow the same set-then-clear pattern on one shared
 * flag.
 */
@OptIn(ExperimentalComposeUiApi::class)
private fun Modifier.imageCardTriggerPointerEnter(hovered: MutableState<Boolean>): Modifier {
    return onPointerEvent(PointerEventType.Enter) {
        hovered.value = true
    }
}

@OptIn(ExperimentalComposeUiApi::class)
private fun Modifier.imageCardTriggerPointerExit(hovered: MutableState<Boolean>): Modifier {
    return onPointerEvent(PointerEventType.Exit) {
        hovered.value = false
    }
}
