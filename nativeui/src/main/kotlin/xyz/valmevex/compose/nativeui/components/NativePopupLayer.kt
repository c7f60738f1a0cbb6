package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupPositionProvider
import androidx.compose.ui.window.PopupProperties
import kotlinx.coroutines.delay
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * Maps a popup [NativePopupPlacement] to the [TransformOrigin] that pivots the enter/exit scale
 * around the trigger point, so the content grows out of (and shrinks back into) its trigger
 * instead of scaling from its centre.
 */
fun nativePopupTransformOrigin(placement: NativePopupPlacement): TransformOrigin =
    // Where the popup sits relative to its anchor/trigger. The matching transformOrigin is the
    // OPPOSITE corner/edge of the panel — the point anchored at the trigger.
    when (placement) {
        // Popup below the trigger → anchor point is the panel's top.
        NativePopupPlacement.BottomStart -> TransformOrigin(0f, 0f)
        // Start and End pick the panel's left or right corner on the edge facing the trigger, e.g.
        // BottomEnd pivots at (1, 0).
        NativePopupPlacement.Bottom -> TransformOrigin(0.5f, 0f)
        NativePopupPlacement.BottomEnd -> TransformOrigin(1f, 0f)
        // Popup above the trigger → anchor point is the panel's bottom.
        NativePopupPlacement.TopStart -> TransformOrigin(0f, 1f)
        NativePopupPlacement.Top -> TransformOrigin(0.5f, 1f)
        NativePopupPlacement.TopEnd -> TransformOrigin(1f, 1f)
        // Popup right of the trigger → anchor point is the panel's left.
        NativePopupPlacement.RightStart -> TransformOrigin(0f, 0f)
        NativePopupPlacement.Right -> TransformOrigin(0f, 0.5f)
        NativePopupPlacement.RightEnd -> TransformOrigin(0f, 1f)
        // Popup left of the trigger → anchor point is the panel's right.
        NativePopupPlacement.LeftStart -> TransformOrigin(1f, 0f)
        NativePopupPlacement.Left -> TransformOrigin(1f, 0.5f)
        NativePopupPlacement.LeftEnd -> TransformOrigin(1f, 1f)
    }

/**
 * Counterpart of [nativePopupTransformOrigin] for popups that overlap the trigger rather than
 * popping beside it: each placement maps to the opposite vertical/horizontal edge.
 */
fun nativePopupOverlapTransformOrigin(placement: NativePopupPlacement): TransformOrigin =
    when (placement) {
        // Overlapping popups pivot on the far edge instead, e.g. Bottom is (0.5, 1) here but (0.5,
        // 0) in the side-by-side mapping.
        NativePopupPlacement.BottomStart -> TransformOrigin(0f, 1f)
        NativePopupPlacement.Bottom -> TransformOrigin(0.5f, 1f)
        NativePopupPlacement.BottomEnd -> TransformOrigin(1f, 1f)
        NativePopupPlacement.TopStart -> TransformOrigin(0f, 0f)
        NativePopupPlacement.Top -> TransformOrigin(0.5f, 0f)
        NativePopupPlacement.TopEnd -> TransformOrigin(1f, 0f)
        // Right placements pivot on the panel's right edge here, the reverse of the side-by-side
        // mapping.
        NativePopupPlacement.RightStart -> TransformOrigin(1f, 0f)
        NativePopupPlacement.Right -> TransformOrigin(1f, 0.5f)
        NativePopupPlacement.RightEnd -> TransformOrigin(1f, 1f)
        NativePopupPlacement.LeftStart -> TransformOrigin(0f, 0f)
        NativePopupPlacement.Left -> TransformOrigin(0f, 0.5f)
        NativePopupPlacement.LeftEnd -> TransformOrigin(0f, 1f)
    }

/** Whether [placement] puts the popup above its trigger. */
internal fun nativePopupPlacementIsTop(placement: NativePopupPlacement): Boolean =
    placement == NativePopupPlacement.TopStart ||
        placement == NativePopupPlacement.Top ||
        placement == NativePopupPlacement.TopEnd

/**
 * Each of these predicates matches three placements; the exhaustive when above shows there are
 * twelve, so the four predicates together cover every placement exactly once.
 */
