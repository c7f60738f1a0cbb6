/*
 * Shows a full-window image preview on Android Compose: a dimmed backdrop, the current image
 * fitted to the window, and a toolbar that pages, rotates, zooms, downloads or closes.
 * NativeImagePreviewBasic decides between caller-controlled and internal visibility, clamps the
 * index and stops on an empty list. It then hands a close callback to
 * NativeImagePreviewBasicOverlay. The overlay owns the displayed index plus per-image scale and
 * rotation, loads the image with rememberNativeImage and routes every toolbar action through
 * runToolbarAction. The toolbar builds a NativeImageToolbarScope whose renderAction draws one
 * button per action, using the icon, tooltip-key and fallback-text mappings at the end of the
 * file.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * Bezier easings shared by all transitions here: the first drives the image's scale animations,
 * the second every fade-in, the third every fade-out.
 */
private val NativeImagePreviewBasicEaseInOut = CubicBezierEasing(0.4f, 0.0f, 0.2f, 1.0f)
private val NativeImagePreviewBasicEaseIn = CubicBezierEasing(0.4f, 0.0f, 1.0f, 1.0f)
private val NativeImagePreviewBasicEaseOut = CubicBezierEasing(0.0f, 0.0f, 0.2f, 1.0f)
/**
 * One duration in milliseconds for the popup host and every fade and scale, so the backdrop, image
 * and toolbar animate together.
 */
private const val NativeImagePreviewBasicTransitionMillis = 220

/**
 * Supports two modes. In controlled mode show is non-null, visibility comes only from the caller,
 * and changes are reported through onUpdateShow. In uncontrolled mode innerShow starts at
 * defaultShow and is cleared here on close. current is clamped, not wrapped, before it reaches the
 * overlay.
 */
@Composable
internal fun NativeImagePreviewBasic(
    srcList: List<String>,
    current: Int,
    modifier: Modifier,
    show: Boolean?,
    defaultShow: Boolean,
    showToolbar: Boolean,
    showToolbarTooltip: Boolean,
    previewModifier: Modifier,
    toolbarStyle: NativeImageToolbarStyle,
    onUpdateShow: ((Boolean) -> Unit)?,
    onUpdateCurrent: ((Int) -> Unit)?,
    onClose: (() -> Unit)?,
    onPreviewPrev: (() -> Unit)?,
    onPreviewNext: (() -> Unit)?,
    renderToolbar: (@Composable NativeImageToolbarScope.() -> Unit)?,
) {
    var innerShow by remember { mutableStateOf(defaultShow) }
    val mergedShow = show ?: innerShow
    // coerceAtLeast(0) keeps the range valid for an empty list, where the upper bound would
    // otherwise be -1. Example: current 7 with 3 sources gives 2.
    val normalizedCurrent = current.coerceIn(0, (srcList.size - 1).coerceAtLeast(0))
    // Nothing renders for an empty list; innerShow is remembered before this return, so it keeps
    // its value while the list is empty and refills.
    if (srcList.isEmpty()) return

    // Keyed on everything it reads, so the lambda never acts on a stale visibility. Closing while
    // already hidden does nothing. Otherwise the order is onClose, then the internal flag
    // (uncontrolled mode only), then onUpdateShow(false).
    val close = remember(mergedShow, onClose, show, onUpdateShow) {
        {
            if (mergedShow) {
                onClose?.invoke()
                if (show == null) {
                    innerShow = false
                }
                onUpdateShow?.invoke(false)
            }
            Unit
        }
    }
    // Wrapped so the overlay always gets a non-null callback; with a null onUpdateCurrent, paging
    // only changes the overlay's own displayedCurrent.
    val updateCurrent = remember(onUpdateCurrent) {
        { next: Int ->
            onUpdateCurrent?.invoke(next)
        }
    }

    NativeImagePreviewBasicOverlay(
        srcList = srcList,
        current = normalizedCurrent,
        show = mergedShow,
        modifier = modifier,
        showToolbar = showToolbar,
        showToolbarTooltip = showToolbarTooltip,
        previewModifier = previewModifier,
        toolbarStyle = toolbarStyle,
        onClose = close,
        onUpdateCurrent = updateCurrent,
        onPreviewPrev = onPreviewPrev,
        onPreviewNext = onPreviewNext,
        renderToolbar = renderToolbar,
    )
}

/**
 * Owns what the parent does not: the displayed index, which moves ahead of current when the
 * toolbar pages, and the on-screen zoom and rotation. Sizes come from the window container in
 * pixels and are converted to dp through the local density.
 */
