/*
 * Declares the public entry points for showing an image and the shared values around them.
 * NativeImage and NativeImageRasterized are thin wrappers that both forward to NativeImageImpl.
 * The full variant passes every preview, toolbar and controller option and sets no raster size.
 * The rasterized variant passes only loading, fit and content options plus an optional raster
 * size. Alongside them sit easing curves, a transition duration, an atomic id counter, a
 * composition local that is null outside a group, and a remembered controller factory.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import java.util.concurrent.atomic.AtomicLong

/**
 * Each curve takes (x1, y1, x2, y2) control points for a curve from (0,0) to (1,1). This one
 * starts and ends slowly.
 */
private val NativeImageEaseInOut = CubicBezierEasing(0.4f, 0.0f, 0.2f, 1.0f)
/**
 * Ends at full speed because x2 and y2 are both 1.0, so only the start is eased.
 */
private val NativeImageEaseIn = CubicBezierEasing(0.4f, 0.0f, 1.0f, 1.0f)
/**
 * Starts at full speed because x1 and y1 are both 0.0, so only the end is eased.
 */
private val NativeImageEaseOut = CubicBezierEasing(0.0f, 0.0f, 0.2f, 1.0f)
/**
 * Transition length in milliseconds.
 */
private const val NativeImageTransitionMillis = 300

// Source of unique ids for native image instances.
private val NativeImageIdCounter = AtomicLong()

/**
 * Null means the image is not inside a group.
 */
internal val LocalNativeImageGroupContext: ProvidableCompositionLocal<NativeImageGroupContext?> =
  staticCompositionLocalOf { null }

/** Provides a stable [NativeImageController] for the current composition. */
@Composable
public fun rememberNativeImageController(): NativeImageController = remember { NativeImageController() }

/**
 * Displays an image, with optional preview, toolbar and custom placeholder/error content.
 */
@Composable
public fun NativeImage(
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
  controller: NativeImageController? = null,
  onLoad: (() -> Unit)? = null,
  onError: (() -> Unit)? = null,
  placeholder: (@Composable () -> Unit)? = null,
  error: (@Composable () -> Unit)? = null,
  renderToolbar: (@Composable NativeImageToolbarScope.() -> Unit)? = null,
) {
  // rasterSize is fixed to null, so this path never asks NativeImageImpl for a rasterized size.
  NativeImageImpl(
    src = src,
    modifier = modifier,
    alt = alt,
    width = width,
    height = height,
    previewSrc = previewSrc,
    fallbackSrc = fallbackSrc,
    objectFit = objectFit,
    previewDisabled = previewDisabled,
    lazy = lazy,
    previewModifier = previewModifier,
    showToolbar = showToolbar,
    showToolbarTooltip = showToolbarTooltip,
    toolbarStyle = toolbarStyle,
    rasterSize = null,
    controller = controller,
    onLoad = onLoad,
    onError = onError,
    placeholder = placeholder,
    error = error,
    renderToolbar = renderToolbar,
  )
}

/**
 * Displays an image as a rasterized snapshot, optionally rendered at [rasterSize].
 */
@Composable
public fun NativeImageRasterized(
  src: String?,
  modifier: Modifier? = Modifier,
  fallbackSrc: String? = null,
  objectFit: NativeImageObjectFit? = NativeImageObjectFit.Fill,
  lazy: Boolean = false,
  previewDisabled: Boolean = false,
  rasterSize: IntSize? = null,
  onLoad: (() -> Unit)? = null,
  onError: (() -> Unit)? = null,
  placeholder: (@Composable () -> Unit)? = null,
  error: (@Composable () -> Unit)? = null,
) {
  // alt, width, height, previewSrc, previewModifier, the toolbar options, controller and
  // renderToolbar are not passed, so NativeImageImpl's own defaults apply to them.
  NativeImageImpl(
    src = src,
    modifier = modifier,
    fallbackSrc = fallbackSrc,
    objectFit = objectFit,
    lazy = lazy,
    previewDisabled = previewDisabled,
    rasterSize = rasterSize,
    onLoad = onLoad,
    onError = onError,
    placeholder = placeholder,
    error = error,
  )
}