internal fun nativePopupPlacementIsBottom(placement: NativePopupPlacement): Boolean =
    placement == NativePopupPlacement.BottomStart ||
        placement == NativePopupPlacement.Bottom ||
        placement == NativePopupPlacement.BottomEnd

internal fun nativePopupPlacementIsLeft(placement: NativePopupPlacement): Boolean =
    placement == NativePopupPlacement.LeftStart ||
        placement == NativePopupPlacement.Left ||
        placement == NativePopupPlacement.LeftEnd

internal fun nativePopupPlacementIsRight(placement: NativePopupPlacement): Boolean =
    placement == NativePopupPlacement.RightStart ||
        placement == NativePopupPlacement.Right ||
        placement == NativePopupPlacement.RightEnd

/** Swaps Left and Right placements; all other placements are returned unchanged. */
internal fun nativePopupPlacementFlippedHorizontally(
    placement: NativePopupPlacement,
): NativePopupPlacement =
    when (placement) {
        // Start and End are kept when flipping, and flipping twice returns the original placement.
        NativePopupPlacement.RightStart -> NativePopupPlacement.LeftStart
        NativePopupPlacement.Right -> NativePopupPlacement.Left
        NativePopupPlacement.RightEnd -> NativePopupPlacement.LeftEnd
        NativePopupPlacement.LeftStart -> NativePopupPlacement.RightStart
        NativePopupPlacement.Left -> NativePopupPlacement.Right
        NativePopupPlacement.LeftEnd -> NativePopupPlacement.RightEnd
        else -> placement
    }

/** Swaps Top and Bottom placements; all other placements are returned unchanged. */
internal fun nativePopupPlacementFlippedVertically(
    placement: NativePopupPlacement,
): NativePopupPlacement =
    when (placement) {
        // Flipping keeps the Start or End alignment, so BottomEnd becomes TopEnd.
        NativePopupPlacement.BottomStart -> NativePopupPlacement.TopStart
        NativePopupPlacement.Bottom -> NativePopupPlacement.Top
        NativePopupPlacement.BottomEnd -> NativePopupPlacement.TopEnd
        NativePopupPlacement.TopStart -> NativePopupPlacement.BottomStart
        NativePopupPlacement.Top -> NativePopupPlacement.Bottom
        NativePopupPlacement.TopEnd -> NativePopupPlacement.BottomEnd
        else -> placement
    }

/**
 * Mount-after-exit bookkeeping for a popup layer.
 *
 * Returns `true` when the popup should be present in the tree: immediately on open, but on close
 * it stays mounted for [exitDurationMillis] after [visible] flips to `false` so the caller can
 * play its exit animation before the composable is torn down.
 */
@Composable
fun rememberNativePopupMounted(visible: Boolean, exitDurationMillis: Int? = null): Boolean {
    val motion = NativeThemeDefaults.motion
    val resolvedExitDuration = exitDurationMillis ?: motion.durationFast
    // Starts from visible, so a popup that is open on first composition is mounted at once with no
    // delay.
    var mounted by remember { mutableStateOf(visible) }
    LaunchedEffect(visible, resolvedExitDuration) {
        if (visible) {
            mounted = true
        } else {
            // Negative durations are clamped to 0, which unmounts without waiting.
            delay(resolvedExitDuration.coerceAtLeast(0).toLong())
            mounted = false
        }
    }
    return mounted
}

/**
 * Shared native overlay layer.
 *
 * Builds on [NativePopupTransitionHost] and adds a scale motion driven by the host's target
 * visibility. Product components provide placement positioning and their own visual mapping
 * through [content].
 */