@Composable
private fun NativeImagePreviewBasicOverlay(
    srcList: List<String>,
    current: Int,
    show: Boolean,
    modifier: Modifier,
    showToolbar: Boolean,
    showToolbarTooltip: Boolean,
    previewModifier: Modifier,
    toolbarStyle: NativeImageToolbarStyle,
    onClose: () -> Unit,
    onUpdateCurrent: (Int) -> Unit,
    onPreviewPrev: (() -> Unit)?,
    onPreviewNext: (() -> Unit)?,
    renderToolbar: (@Composable NativeImageToolbarScope.() -> Unit)?,
) {
    val density = LocalDensity.current
    val windowInfo = LocalWindowInfo.current
    val containerSize = windowInfo.containerSize
    // Coerced to at least one pixel so the required size is never zero while the window reports no
    // size.
    val containerWidth = with(density) { containerSize.width.coerceAtLeast(1).toDp() }
    val containerHeight = with(density) { containerSize.height.coerceAtLeast(1).toDp() }
    // Keyed on srcList so a new list restarts from current. The effect below resyncs whenever the
    // caller changes current, clamping again because the list may have shrunk.
    var displayedCurrent by remember(srcList) { mutableIntStateOf(current) }

    LaunchedEffect(current, srcList) {
        displayedCurrent = current.coerceIn(0, (srcList.size - 1).coerceAtLeast(0))
    }

    val displayedSrc = srcList.getOrNull(displayedCurrent)
    // Only the source is passed. Below, the bitmap and failed flag of the result choose what is
    // drawn, and fittedOriginalScale also reads the bitmap.
    val result = rememberNativeImage(
        src = displayedSrc,
        srcset = null,
        fit = null,
        position = null,
    )
    // Downloads run in this composition-bound scope, so they are cancelled if the overlay leaves
    // composition.
    val scope = rememberCoroutineScope()
    // Both return to identity whenever the displayed source string changes, because displayedSrc
    // is their remember key.
    var scale by remember(displayedSrc) { mutableFloatStateOf(1f) }
    var rotate by remember(displayedSrc) { mutableFloatStateOf(0f) }

    // Folds an index that may be out of range by any amount into 0..size-1. With 3 sources, next
    // -1 gives ((-1 % 3) + 3) % 3 = 2 and next 3 gives 0. Adding size before the second modulo
    // absorbs the negative remainder Kotlin's % returns.
    fun updateCurrent(next: Int) {
        if (srcList.isEmpty()) return
        // Wrap around so that Prev/Next cycle through the list.
        val normalized = ((next % srcList.size) + srcList.size) % srcList.size
        // Reset explicitly as well: if two indices hold the same source string, the keyed remember
        // above would not reset them.
        scale = 1f
        rotate = 0f
        displayedCurrent = normalized
        // Reported after the local update, so the preview moves even if the caller ignores the
        // callback. A later current from the caller arrives through the LaunchedEffect.
        onUpdateCurrent(normalized)
    }

    // Prev and Next change the index first and only then notify the optional caller hooks.
    fun runToolbarAction(action: NativeImageToolbarAction) {
        when (action) {
            NativeImageToolbarAction.Prev -> {
                updateCurrent(displayedCurrent - 1)
                onPreviewPrev?.invoke()
            }

            NativeImageToolbarAction.Next -> {
                updateCurrent(displayedCurrent + 1)
                onPreviewNext?.invoke()
            }

            // Rotation accumulates without wrapping; four clockwise taps give 360 degrees.
            NativeImageToolbarAction.RotateCounterclockwise -> rotate -= 90f
            NativeImageToolbarAction.RotateClockwise -> rotate += 90f
            // Sets the scale that undoes the fit-to-window shrink, showing one screen pixel per
            // bitmap pixel.
            NativeImageToolbarAction.ResizeToOriginalSize -> scale = fittedOriginalScale(result, density, containerSize)
            // Divides by 1.5 with a floor of 0.5: from 1 it goes to 0.667, then 0.444, which is
            // clamped to 0.5.
            NativeImageToolbarAction.ZoomOut -> scale = (scale / 1.5f).coerceAtLeast(0.5f)
            NativeImageToolbarAction.ZoomIn -> {
                val fittedScale = fittedOriginalScale(result, density, containerSize)
                // The cap is the larger of 3 and twice the original-size scale, so a large image
                // can still be zoomed past its own pixel size. A fitted scale of 4 gives a cap of
                // 8; a fitted scale of 1 gives 3.
                scale = (scale * 1.5f).coerceAtMost(maxOf(3f, fittedScale * 2f))
            }

            NativeImageToolbarAction.Download -> {
                // Does nothing when no source is displayed.
                displayedSrc?.let { source ->
                    scope.launch {
                        nativeImageDownload(source)
                    }
                }
            }

            NativeImageToolbarAction.Close -> onClose()
        }
    }

    // Back press closes through onDismissValue. Outside-click dismissal is off; the full-window
    // backdrop below handles taps itself. targetVisible drives the inner enter and exit
    // animations.
    NativePopupTransitionHost(
        show = show,
        positionProvider = NativeImagePreviewBasicWindowOriginPositionProvider,
        focusable = true,
        dismissOnBackPress = true,
        dismissOnClickOutside = false,
        clippingEnabled = false,
        animationDurationMillis = NativeImagePreviewBasicTransitionMillis,
        onDismissValue = onClose,
    ) { targetVisible ->
        Box(
            modifier = Modifier
                .requiredSize(containerWidth, containerHeight)
                .then(modifier),
            contentAlignment = Alignment.TopStart,
        ) {
            // Dimming backdrop; a tap on it, with no ripple, closes the preview.
            AnimatedVisibility(
                visible = targetVisible,
                enter = fadeIn(
                    animationSpec = tween(NativeImagePreviewBasicTransitionMillis, easing = NativeImagePreviewBasicEaseIn),
                    initialAlpha = 0f,
                ),
                exit = fadeOut(
                    animationSpec = tween(NativeImagePreviewBasicTransitionMillis, easing = NativeImagePreviewBasicEaseOut),
                    targetAlpha = 0f,
                ),
            ) {
                val source = remember { MutableInteractionSource() }
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.Black.copy(alpha = 0.30f))
                        .clickable(
                            interactionSource = source,
                            indication = null,
                            onClick = onClose,
                        ),
                )
            }

            // Image layer centred in the window. On enter it fades in and grows from 90%; on exit
            // it reverses.
            AnimatedVisibility(
                visible = targetVisible,
                modifier = Modifier.align(Alignment.Center),
                enter = fadeIn(
                    animationSpec = tween(NativeImagePreviewBasicTransitionMillis, easing = NativeImagePreviewBasicEaseIn),
                    initialAlpha = 0f,
                ) + scaleIn(
                    animationSpec = tween(NativeImagePreviewBasicTransitionMillis, easing = NativeImagePreviewBasicEaseInOut),
                    initialScale = 0.90f,
                    transformOrigin = TransformOrigin.Center,
                ),
                exit = fadeOut(
                    animationSpec = tween(NativeImagePreviewBasicTransitionMillis, easing = NativeImagePreviewBasicEaseOut),
                    targetAlpha = 0f,
                ) + scaleOut(
                    animationSpec = tween(NativeImagePreviewBasicTransitionMillis, easing = NativeImagePreviewBasicEaseInOut),
                    targetScale = 0.90f,
                    transformOrigin = TransformOrigin.Center,
                ),
            ) {
                // 16dp of padding on each side adds up to the 32dp bleeding subtracted below.
                // fittedOriginalScale repeats the same arithmetic, so the two must change
                // together.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(16.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    val bitmap = result.bitmap
                    if (bitmap != null) {
                        val bleeding = with(density) { 32.dp.toPx() }
                        val maxWidth = (containerSize.width - bleeding).coerceAtLeast(1f)
                        val maxHeight = (containerSize.height - bleeding).coerceAtLeast(1f)
                        // Never scales up, because fitScale is at most 1. Example: a 3000x1000
                        // bitmap in a 1080x1920 window at density 3 has maxWidth 984 and maxHeight
                        // 1824. That gives fitScale 0.328 and a box of 984x328 px.
                        val fitScale = minOf(1f, minOf(maxWidth / bitmap.width, maxHeight / bitmap.height))
                        val previewWidth = with(density) { (bitmap.width * fitScale).toDp() }
                        val previewHeight = with(density) { (bitmap.height * fitScale).toDp() }
                        // Scale and rotation are applied in the graphics layer after layout.
                        // Zooming or rotating therefore leaves the box's measured size unchanged
                        // and can draw beyond it.
                        Box(
                            modifier = Modifier
                                .requiredSize(previewWidth, previewHeight)
                                .then(previewModifier)
                                .graphicsLayer {
                                    scaleX = scale
                                    scaleY = scale
                                    rotationZ = rotate
                                },
                            contentAlignment = Alignment.TopStart,
                        ) {
                            // FillBounds does not distort here because the box already has the
                            // bitmap's aspect ratio.
                            Image(
                                bitmap = bitmap,
                                contentDescription = null,
                                modifier = Modifier.fillMaxSize(),
                                contentScale = ContentScale.FillBounds,
                            )
                        }
                    } else if (result.failed) {
                        // Shown only after a failed load; while the image is still loading,
                        // neither branch draws anything.
                        NativeImagePreviewBasicError()
                    }
                }
            }
            if (showToolbar) {
                val toolbarModifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = 28.dp)

                // Prev and Next are offered only when there is more than one source.
                NativeImagePreviewBasicToolbar(
                    visible = targetVisible,
                    showGroupActions = srcList.size > 1,
                    showToolbarTooltip = showToolbarTooltip,
                    toolbarStyle = toolbarStyle,
                    modifier = toolbarModifier,
                    onAction = { action ->
                        runToolbarAction(action)
                    },
                    renderToolbar = renderToolbar,
                )
            }
        }
    }
}

