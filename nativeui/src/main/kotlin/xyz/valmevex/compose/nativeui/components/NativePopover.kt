/*
 * Wraps content in a Box that opens a popup panel by hover, click or focus, or at fixed x/y
 * coordinates, with visibility taken from show when given and otherwise held in internal state
 * seeded by defaultShow. Every user-driven change goes through setShow or a direct write to that
 * state and is reported through onUpdateShow. Hover opening and closing are delayed by coroutine
 * jobs kept in state, which are cancelled on trigger change, on disabling and on leaving
 * composition. A controller can set visibility or bump a version key that rebuilds the position
 * provider, and the provider reports the placement it settled on, which then drives the arrow side
 * and the scale origin.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

internal val NativePopoverDefaultMaxWidth: Dp = 320.dp

// Room around the panel for its shadow; the position provider subtracts it again.
internal val NativePopoverShadowInset: Dp = 8.dp

internal val NativePopoverDefaultScrollableMaxHeight: Dp = 300.dp

/**
 * Shows [popover] in a popup anchored to [content]. The popup is opened by [trigger],
 * or driven from outside through [show], [x]/[y] and [controller].
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun NativePopover(
    modifier: Modifier = Modifier,
    disabled: Boolean = false,
    show: Boolean? = null,
    defaultShow: Boolean = false,
    trigger: NativePopoverTrigger = NativePopoverTrigger.Hover,
    placement: NativePopoverPlacement = NativePopoverPlacement.Top,
    showArrow: Boolean = true,
    raw: Boolean = false,
    overlap: Boolean = false,
    arrowPointToCenter: Boolean = false,
    delayMillis: Int = 100,
    durationMillis: Int = 100,
    keepAliveOnHover: Boolean = true,
    flip: Boolean = true,
    animated: Boolean = true,
    width: Dp? = null,
    widthMode: NativePopoverWidthMode? = NativePopoverWidthMode.Content,
    minWidth: Dp? = null,
    maxWidth: Dp? = NativePopoverDefaultMaxWidth,
    maxHeight: Dp? = null,
    contentPadding: PaddingValues? = null,
    headerPadding: PaddingValues? = null,
    footerPadding: PaddingValues? = null,
    scrollable: Boolean = false,
    x: Int? = null,
    y: Int? = null,
    controller: NativePopoverController? = null,
    onUpdateShow: ((Boolean) -> Unit)? = null,
    onClickOutside: (() -> Unit)? = null,
    header: @Composable (() -> Unit)? = null,
    footer: @Composable (() -> Unit)? = null,
    popover: @Composable () -> Unit,
    content: @Composable () -> Unit,
) {
    val scope = rememberCoroutineScope()
    val density = LocalDensity.current
    val tokens = NativeThemeDefaults.semantic.popover
    // Used only when show is null; defaultShow is read on the first composition alone, since
    // remember has no key.
    val innerShow = remember { mutableStateOf(defaultShow) }
    val triggerHovered = remember { mutableStateOf(false) }
    val panelHovered = remember { mutableStateOf(false) }
    // Pending jobs live in state so that handlers built in any composition can cancel the one
    // scheduled by another.
    val showJob = remember { mutableStateOf<Job?>(null) }
    val hideJob = remember { mutableStateOf<Job?>(null) }
    val shownAtPress = remember { mutableStateOf(false) }
    // Stays 0 until the trigger Box is first measured, and 0 is treated as "width unknown".
    val triggerWidthPx = remember { mutableIntStateOf(0) }
    // Increasing this value changes a remember key below, which forces a new position provider and
    // so a fresh position.
    val positionVersion = remember { mutableIntStateOf(0) }
    val requestedPopupPlacement = placement.toNativePopupPlacement()
    // Resets to the requested placement whenever that changes; the provider may overwrite it after
    // flipping.
    val resolvedPopupPlacement = remember(requestedPopupPlacement) {
        mutableStateOf(requestedPopupPlacement)
    }
    val mergedShow = show ?: innerShow.value
    // Both coordinates are needed; with only one set the popup stays anchored to content and the
    // trigger handlers stay active.
    val positionManually = x != null && y != null
    val mergedShowArrow = showArrow && !overlap

    // Writes the inner state when uncontrolled and reports the new value to the caller.
    fun setShow(value: Boolean, force: Boolean = false) {
        // force skips both guards; for example, with show = true, setShow(true) returns here and
        // the caller is not notified.
        if (disabled && !force) return
        if (value == mergedShow && !force) return
        // When controlled, only the callback fires, so the caller must feed the value back through
        // show.
        if (show == null) {
            innerShow.value = value
        }
        onUpdateShow?.invoke(value)
    }

    DisposableEffect(controller) {
        // Writes the inner state directly, so it skips the disabled check and never calls
        // onUpdateShow; it has no effect while show is non-null.
        controller?.setShowHandler = { nextShow ->
            if (show == null) {
                innerShow.value = nextShow
            }
        }
        controller?.syncPositionHandler = { positionVersion.intValue++ }
        // Runs when the controller changes or the popover leaves, so an old controller keeps no
        // handlers into this composition.
        onDispose {
            controller?.setShowHandler = null
            controller?.syncPositionHandler = null
        }
    }

    DisposableEffect(Unit) {
        onDispose {
            showJob.value?.cancel()
            hideJob.value?.cancel()
        }
    }

    LaunchedEffect(disabled) {
        // mergedShow is the value from the composition that changed disabled; setShow cannot be
        // used because it returns early while disabled.
        val shouldHideImmediately = disabled && mergedShow
        if (shouldHideImmediately) {
            showJob.value?.cancel()
            hideJob.value?.cancel()
            if (show == null) {
                innerShow.value = false
            }
            onUpdateShow?.invoke(false)
        }
    }

    // Any trigger change drops the hover state and pending show/hide jobs.
    LaunchedEffect(trigger) {
        triggerHovered.value = false
        panelHovered.value = false
        showJob.value?.cancel()
        hideJob.value?.cancel()
    }

    val triggerModifier = when {
        // Manual positioning comes first, so no trigger handlers are installed then, whatever
        // trigger is.
        positionManually -> modifier
        trigger == NativePopoverTrigger.Hover -> {
            modifier
                .onPointerEvent(PointerEventType.Enter) {
                    triggerHovered.value = true
                    hideJob.value?.cancel()
                    // Schedules a show only when hidden; with delayMillis = 100 the popup opens
                    // 100 ms after entry unless Exit cancels the job first.
                    if (!disabled && !mergedShow) {
                        showJob.value = scope.launch {
                            delay(delayMillis.toLong())
                            setShow(true)
                        }
                    }
                }
                .onPointerEvent(PointerEventType.Exit) {
                    triggerHovered.value = false
                    showJob.value?.cancel()
                    hideJob.value = scope.launch {
                        delay(durationMillis.toLong())
                        // After durationMillis the hide is skipped if the pointer has reached the
                        // panel; the panel's Enter also cancels this job earlier.
                        val shouldKeep = keepAliveOnHover && panelHovered.value
                        if (shouldKeep) {
                            return@launch
                        }
                        setShow(false)
                    }
                }
        }

        trigger == NativePopoverTrigger.Click -> {
            // The outside-click dismiss runs on the same press, so the state is taken at press.
            modifier.onPointerEvent(PointerEventType.Press) { shownAtPress.value = mergedShow }
                .onPointerEvent(PointerEventType.Release) {
                // Example: when the popup is open, pressing the trigger lets the outside dismiss
                // close it, so mergedShow is already false at release; the snapshot is true, so
                // nextShow is false and it stays closed. The callback fires even when nextShow
                // equals the current value.
                val nextShow = !shownAtPress.value
                if (!disabled) {
                    if (show == null) {
                        innerShow.value = nextShow
                    }
                    onUpdateShow?.invoke(nextShow)
                }
            }
        }

        trigger == NativePopoverTrigger.Focus -> {
            // onFocusChanged sits before focusable so it observes the focus state that focusable
            // provides.
            modifier
                .onFocusChanged { state ->
                    setShow(state.isFocused)
                }
                .focusable()
        }

        else -> modifier
    }

    // The measured width feeds widthMode Trigger below.
    val sizedTriggerModifier = triggerModifier.onSizeChanged { size ->
        triggerWidthPx.intValue = size.width
    }

    // Keeps the popup open while the pointer moves from the trigger onto the panel.
    val canHoverPanel = trigger == NativePopoverTrigger.Hover && keepAliveOnHover && !positionManually
    val panelHoverModifier = when {
        canHoverPanel -> {
            Modifier
                .onPointerEvent(PointerEventType.Enter) {
                    panelHovered.value = true
                    hideJob.value?.cancel()
                }
                .onPointerEvent(PointerEventType.Exit) {
                    panelHovered.value = false
                    showJob.value?.cancel()
                    hideJob.value = scope.launch {
                        delay(durationMillis.toLong())
                        // Mirrors the trigger's Exit: the hide is dropped if the pointer went back
                        // to the trigger within durationMillis.
                        val shouldKeep = keepAliveOnHover && triggerHovered.value
                        if (shouldKeep) {
                            return@launch
                        }
                        setShow(false)
                    }
                }
        }

        else -> Modifier
    }

    val resolvedTriggerWidth = triggerWidthPx.intValue
    val hasTriggerWidth = resolvedTriggerWidth > 0
    // An explicit width wins; Trigger mode falls back to content width until a nonzero width is
    // measured.
    val widthFromTrigger = widthMode == NativePopoverWidthMode.Trigger && hasTriggerWidth
    val resolvedWidth = when {
        width != null -> width
        widthFromTrigger -> with(density) { resolvedTriggerWidth.toDp() }
        else -> null
    }

    val gap = when {
        overlap -> 0.dp
        mergedShowArrow -> {
            // Example: spaceArrow 12 dp and arrowHeight 6 dp give a 6 dp gap; if the arrow is
            // taller than the spacing, the result is clamped to 0.
            val arrowGap = tokens.spaceArrow - tokens.arrowHeight
            arrowGap.coerceAtLeast(0.dp)
        }

        else -> tokens.space
    }

    val gapPx = with(density) { gap.roundToPx() }
    val shadowInsetPx = with(density) { NativePopoverShadowInset.roundToPx() }

    // A 1x1 anchor at the given coordinates when the popup is positioned manually.
    val absoluteAnchorBounds = when {
        positionManually -> {
            // The fallbacks only satisfy nullability, since positionManually already ensures both
            // are set.
            val left = x ?: 0
            val top = y ?: 0
            IntRect(left = left, top = top, right = left + 1, bottom = top + 1)
        }

        else -> null
    }

    val provider = remember(
        requestedPopupPlacement,
        gapPx,
        shadowInsetPx,
        overlap,
        flip,
        absoluteAnchorBounds,
        arrowPointToCenter,
        positionVersion.intValue,
    ) {
        // placement is passed directly, but the key is the derived requestedPopupPlacement, so a
        // change that maps to the same popup placement keeps the provider.
        NativePopoverPositionProvider(
            placement = placement,
            gapPx = gapPx,
            shadowInsetPx = shadowInsetPx,
            overlap = overlap,
            flip = flip,
            absoluteAnchorBounds = absoluteAnchorBounds,
            onResolvedPlacementChanged = { nextPlacement: NativePopupPlacement ->
                if (resolvedPopupPlacement.value != nextPlacement) {
                    // Writing only on change avoids a state write, and thus a recomposition, each
                    // time the provider repeats the same placement.
                    resolvedPopupPlacement.value = nextPlacement
                }
            },
        )
    }

    Box(
        modifier = sizedTriggerModifier,
    ) {
        content()
        // Outside clicks and back press dismiss for the Click trigger, or for any trigger once the
        // caller listens for outside clicks.
        val dismissOnOutside = trigger == NativePopoverTrigger.Click || onClickOutside != null
        // The caller is notified first; setShow then still obeys the disabled guard and the
        // equality check.
        val onOutside = {
            onClickOutside?.invoke()
            setShow(false)
        }
        // Disabled hides the panel even when show is true.
        NativePopupLayer(
            visible = !disabled && mergedShow,
            popupPositionProvider = provider,
            dismissOnClickOutside = dismissOnOutside,
            focusable = false,
            dismissOnBackPress = dismissOnOutside,
            onDismissRequest = onOutside,
            exitDurationMillis = if (animated) 150 else 0,
            hiddenScale = 0.85f,
        ) { scaleMotion ->
            val resolvedPlacement = resolvedPopupPlacement.value
            // One token-based padding serves as the default for content, header and footer alike.
            val defaultPadding = PaddingValues(horizontal = tokens.paddingHorizontal, vertical = tokens.paddingVertical)
            // Uses the resolved placement rather than the requested one, so after a flip the arrow
            // points from the side actually used.
            NativePopoverPanel(
                placement = resolvedPlacement.toNativePopoverPlacement(),
                tokens = tokens,
                showArrow = mergedShowArrow,
                raw = raw,
                arrowPointToCenter = arrowPointToCenter,
                scrollable = scrollable,
                width = resolvedWidth,
                minWidth = minWidth,
                maxWidth = maxWidth,
                maxHeight = maxHeight,
                contentPadding = contentPadding ?: defaultPadding,
                headerPadding = headerPadding ?: defaultPadding,
                footerPadding = footerPadding ?: defaultPadding,
                header = header,
                footer = footer,
                modifier = panelHoverModifier.nativeOverlayScaleLayer(
                    motion = scaleMotion,
                    transformOrigin = if (overlap) {
                        // Overlapping panels scale from a different origin, since they cover the
                        // anchor instead of sitting beside it.
                        nativePopupOverlapTransformOrigin(resolvedPlacement)
                    } else {
                        nativePopupTransformOrigin(resolvedPlacement)
                    },
                ),
                content = popover,
            )
        }
    }
}