@Composable
fun NativePopupLayer(
    visible: Boolean,
    popupPositionProvider: PopupPositionProvider,
    modifier: Modifier = Modifier,
    focusable: Boolean = false,
    dismissOnBackPress: Boolean = false,
    dismissOnClickOutside: Boolean = true,
    clippingEnabled: Boolean = true,
    exitDurationMillis: Int? = null,
    hiddenScale: Float = 0.9f,
    onDismissRequest: (() -> Unit)? = null,
    content: @Composable (NativeOverlayScaleMotion) -> Unit,
) {
    // The resolved exit duration drives both the host's unmount delay and the scale motion.
    val motion = NativeThemeDefaults.motion
    // Resolved once and passed to both the host and the scale motion, so the host unmounts exactly
    // when the scale animation ends; with the default it is motion.durationFast for both.
    val resolvedExitDuration = exitDurationMillis ?: motion.durationFast
    NativePopupTransitionHost(
        visible = visible,
        popupPositionProvider = popupPositionProvider,
        modifier = modifier,
        focusable = focusable,
        dismissOnBackPress = dismissOnBackPress,
        dismissOnClickOutside = dismissOnClickOutside,
        clippingEnabled = clippingEnabled,
        exitDurationMillis = resolvedExitDuration,
        onDismissRequest = onDismissRequest,
    ) { targetVisible ->
        val overlayMotion = rememberNativeOverlayScaleMotion(
            visible = targetVisible,
            hiddenScale = hiddenScale,
            durationMillis = resolvedExitDuration,
            label = "nativePopupLayerMotion",
        )
        // The content applies the motion itself; this layer only computes it from the host's
        // target visibility.
        content(overlayMotion)
    }
}

/**
 * Shared native overlay transition host.
 *
 * The public component owns only behavior: mount lifetime, target state, and popup properties.
 * Product components provide placement positioning and their own visual mapping through [content].
 */
@Composable
fun NativePopupTransitionHost(
    visible: Boolean,
    popupPositionProvider: PopupPositionProvider,
    modifier: Modifier = Modifier,
    focusable: Boolean = false,
    dismissOnBackPress: Boolean = false,
    dismissOnClickOutside: Boolean = true,
    clippingEnabled: Boolean = true,
    exitDurationMillis: Int? = null,
    onDismissRequest: (() -> Unit)? = null,
    content: @Composable (Boolean) -> Unit,
) {
    // Mount-after-exit with first-frame target suppression. The popup is mounted as soon as
    // [visible] turns true; [targetVisible] stays false until a `withFrameNanos` tick has passed,
    // so the content first composes in its hidden state and then animates in. On close the popup
    // stays mounted for [exitDurationMillis] so its exit transition runs before it is torn down.
    val motion = NativeThemeDefaults.motion
    val resolvedExitDuration = exitDurationMillis ?: motion.durationFast
    // Starts false even when visible is initially true, so no popup window exists until the effect
    // has run.
    var mounted by remember { mutableStateOf(false) }
    var targetVisible by remember { mutableStateOf(false) }
    // A change of visible cancels the running effect, so reopening inside the exit window cancels
    // the pending delay and the popup stays mounted.
    LaunchedEffect(visible, resolvedExitDuration) {
        if (visible) {
            mounted = true
            // Reset before the frame wait so a reopen during a pending exit also starts again from
            // the hidden state.
            targetVisible = false
            // Suspends until the next frame, so the content composes once with targetVisible false
            // and the enter animation has a hidden starting state to animate from.
            withFrameNanos { }
            targetVisible = true
        } else {
            targetVisible = false
            // A zero or negative duration skips the wait and unmounts right away.
            if (resolvedExitDuration > 0) {
                delay(resolvedExitDuration.toLong())
            }
            mounted = false
        }
    }
    if (!mounted) return
    // Keyed on onDismissRequest so Popup gets the same lambda across recompositions; a null
    // callback makes dismissal a no-op.
    val onDismiss: () -> Unit = remember(onDismissRequest) { { onDismissRequest?.invoke() } }
    Popup(
        popupPositionProvider = popupPositionProvider,
        onDismissRequest = onDismiss,
        properties = PopupProperties(
            focusable = focusable,
            dismissOnBackPress = dismissOnBackPress,
            dismissOnClickOutside = dismissOnClickOutside,
            clippingEnabled = clippingEnabled,
        ),
    ) {
        Box(
            modifier = modifier,
            contentAlignment = Alignment.TopStart,
        ) {
            // Content receives the frame-delayed target, not the raw visible flag, so its
            // transitions see the hidden-then-shown sequence.
            content(targetVisible)
        }
    }
}
