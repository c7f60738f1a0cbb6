/*
 * Renders an image that loads a bitmap, sizes itself from the given width and height and the
 * decoded aspect ratio, and can defer loading until its bounds reach a viewport. The load result
 * from rememberNativeImage decides what the box shows: the bitmap, the custom error slot, the
 * default error placeholder or the placeholder. A click opens a preview through the shared group
 * context, keyed by a per-instance id, or through a local preview hosted in a zero-size box. Lazy
 * visibility is checked both on each placement and in an effect that re-runs on scroll or viewport
 * changes, and both paths only ever switch isVisible from false to true.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.requiredHeight
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.requiredWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import java.util.concurrent.atomic.AtomicLong

/**
 * Shared by every instance, so each image gets a distinct id; the atomic increment keeps two
 * compositions from drawing the same number.
 */
private val NativeImageIdCounter = AtomicLong()

@Composable
internal fun NativeImageImpl(
    src: String?,
    modifier: Modifier? = Modifier,
    alt: String? = null,
    width: Dp? = null,
    height: Dp? = null,
    previewSrc: String? = null,
    fallbackSrc: String? = null,
    objectFit: NativeImageObjectFit? = NativeImageObjectFit.Fill,
    previewDisabled: Boolean = false,
    lazy: Boolean = false,
    previewModifier: Modifier? = Modifier,
    showToolbar: Boolean = true,
    showToolbarTooltip: Boolean = false,
    toolbarStyle: NativeImageToolbarStyle? = NativeImageToolbarStyle(),
    rasterSize: IntSize? = null,
    controller: NativeImageController? = null,
    onLoad: (() -> Unit)? = null,
    onError: (() -> Unit)? = null,
    placeholder: (@Composable () -> Unit)? = null,
    error: (@Composable () -> Unit)? = null,
    renderToolbar: (@Composable NativeImageToolbarScope.() -> Unit)? = null,
) {
    val windowInfo = LocalWindowInfo.current
    val containerSize = windowInfo.containerSize
    val groupContext = LocalNativeImageGroupContext.current
    // Used as the viewport when no lazy viewport bounds are provided, and rebuilt only when the
    // window container size changes.
    val windowBounds = remember(containerSize) {
        Rect(0f, 0f, containerSize.width.toFloat(), containerSize.height.toFloat())
    }
    val viewportBounds = LocalNativeLazyViewportBounds.current ?: windowBounds
    val scrollSignalHolder = LocalNativeLazyScrollSignal.current
    // This value is a key of the visibility effect below, so each new scroll signal re-runs the
    // intersection check.
    val scrollSignal = scrollSignalHolder.value
    val imageId = remember { "native-image-${NativeImageIdCounter.incrementAndGet()}" }
    val showPreviewState = remember { mutableStateOf(false) }
    var showPreview by showPreviewState
    // Keyed by src and lazy, so a new source or a change to lazy resets visibility; a non-lazy
    // image starts visible and loads at once.
    var isVisible by remember(src, lazy) { mutableStateOf(!lazy) }
    var lazyBounds by remember(src, lazy) { mutableStateOf<Rect?>(null) }
    var layoutCoordinates by remember(src, lazy) { mutableStateOf<LayoutCoordinates?>(null) }
    // The fallback source is passed only when there is no error slot, so a custom error composable
    // is shown instead of trying the fallback.
    val imageLoadResult =
        rememberNativeImage(
            src,
            if (error == null) fallbackSrc else null,
            onLoad,
            onError,
            isVisible,
            rasterSize,
        )
    val previewSource = previewSrc ?: src
    // The preview source is previewSrc or else src, and a preview is offered only if it is
    // enabled, neither load has failed and that source is not blank.
    val hasPreview =
        !previewDisabled &&
            !imageLoadResult.failed &&
            !imageLoadResult.sourceFailed &&
            !previewSource.isNullOrBlank()
    val canClick = hasPreview

    val grouped = groupContext != null
    val decoded = imageLoadResult.bitmap
    // Width over height, with the height clamped to at least 1 so a zero-height bitmap cannot
    // divide by zero.
    val intrinsicRatio =
        decoded
            ?.let { it.width.toFloat() / it.height.toFloat().coerceAtLeast(1f) }
    val dimensionsModifier =
        when {
            width != null && height != null ->
                Modifier.requiredWidth(width).requiredHeight(height)
            // For example, width 200dp with a 400x200 bitmap gives ratio 2 and height 100dp;
            // before a bitmap is decoded the box is a 200dp square.
            width != null -> {
                val h =
                    if (intrinsicRatio != null) {
                        Modifier.requiredHeight(width / intrinsicRatio)
                    } else {
                        Modifier.requiredHeight(width)
                    }
                Modifier.requiredWidth(width).then(h)
            }
            // For example, height 100dp with ratio 2 gives width 200dp; without a bitmap the width
            // equals the height.
            height != null -> {
                val w =
                    if (intrinsicRatio != null) {
                        Modifier.requiredWidth(height * intrinsicRatio)
                    } else {
                        Modifier.requiredWidth(height)
                    }
                Modifier.requiredHeight(height).then(w)
            }
            else -> Modifier
        }
    // Re-registered whenever the controller or clickability changes, so the controller never holds
    // an outdated preview callback.
    DisposableEffect(controller, canClick) {
        showPreviewDisposable(controller, canClick, grouped, groupContext, imageId, showPreviewState)
    }
    // Re-registers this image's preview source with the group under its id when the group, id or
    // source changes.
    DisposableEffect(groupContext, imageId, previewSource) {
        groupPreviewDisposable(groupContext, previewSource, imageId)
    }

    // Re-checks lazy visibility whenever the viewport moves or the list scrolls.
    LaunchedEffect(lazy, isVisible, lazyBounds, viewportBounds, scrollSignal) {
        // Fresh bounds from attached coordinates are preferred and cached; if the node is detached
        // or not yet placed, the last recorded bounds are used.
        val targetBounds =
            layoutCoordinates
                ?.takeIf { coordinates -> coordinates.isAttached }
                ?.boundsInWindow()
                ?.also { currentBounds -> lazyBounds = currentBounds }
                ?: lazyBounds
        if (lazy && !isVisible && targetBounds != null &&
            nativeImageBoundsIntersect(targetBounds, viewportBounds)
        ) {
            isVisible = true
        }
    }

    val contentModifier =
        (modifier ?: Modifier)
            .then(dimensionsModifier)
            .then(
                if (lazy) {
                    // Runs on each placement, so an image already inside the viewport starts
                    // loading without waiting for a scroll.
                    Modifier.onGloballyPositioned { coordinates ->
                        layoutCoordinates = coordinates
                        val currentBounds =
                            coordinates.boundsInWindow().also { bounds ->
                                lazyBounds = bounds
                            }
                        val alreadyNeedLoad =
                            !isVisible &&
                                nativeImageBoundsIntersect(currentBounds, viewportBounds)
                        if (alreadyNeedLoad) {
                            isVisible = true
                        }
                    }
                } else {
                    Modifier
                },
            )
            .then(
                if (canClick) {
                    Modifier.pointerHoverIcon(nativeClickablePointerIcon(true))
                } else {
                    Modifier
                },
            )

    val interactionSource = remember { MutableInteractionSource() }
    // No indication means no ripple, and with enabled false clicks are ignored when there is no
    // preview to open.
    val interactiveModifier =
        contentModifier.clickable(
            interactionSource = interactionSource,
            indication = null,
            enabled = canClick,
            onClick = {
                if (grouped) {
                    // A grouped image lets the group open its shared preview by id, and its own
                    // preview state is left unchanged.
                    groupContext?.open?.invoke(imageId)
                } else {
                    showPreview = true
                }
            },
        )
    Box(modifier = interactiveModifier, contentAlignment = Alignment.Center) {
        // The bitmap takes precedence over the error states, and the placeholder is shown only
        // while nothing has loaded or failed.
        if (decoded != null) {
            Image(
                bitmap = decoded,
                contentDescription = alt,
                modifier = Modifier.fillMaxSize(),
                contentScale =
                    (objectFit ?: NativeImageObjectFit.Fill).toContentScale(),
            )
        } else if (imageLoadResult.failed && error != null) {
            error.invoke()
        } else if (imageLoadResult.failed) {
            NativeImageErrorPlaceholder()
        } else if (placeholder != null) {
            placeholder.invoke()
        }
    }

    if (!grouped) {
        // The zero-size box keeps the preview host out of the layout, and onUpdateShow lets the
        // preview close itself by writing back to showPreview.
        Box(modifier = Modifier.requiredSize(0.dp), contentAlignment = Alignment.TopStart) {
            NativeImagePreview(
                src = previewSource,
                show = showPreview,
                showToolbar = showToolbar,
                showToolbarTooltip = showToolbarTooltip,
                modifier = previewModifier,
                toolbarStyle = toolbarStyle ?: NativeImageToolbarStyle(),
                onUpdateShow = { showPreview = it },
                renderToolbar = renderToolbar,
            )
        }
    }
}
