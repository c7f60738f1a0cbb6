/*
 * Keeps a drawer composed through its enter and exit animations and renders it either in place or
 * in a popup window. A LaunchedEffect keyed on show sets the mounted and entered flags, with
 * delays, and two animateFloatAsState values turn entered into panel progress and mask alpha.
 * Width and height are either set by the caller or held in internal state, and both are changed
 * through clamping update lambdas. Close, mask and Esc requests only report to the caller through
 * callbacks; the drawer hides only when the caller passes show = false.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import kotlinx.coroutines.delay

/**
 * Used for the 200 ms panel exit and for the mask fade-in.
 */
private val NativeDrawerEaseIn = CubicBezierEasing(0.4f, 0f, 1f, 1f)
/**
 * Used for the 300 ms panel enter and for the mask fade-out.
 */
private val NativeDrawerEaseOut = CubicBezierEasing(0f, 0f, 0.2f, 1f)

// Drawer that tracks its open and close state, animates the panel and mask,
// and is placed either in its parent or in a popup window.
@Composable
fun NativeDrawer(
    show: Boolean,
    modifier: Modifier = Modifier,
    placement: NativeDrawerPlacement? = NativeDrawerPlacement.Right,
    width: Dp? = null,
    height: Dp? = null,
    defaultWidth: Dp = NativeDrawerDefaultSize,
    defaultHeight: Dp = NativeDrawerDefaultSize,
    minWidth: Dp? = null,
    maxWidth: Dp? = null,
    minHeight: Dp? = null,
    maxHeight: Dp? = null,
    resizable: Boolean = false,
    maskClosable: Boolean = true,
    showMask: NativeDrawerMask? = NativeDrawerMask.Visible,
    displayDirective: NativeDrawerDisplayDirective = NativeDrawerDisplayDirective.If,
    nativeScrollbar: Boolean = true,
    mount: NativeDrawerMount = NativeDrawerMount.Window,
    closeOnEsc: Boolean = true,
    autoFocus: Boolean = true,
    trapFocus: Boolean = true,
    blockScroll: Boolean = true,
    zIndex: Float? = null,
    onUpdateShow: ((Boolean) -> Unit)? = null,
    onUpdateWidth: ((Dp) -> Unit)? = null,
    onUpdateHeight: ((Dp) -> Unit)? = null,
    onMaskClick: (() -> Unit)? = null,
    onEsc: (() -> Unit)? = null,
    onAfterEnter: (() -> Unit)? = null,
    onAfterLeave: (() -> Unit)? = null,
    content: @Composable BoxScope.() -> Unit,
) {
    // A null placement falls back to Right, so passing null acts the same as leaving the argument
    // out.
    val placement = placement ?: NativeDrawerPlacement.Right
    val showMask = showMask ?: NativeDrawerMask.Visible
    // Starts equal to show, so a drawer shown at first composition is composed at once; entered
    // starts false, so it still animates in.
    var mounted by remember { mutableStateOf(show) }
    var entered by remember { mutableStateOf(false) }
    // Keyed on defaultWidth, so a new default replaces any width the user has resized to.
    var internalWidth by remember(defaultWidth) { mutableStateOf(defaultWidth) }
    var internalHeight by remember(defaultHeight) { mutableStateOf(defaultHeight) }

    // A change to show cancels the running block. For example, reopening during the 200 ms exit
    // delay keeps mounted true and skips onAfterLeave.
    LaunchedEffect(show) {
        if (show) {
            mounted = true
            entered = false
            // Wait one frame so the enter animation starts from the hidden state.
            withFrameNanos { }
            entered = true
            // This equals the 300 ms panel enter tween, so onAfterEnter fires about when the
            // slide-in finishes.
            delay(300L)
            onAfterEnter?.invoke()
        } else if (mounted) {
            entered = false
            // Keeps the drawer composed for the 200 ms panel exit tween before it is removed.
            delay(200L)
            mounted = false
            onAfterLeave?.invoke()
        }
    }

    // entered is still false on the first composition after mounting, so both animations below
    // start at 0 and then rise to 1.
    if (!mounted) return

    // show is checked here too, so the exit animation starts in the same composition that show
    // turns false, before the effect clears entered.
    val visibleAndEntered = show && entered
    val panelProgress by animateFloatAsState(
        targetValue = if (visibleAndEntered) 1f else 0f,
        animationSpec =
            tween(
                durationMillis =
                    if (visibleAndEntered) {
                        300
                    } else {
                        200
                    },
                easing = if (visibleAndEntered) NativeDrawerEaseOut else NativeDrawerEaseIn,
            ),
        label = "nativeDrawerPanelProgress",
    )
    // The mask stays at 0 when showMask is Hidden, and it fades over 200 ms in both directions.
    val maskAlpha by animateFloatAsState(
        targetValue =
            if (visibleAndEntered && showMask != NativeDrawerMask.Hidden) {
                1f
            } else {
                0f
            },
        animationSpec =
            tween(
                durationMillis = 200,
                easing = if (visibleAndEntered) NativeDrawerEaseIn else NativeDrawerEaseOut,
            ),
        label = "nativeDrawerMaskAlpha",
    )
    // A non-null width or height from the caller always wins; the internal state is used only when
    // it is null.
    val resolvedWidth = width ?: internalWidth
    val resolvedHeight = height ?: internalHeight

    // Clamps the request and returns the result. With minWidth 200.dp and maxWidth 600.dp, a
    // request of 720.dp gives 600.dp and 150.dp gives 200.dp. With no bounds, only negative values
    // are changed, raised to 0. When width is caller-controlled, nothing changes internally and
    // the caller must apply the value from onUpdateWidth.
    val updateWidth =
        remember(minWidth, maxWidth, width, onUpdateWidth, internalWidth) {
            { value: Dp ->
                val next =
                    value.value
                        .coerceAtLeast(minWidth?.value ?: 0f)
                        .coerceAtMost(maxWidth?.value ?: Float.POSITIVE_INFINITY)
                        .dp
                if (width == null) internalWidth = next
                onUpdateWidth?.invoke(next)
                next
            }
        }
    // Same clamping as updateWidth, using the height bounds, height and internalHeight.
    val updateHeight =
        remember(minHeight, maxHeight, height, onUpdateHeight, internalHeight) {
            { value: Dp ->
                val next =
                    value.value
                        .coerceAtLeast(minHeight?.value ?: 0f)
                        .coerceAtMost(maxHeight?.value ?: Float.POSITIVE_INFINITY)
                        .dp
                if (height == null) internalHeight = next
                onUpdateHeight?.invoke(next)
                next
            }
        }
    // Only asks the caller to hide the drawer. If onUpdateShow is null, the drawer never closes
    // itself.
    val close =
        remember(onUpdateShow) {
            {
                onUpdateShow?.invoke(false)
                Unit
            }
        }
    // onMaskClick runs on every mask click, even when maskClosable is false and no close follows.
    val requestMask =
        remember(onMaskClick, maskClosable, close) {
            {
                onMaskClick?.invoke()
                if (maskClosable) close()
                Unit
            }
        }
    // onEsc runs on every Esc request; close follows only when closeOnEsc is true.
    val requestEsc =
        remember(onEsc, closeOnEsc, close) {
            {
                onEsc?.invoke()
                if (closeOnEsc) close()
                Unit
            }
        }

    // Parent mount draws the overlay in the caller's layout with the caller's modifier, and the
    // return skips both popup paths.
    if (mount == NativeDrawerMount.Parent) {
        NativeDrawerOverlay(
            modifier,
            placement,
            resolvedWidth,
            resolvedHeight,
            resizable,
            showMask,
            nativeScrollbar,
            panelProgress,
            maskAlpha,
            closeOnEsc,
            zIndex,
            close,
            requestMask,
            requestEsc,
            updateWidth,
            updateHeight,
            content,
        )
        return
    }

    // The window mount sizes the panel in pixels against the window container size, because popups
    // are positioned in pixels.
    val density = LocalDensity.current
    val windowSize = LocalWindowInfo.current.containerSize
    val panelSizePx =
        with(density) {
            nativeDrawerPanelSize(
                placement,
                resolvedWidth,
                resolvedHeight,
                IntSize(windowSize.width, windowSize.height),
            )
        }
    // Rounded to whole pixels for the floating position provider.
    val shadowInsetPx = with(density) { NativeDrawerPopupShadowInset.roundToPx() }

    // With no mask, the popup is only as large as the panel, so the rest of the window stays
    // interactive, and its position follows panelProgress.
    if (showMask == NativeDrawerMask.Hidden) {
        val positionProvider =
            NativeDrawerFloatingPositionProvider(
                placement,
                panelSizePx,
                panelProgress,
                shadowInsetPx,
            )
        // Clicks outside do not dismiss the popup; a back press does when closeOnEsc is true, and
        // it goes through requestEsc. The popup takes focus if any of the three focus-related
        // flags is set.
        Popup(
            popupPositionProvider = positionProvider,
            onDismissRequest = {
                if (closeOnEsc) requestEsc()
            },
            properties =
                PopupProperties(
                    focusable = closeOnEsc || autoFocus || trapFocus,
                    dismissOnBackPress = closeOnEsc,
                    dismissOnClickOutside = false,
                ),
        ) {
            // The pixel size is converted back to dp for Modifier.size, and the caller's modifier
            // is applied to this box.
            Box(
                modifier =
                    modifier.size(
                        with(density) { panelSizePx.width.toDp() },
                        with(density) { panelSizePx.height.toDp() },
                    ),
                // Provides the close callback as NativeDrawerPanel does in the masked branch, so a
                // closable NativeDrawerContent closes this drawer too.
                content = {
                    CompositionLocalProvider(LocalNativeDrawerClose provides close) { content() }
                },
            )
        }
    } else {
        // With a mask, the popup is anchored at the window origin so the overlay and its mask can
        // cover the whole window.
        Popup(
            popupPositionProvider = NativeDrawerWindowOriginPositionProvider,
            onDismissRequest = {
                if (closeOnEsc) requestEsc()
            },
            properties =
                PopupProperties(
                    focusable = trapFocus || closeOnEsc || autoFocus,
                    dismissOnBackPress = closeOnEsc,
                    dismissOnClickOutside = false,
                ),
        ) {
            // The overlay fills the popup with Modifier.fillMaxSize(), and the caller's modifier
            // is not passed here.
            NativeDrawerOverlay(
                Modifier.fillMaxSize(),
                placement,
                resolvedWidth,
                resolvedHeight,
                resizable,
                showMask,
                nativeScrollbar,
                panelProgress,
                maskAlpha,
                closeOnEsc,
                zIndex,
                close,
                requestMask,
                requestEsc,
                updateWidth,
                updateHeight,
                content,
            )
        }
    }
}
