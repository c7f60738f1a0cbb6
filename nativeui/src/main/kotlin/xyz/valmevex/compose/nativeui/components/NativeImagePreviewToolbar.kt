/*
 * Renders the image preview's floating toolbar and its buttons. NativeImagePreviewToolbar gives
 * each unset field of NativeImageToolbarStyle a fixed default. It then fades the toolbar in and
 * out with AnimatedVisibility and hands the resolved values, the optional renderToolbar override
 * and onAction to nativeImagePreviewToolbarContent. NativeImageToolbarButton wraps one action's
 * button in a localized tooltip when asked. The private when-tables map every
 * NativeImageToolbarAction to its icon, tooltip key and fallback tooltip text.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.painterResource
import xyz.valmevex.compose.nativeui.generated.resources.Res
import xyz.valmevex.compose.nativeui.generated.resources.image_toolbar_close
import xyz.valmevex.compose.nativeui.generated.resources.image_toolbar_download
import xyz.valmevex.compose.nativeui.generated.resources.image_toolbar_next
import xyz.valmevex.compose.nativeui.generated.resources.image_toolbar_prev
import xyz.valmevex.compose.nativeui.generated.resources.image_toolbar_resize_small
import xyz.valmevex.compose.nativeui.generated.resources.image_toolbar_rotate_clockwise
import xyz.valmevex.compose.nativeui.generated.resources.image_toolbar_rotate_counterclockwise
import xyz.valmevex.compose.nativeui.generated.resources.image_toolbar_zoom_in
import xyz.valmevex.compose.nativeui.generated.resources.image_toolbar_zoom_out
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * Starts slow and speeds up; used for the 300 ms fade-in below.
 */
private val NativeImageEaseIn = CubicBezierEasing(0.4f, 0f, 1f, 1f)

/**
 * Starts fast and slows down; used for the 300 ms fade-out below.
 */
private val NativeImageEaseOut = CubicBezierEasing(0f, 0f, 0.2f, 1f)

@Composable
internal fun NativeImagePreviewToolbar(
    visible: Boolean,
    showGroupActions: Boolean,
    showToolbarTooltip: Boolean,
    toolbarStyle: NativeImageToolbarStyle,
    modifier: Modifier,
    onAction: (NativeImageToolbarAction) -> Unit,
    renderToolbar: (@Composable NativeImageToolbarScope.() -> Unit)?,
) {
    // Each style field is nullable, and null means use the default here, so a style that sets only
    // color still gets the 24.dp corners, the 90% white icons and the other defaults below.
    val toolbarColor = toolbarStyle.color ?: Color.Black.copy(alpha = 0.35f)
    val toolbarIconColor = toolbarStyle.iconColor ?: Color.White.copy(alpha = 0.90f)
    val toolbarBorderRadius = toolbarStyle.borderRadius ?: 24.dp
    val toolbarShape = RoundedCornerShape(toolbarBorderRadius)
    // Elevation defaults to 0.dp and the shadow color to black at 18% alpha.
    val toolbarShadowElevation = toolbarStyle.shadowElevation ?: 0.dp
    val toolbarShadowColor = toolbarStyle.shadowColor ?: Color.Black.copy(alpha = 0.18f)
    // The caller's modifier goes on AnimatedVisibility rather than the inner content, so placement
    // applies to the animated container, and the content leaves composition once the fade-out
    // ends.
    AnimatedVisibility(
        visible = visible,
        modifier = modifier,
        enter = fadeIn(animationSpec = tween(300, easing = NativeImageEaseIn)),
        exit = fadeOut(animationSpec = tween(300, easing = NativeImageEaseOut)),
    ) {
        // Arguments are positional, so their order must match the parameter list of
        // nativeImagePreviewToolbarContent; swapping two of the same type, such as the three
        // colors or the two booleans, would still compile.
        nativeImagePreviewToolbarContent(
            toolbarShadowElevation, toolbarShape, toolbarShadowColor, toolbarColor, renderToolbar,
            showGroupActions, showToolbarTooltip, toolbarIconColor, onAction,
        )
    }
}

