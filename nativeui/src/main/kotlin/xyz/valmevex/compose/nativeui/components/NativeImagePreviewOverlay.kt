/*
 * Shows a full-window image preview popup for one entry of srcList, falling back to src. It keeps
 * its own displayed index, which starts from current and is clamped to the list, and loads the
 * image for that index. Scale, rotation and X/Y offset are held as raw state and mirrored by
 * animated values. All of this state and the callbacks are passed into
 * NativeImagePreviewOverlayContent inside a focusable popup transition host that calls onClose
 * when dismissed.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo

/**
 * One easing curve shared by all four transform animations, so they move in step.
 */
private val NativeImageEaseInOut = CubicBezierEasing(0.4f, 0f, 0.2f, 1f)

@Composable
internal fun NativeImagePreviewOverlay(
    src: String,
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
    onPreviewPrev: () -> Unit,
    onPreviewNext: () -> Unit,
    renderToolbar: (@Composable (NativeImageToolbarScope) -> Unit)?
) {
    val density = LocalDensity.current
    val windowInfo = LocalWindowInfo.current
    val containerSize = windowInfo.containerSize
    val containerWidth = with(density) { containerSize.width.toDp() }
    val containerHeight = with(density) { containerSize.height.toDp() }
    // Keyed on srcList, so a new list recreates this state from the raw current. The effect below
    // then clamps it. For example, with 3 sources and current = 5 the index becomes 2. With an
    // empty list the range is 0..0.
    val displayedCurrent = remember(srcList) { mutableIntStateOf(current) }
    // Keep the displayed index inside the bounds of the list
    LaunchedEffect(current, srcList) {
        displayedCurrent.intValue = current.coerceIn(0, (srcList.size - 1).coerceAtLeast(0))
    }
    // Uses src whenever the index is outside srcList, for example when the list is empty.
    val displayedSrc = srcList.getOrElse(displayedCurrent.intValue) { src }
    val result = rememberNativeImage(displayedSrc, null, null, null)
    val scale = remember { mutableFloatStateOf(1f) }
    val rotate = remember { mutableFloatStateOf(0f) }
    val offsetX = remember { mutableFloatStateOf(0f) }
    val offsetY = remember { mutableFloatStateOf(0f) }
    val dragging = remember { mutableStateOf(false) }
    // The duration is 0 while dragging, so the animated values follow the raw state at once.
    // Otherwise changes ease over 300 ms.
    val animDuration = tween<Float>(
        durationMillis = if (dragging.value) 0 else 300,
        easing = NativeImageEaseInOut,
    )
    val animatedScale = animateFloatAsState(
        targetValue = scale.floatValue,
        animationSpec = animDuration,
        label = "nativeImageScale",
    )
    val animatedRotate = animateFloatAsState(
        targetValue = rotate.floatValue,
        animationSpec = animDuration,
        label = "nativeImageRotate",
    )
    val animatedOffsetX = animateFloatAsState(
        targetValue = offsetX.floatValue,
        animationSpec = animDuration,
        label = "nativeImageOffsetX",
    )
    val animatedOffsetY = animateFloatAsState(
        targetValue = offsetY.floatValue,
        animationSpec = animDuration,
        label = "nativeImageOffsetY",
    )
    val scope = rememberCoroutineScope()
    val previewFocusRequester = remember { FocusRequester() }

    // Keyed on the displayed source, so switching images runs overlayResetTransform on the
    // transform state and drag flag.
    LaunchedEffect(displayedSrc) {
        overlayResetTransform(scale, rotate, offsetX, offsetY, dragging)
    }
    // The visible value from the host is forwarded to the content, along with the raw and animated
    // transform values.
    NativePopupTransitionHost(
        visible = show,
        popupPositionProvider = NativeImageWindowOriginPositionProvider,
        focusable = true,
        dismissOnClickOutside = true,
        clippingEnabled = false,
        exitDurationMillis = 300,
        onDismissRequest = onClose,
    ) { visible ->
        NativeImagePreviewOverlayContent(containerWidth, containerHeight, previewFocusRequester, srcList, displayedCurrent, onUpdateCurrent, onPreviewPrev, onPreviewNext, result, density, containerSize, displayedSrc, scope, onClose, modifier, scale, rotate, offsetX, offsetY, dragging, showToolbar, showToolbarTooltip, toolbarStyle, renderToolbar, animatedOffsetX, animatedOffsetY, animatedRotate, animatedScale, previewModifier, visible)
    }
}