/**
 * Resolves each null field of toolbarStyle to a default, then draws a rounded row that fades in
 * and out with the popup.
 */
@Composable
private fun NativeImagePreviewBasicToolbar(
    visible: Boolean,
    showGroupActions: Boolean,
    showToolbarTooltip: Boolean,
    toolbarStyle: NativeImageToolbarStyle,
    modifier: Modifier,
    onAction: (NativeImageToolbarAction) -> Unit,
    renderToolbar: (@Composable NativeImageToolbarScope.() -> Unit)?,
) {
    val toolbarColor = toolbarStyle.color ?: Color.Black.copy(alpha = 0.35f)
    val toolbarIconColor = toolbarStyle.iconColor ?: Color.White.copy(alpha = 0.90f)
    val toolbarBorderRadius = toolbarStyle.borderRadius ?: 24.dp
    val toolbarShape = RoundedCornerShape(toolbarBorderRadius)
    val toolbarShadowElevation = toolbarStyle.shadowElevation ?: 0.dp
    val toolbarShadowColor = toolbarStyle.shadowColor ?: Color.Black.copy(alpha = 0.18f)
    AnimatedVisibility(
        visible = visible,
        modifier = modifier,
        enter = fadeIn(
            animationSpec = tween(NativeImagePreviewBasicTransitionMillis, easing = NativeImagePreviewBasicEaseIn),
            initialAlpha = 0f,
        ),
        exit = fadeOut(
            animationSpec = tween(NativeImagePreviewBasicTransitionMillis, easing = NativeImagePreviewBasicEaseOut),
            targetAlpha = 0f,
        ),
    ) {
        // The shadow comes before the clip so the rounded clip does not cut it off.
        Row(
            modifier = Modifier
                .height(48.dp)
                .shadow(
                    elevation = toolbarShadowElevation,
                    shape = toolbarShape,
                    ambientColor = toolbarShadowColor,
                    spotColor = toolbarShadowColor,
                )
                .clip(toolbarShape)
                .background(toolbarColor)
                .padding(horizontal = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(0.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Every action rendered through this scope becomes a button whose tap is passed to
            // onAction.
            val scope = NativeImageToolbarScope { action ->
                NativeImagePreviewBasicToolbarButton(
                    action = action,
                    showTooltip = showToolbarTooltip,
                    iconColor = toolbarIconColor,
                    onClick = { onAction(action) },
                )
            }

            // A custom renderToolbar replaces the whole default set, so the Prev/Next gating on
            // showGroupActions no longer applies.
            if (renderToolbar != null) {
                renderToolbar(scope)
            } else {
                if (showGroupActions) {
                    with(scope) {
                        renderAction(NativeImageToolbarAction.Prev)
                        renderAction(NativeImageToolbarAction.Next)
                    }
                }
                with(scope) {
                    renderAction(NativeImageToolbarAction.RotateCounterclockwise)
                    renderAction(NativeImageToolbarAction.RotateClockwise)
                    renderAction(NativeImageToolbarAction.ResizeToOriginalSize)
                    renderAction(NativeImageToolbarAction.ZoomOut)
                    renderAction(NativeImageToolbarAction.ZoomIn)
                    renderAction(NativeImageToolbarAction.Download)
                    renderAction(NativeImageToolbarAction.Close)
                }
            }
        }
    }
}

/**
 * A 34dp circular tap target without ripple; the 7dp padding leaves a 20dp icon. If the painter is
 * null, the button stays tappable but shows nothing.
 */
@Composable
private fun NativeImagePreviewBasicToolbarButton(
    action: NativeImageToolbarAction,
    showTooltip: Boolean,
    iconColor: Color,
    onClick: () -> Unit,
) {
    val button: @Composable () -> Unit = {
        val source = remember { MutableInteractionSource() }
        Box(
            modifier = Modifier
                .size(34.dp)
                .clip(CircleShape)
                .clickable(
                    interactionSource = source,
                    indication = null,
                    onClick = onClick,
                )
                .padding(7.dp),
            contentAlignment = Alignment.Center,
        ) {
            val painter = rememberNativeResourcePainter(action.basicIconResourcePath())
            if (painter != null) {
                Icon(
                    painter = painter,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    tint = iconColor,
                )
            }
        }
    }
    // The tooltip text is looked up in the theme locale by the action's key, with the action's
    // built-in fallback text.
    if (showTooltip) {
        NativeTooltip(
            NativeThemeDefaults.locale.t(
                key = action.basicTooltipKey(),
                fallback = action.basicFallbackTooltip(),
            ),
        ) {
            button()
        }
    } else {
        button()
    }
}

/**
 * Error card with a minimum width of 180dp; its text comes from the locale key image.error, with a
 * built-in fallback.
 */
@Composable
private fun NativeImagePreviewBasicError() {
    Box(
        modifier = Modifier
            .widthIn(min = 180.dp)
            .clip(RoundedCornerShape(6.dp))
            .background(Color.Black.copy(alpha = 0.30f))
            .padding(18.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = NativeThemeDefaults.locale.t(
                key = "image.error",
                fallback = "图片加载失败",
            ),
            color = Color.White.copy(alpha = 0.88f),
            fontSize = 13.sp,
            lineHeight = 18.sp,
        )
    }
}

/**
 * These three mappings are when expressions without else. Adding a value to
 * NativeImageToolbarAction therefore stops compiling until all three cover it.
 */
private fun NativeImageToolbarAction.basicIconResourcePath(): String = when (this) {
    NativeImageToolbarAction.Prev -> "drawable/image_toolbar_prev.svg"
    NativeImageToolbarAction.Next -> "drawable/image_toolbar_next.svg"
    NativeImageToolbarAction.RotateCounterclockwise -> "drawable/image_toolbar_rotate_counterclockwise.svg"
    NativeImageToolbarAction.RotateClockwise -> "drawable/image_toolbar_rotate_clockwise.svg"
    NativeImageToolbarAction.ResizeToOriginalSize -> "drawable/image_toolbar_resize_small.svg"
    NativeImageToolbarAction.ZoomOut -> "drawable/image_toolbar_zoom_out.svg"
    NativeImageToolbarAction.ZoomIn -> "drawable/image_toolbar_zoom_in.svg"
    NativeImageToolbarAction.Download -> "drawable/image_toolbar_download.svg"
    NativeImageToolbarAction.Close -> "drawable/image_toolbar_close.svg"
}

/**
 * Locale keys for the tooltips; the table below supplies the fallback text passed alongside each
 * key.
 */
private fun NativeImageToolbarAction.basicTooltipKey(): String = when (this) {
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

private fun NativeImageToolbarAction.basicFallbackTooltip(): String = when (this) {
    NativeImageToolbarAction.Prev -> "上一张"
    NativeImageToolbarAction.Next -> "下一张"
    NativeImageToolbarAction.RotateCounterclockwise -> "向左旋转"
    NativeImageToolbarAction.RotateClockwise -> "向右旋转"
    NativeImageToolbarAction.ResizeToOriginalSize -> "缩放到原始尺寸"
    NativeImageToolbarAction.ZoomOut -> "缩小"
    NativeImageToolbarAction.ZoomIn -> "放大"
    NativeImageToolbarAction.Download -> "下载"
    NativeImageToolbarAction.Close -> "关闭"
}

/**
 * Returns the scale that turns the fitted preview back into the bitmap's pixel size, 1 / fitScale,
 * using the same bleeding and fit rule as the layout. With fitScale 0.328 from the example above,
 * it returns about 3.05.
 */
private fun fittedOriginalScale(
    result: NativeImageLoadResult,
    density: Density,
    containerSize: IntSize,
): Float {
    // With no bitmap yet, the scale stays at identity.
    val bitmap = result.bitmap ?: return 1f
    val bleeding = with(density) { 32.dp.toPx() }
    val maxWidth = (containerSize.width - bleeding).coerceAtLeast(1f)
    val maxHeight = (containerSize.height - bleeding).coerceAtLeast(1f)
    val fitScale = minOf(1f, minOf(maxWidth / bitmap.width, maxHeight / bitmap.height))
    return if (fitScale > 0f) 1f / fitScale else 1f
}