@Composable
internal fun NativeImageToolbarButton(
    action: NativeImageToolbarAction,
    showTooltip: Boolean,
    iconColor: Color,
    onClick: () -> Unit,
) {
    // Holding the button as a composable lambda lets the same content be emitted either inside the
    // tooltip or on its own without repeating the call.
    val button = @Composable {
        NativeImageToolbarButtonBox(action = action, color = iconColor, onClick = onClick)
    }
    if (showTooltip) {
        // The tooltip text is looked up in the theme locale under the action's key, with the fixed
        // string from fallbackTooltip passed as the fallback.
        NativeTooltip(
            tooltip = NativeThemeDefaults.locale.t(tooltipKey(action), fallback = fallbackTooltip(action)),
            content = { button() },
        )
    } else {
        button()
    }
}

@Composable
internal fun NativeImageToolbarIcon(
    action: NativeImageToolbarAction,
    color: Color,
) {
    // The icon has a null contentDescription, fills the size its parent gives it and is tinted
    // with the given color.
    Icon(
        painter = painterResource(iconResource(action)),
        contentDescription = null,
        modifier = Modifier.fillMaxSize(),
        tint = color,
    )
}

/**
 * An exhaustive when with no else branch, so a new action fails to compile until it has an icon
 * here and entries in the two tables below.
 */
private fun iconResource(action: NativeImageToolbarAction): DrawableResource =
    when (action) {
        NativeImageToolbarAction.Prev -> Res.drawable.image_toolbar_prev
        NativeImageToolbarAction.Next -> Res.drawable.image_toolbar_next
        NativeImageToolbarAction.RotateCounterclockwise -> Res.drawable.image_toolbar_rotate_counterclockwise
        NativeImageToolbarAction.RotateClockwise -> Res.drawable.image_toolbar_rotate_clockwise
        // Reset to original size reuses the resize_small drawable.
        NativeImageToolbarAction.ResizeToOriginalSize -> Res.drawable.image_toolbar_resize_small
        NativeImageToolbarAction.ZoomOut -> Res.drawable.image_toolbar_zoom_out
        NativeImageToolbarAction.ZoomIn -> Res.drawable.image_toolbar_zoom_in
        NativeImageToolbarAction.Download -> Res.drawable.image_toolbar_download
        NativeImageToolbarAction.Close -> Res.drawable.image_toolbar_close
    }

/**
 * The keys share the image.tip prefix and are passed to the theme locale by
 * NativeImageToolbarButton.
 */
private fun tooltipKey(action: NativeImageToolbarAction): String =
    when (action) {
        NativeImageToolbarAction.Prev -> "image.tipPrevious"
        NativeImageToolbarAction.Next -> "image.tipNext"
        NativeImageToolbarAction.RotateCounterclockwise -> "image.tipCounterclockwise"
        NativeImageToolbarAction.RotateClockwise -> "image.tipClockwise"
        NativeImageToolbarAction.ResizeToOriginalSize -> "image.tipOriginalSize"
        NativeImageToolbarAction.ZoomOut -> "image.tipZoomOut"
        NativeImageToolbarAction.ZoomIn -> "image.tipZoomIn"
        NativeImageToolbarAction.Download -> "image.tipDownload"
        NativeImageToolbarAction.Close -> "image.tipClose"
    }

/**
 * These texts are used as the fallback in the tooltip lookup; the Prev and Next texts also carry
 * the ← and → arrow characters.
 */
private fun fallbackTooltip(action: NativeImageToolbarAction): String =
    when (action) {
        NativeImageToolbarAction.Prev -> "上一张（←）"
        NativeImageToolbarAction.Next -> "下一张（→）"
        NativeImageToolbarAction.RotateCounterclockwise -> "向左旋转"
        NativeImageToolbarAction.RotateClockwise -> "向右旋转"
        NativeImageToolbarAction.ResizeToOriginalSize -> "缩放到原始尺寸"
        NativeImageToolbarAction.ZoomOut -> "缩小"
        NativeImageToolbarAction.ZoomIn -> "放大"
        NativeImageToolbarAction.Download -> "下载"
        NativeImageToolbarAction.Close -> "关闭"
    }
