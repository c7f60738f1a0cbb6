/*
 * Builds the full-screen image preview overlay from state that the caller owns. One focusable box
 * of fixed size sends scroll pointer events and key events to handlers. Those handlers, and the
 * toolbar action handler, are all given the same scale, rotation, offset, dragging and
 * current-index states. Each handler is cached with remember and rebuilt only when its listed
 * inputs change. Inside the box, a scrim, the image and an optional toolbar are stacked, and all
 * three follow one visibility flag, so they appear and disappear together.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

/**
 * Both control points sit near the ends, so motion starts slowly and settles slowly; the scale-in
 * and scale-out transitions use this curve.
 */
private val NativeImageEaseInOut = CubicBezierEasing(0.4f, 0.0f, 0.2f, 1.0f)
/**
 * The second control point is (1, 1), so this curve accelerates and ends at full speed; every
 * fade-in here uses it.
 */
private val NativeImageEaseIn = CubicBezierEasing(0.4f, 0.0f, 1.0f, 1.0f)
/**
 * The first control point is (0, 0), so this curve starts at full speed and decelerates; every
 * fade-out here uses it.
 */
private val NativeImageEaseOut = CubicBezierEasing(0.0f, 0.0f, 0.2f, 1.0f)

// Preview overlay content: a focusable container that reacts to scroll and key
// input and shows the animated backdrop, the preview image and the optional toolbar.
@OptIn(ExperimentalComposeUiApi::class)
@Composable
internal fun NativeImagePreviewOverlayContent(
    containerWidth: Dp,
    containerHeight: Dp,
    previewFocusRequester: FocusRequester,
    srcList: List<String>,
    displayedCurrent: MutableIntState,
    onUpdateCurrent: ((Int) -> Unit),
    onPreviewPrev: () -> Unit,
    onPreviewNext: () -> Unit,
    result: NativeImageLoadResult,
    density: Density,
    containerSize: IntSize,
    displayedSrc: String,
    scope: CoroutineScope,
    onClose: () -> Unit,
    modifier: Modifier,
    scale: MutableFloatState,
    rotate: MutableFloatState,
    offsetX: MutableFloatState,
    offsetY: MutableFloatState,
    dragging: MutableState<Boolean>,
    showToolbar: Boolean,
    showToolbarTooltip: Boolean,
    toolbarStyle: NativeImageToolbarStyle,
    renderToolbar: (@Composable NativeImageToolbarScope.() -> Unit)?,
    animatedOffsetX: State<Float>,
    animatedOffsetY: State<Float>,
    animatedRotate: State<Float>,
    animatedScale: State<Float>,
    previewModifier: Modifier,
    targetVisible: Boolean,
) {
    // Keyed on targetVisible, so the effect restarts on each flip between shown and hidden and
    // passes the new flag along with the requester attached below.
    LaunchedEffect(targetVisible) { requestPreviewFocus(targetVisible, previewFocusRequester) }

    // requiredSize pins the box to the container dimensions even when the incoming constraints are
    // tighter or looser, so the focus and pointer area covers the whole container.
    val focusModifier =
        Modifier
            .requiredSize(
                width = containerWidth,
                height = containerHeight,
            ).focusRequester(previewFocusRequester)
            .focusable()
    // The scale, rotation, offset and dragging holders are captured but are not remember keys. The
    // lambda is rebuilt only when one of the listed inputs changes, such as a new srcList or
    // displayedSrc.
    val onPointerEvent =
        remember<AwaitPointerEventScope.(PointerEvent) -> Unit>(
            srcList,
            displayedCurrent,
            onUpdateCurrent,
            onPreviewPrev,
            onPreviewNext,
            result,
            density,
            containerSize,
            displayedSrc,
            scope,
            onClose,
        ) {
            { event: PointerEvent ->
                handlePreviewPointerEvent(
                    onPreviewPrev,
                    onPreviewNext,
                    displayedSrc,
                    onClose,
                    displayedCurrent,
                    srcList,
                    onUpdateCurrent,
                    scale,
                    rotate,
                    offsetX,
                    offsetY,
                    dragging,
                    result,
                    density,
                    containerSize,
                    scope,
                    this,
                    event,
                )
            }
        }
    // Only Scroll events reach the handler here; other pointer types pass by this modifier.
    val scrollModifier = focusModifier.onPointerEvent(PointerEventType.Scroll, onEvent = onPointerEvent)
    // Built and cached the same way as the pointer handler, with the same key set.
    val onKey =
        remember(
            onClose,
            srcList,
            displayedCurrent,
            onUpdateCurrent,
            onPreviewPrev,
            onPreviewNext,
            result,
            density,
            containerSize,
            displayedSrc,
            scope,
        ) {
            // Receives the same mutable holders as the pointer and toolbar handlers, so all three
            // act on one shared transform state.
            NativeImagePreviewKeyHandler(
                onClose,
                srcList,
                onPreviewPrev,
                onPreviewNext,
                displayedSrc,
                displayedCurrent,
                onUpdateCurrent,
                scale,
                rotate,
                offsetX,
                offsetY,
                dragging,
                result,
                density,
                containerSize,
                scope,
            )
        }

    // The caller's modifier is applied after the focus, scroll and key modifiers. TopStart is only
    // the default alignment, which the image and toolbar override with their own align.
    Box(
        modifier = scrollModifier.onPreviewKeyEvent(onKey).then(modifier),
        contentAlignment = Alignment.TopStart,
    ) {
        // Composed first, so it is drawn beneath the image and toolbar. Its 300 ms fades match the
        // image's timing, so both finish together.
        AnimatedVisibility(
            visible = targetVisible,
            enter = fadeIn(animationSpec = tween(300, easing = NativeImageEaseIn)),
            exit = fadeOut(animationSpec = tween(300, easing = NativeImageEaseOut)),
        ) {
            // The scrim receives onClose, the same callback given to the key, pointer and toolbar
            // handlers.
            previewCloseScrim(onClose)
        }
        // On enter, the image fades in while growing from 0.85 to full size around its center. On
        // exit, it does the reverse, shrinking back to 0.85, over the same 300 ms.
        AnimatedVisibility(
            visible = targetVisible,
            modifier = Modifier.align(Alignment.Center),
            enter =
                fadeIn(animationSpec = tween(300, easing = NativeImageEaseIn)) +
                    scaleIn(animationSpec = tween(300, easing = NativeImageEaseInOut), initialScale = 0.85f, transformOrigin = TransformOrigin.Center),
            exit =
                fadeOut(animationSpec = tween(300, easing = NativeImageEaseOut)) +
                    scaleOut(animationSpec = tween(300, easing = NativeImageEaseInOut), targetScale = 0.85f, transformOrigin = TransformOrigin.Center),
        ) {
            // Receives both the animated values and the raw mutable states, so it can draw with
            // one set and change the other.
            nativeImagePreviewContent(
                result,
                density,
                containerSize,
                displayedSrc,
                animatedOffsetX,
                animatedOffsetY,
                animatedRotate,
                animatedScale,
                scale,
                offsetX,
                offsetY,
                dragging,
                previewModifier,
            )
        }
        // The toolbar is left out of composition entirely when showToolbar is false. It is not
        // wrapped in AnimatedVisibility and gets targetVisible directly instead.
        if (showToolbar) {
            val toolbarModifier =
                Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = 40.dp)
            // Cached with the same key set as the pointer and key handlers.
            val toolbarActions =
                remember(
                    srcList,
                    displayedCurrent,
                    onUpdateCurrent,
                    onPreviewPrev,
                    onPreviewNext,
                    result,
                    density,
                    containerSize,
                    displayedSrc,
                    scope,
                    onClose,
                ) { NativeImagePreviewActionHandler(onPreviewPrev, onPreviewNext, displayedSrc, onClose, displayedCurrent, srcList, onUpdateCurrent, scale, rotate, offsetX, offsetY, dragging, result, density, containerSize, scope) }
            // The second argument is true only when srcList holds at least two entries. For
            // example, it is false for a single image and true for three.
            NativeImagePreviewToolbar(
                targetVisible,
                srcList.size > 1,
                showToolbarTooltip,
                toolbarStyle,
                toolbarModifier,
                toolbarActions,
                renderToolbar,
            )
        }
    }
}
