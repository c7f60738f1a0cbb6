/*
 * Wraps arbitrary content with a tooltip panel that opens on hover, click or focus, or stays
 * anchored at a fixed x/y point. Visibility is either controlled through `show` or kept in
 * `innerShow`, and the two are merged into `mergedShow`. Every handler receives both so it can
 * update local state or only report through `onShowChange`. Hover timing uses two job slots
 * (`showJob` and `hideJob`) on a composition-scoped coroutine scope, and panel hover can keep the
 * tooltip open. An optional controller can set visibility, or bump `positionVersion` to rebuild
 * the position provider.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Job
import xyz.valmevex.compose.nativeui.core.LocalNativePlatformInfo
import xyz.valmevex.compose.nativeui.core.nativeOnPointerEvent
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * A non-null `show` makes the tooltip controlled; when both `x` and `y` are non-null, no trigger
 * handlers are attached and the panel is anchored at that point.
 */
@Composable
@Suppress("LongParameterList")
fun NativeTooltip(
    modifier: Modifier = Modifier,
    disabled: Boolean = false,
    show: Boolean? = null,
    defaultShow: Boolean = false,
    trigger: NativeTooltipTrigger = NativeTooltipTrigger.Hover,
    placement: NativeTooltipPlacement = NativeTooltipPlacement.Top,
    arrow: Boolean = true,
    maxWidth: Dp = 480.dp,
    delayMillis: Int = 100,
    durationMillis: Int = 100,
    keepAliveOnHover: Boolean = true,
    flip: Boolean = true,
    animated: Boolean = true,
    x: Int? = null,
    y: Int? = null,
    controller: NativePopoverController? = null,
    onShowChange: ((Boolean) -> Unit)? = null,
    onClickOutside: (() -> Unit)? = null,
    tooltip: @Composable () -> Unit,
    content: @Composable () -> Unit,
) {
    val tokens = NativeThemeDefaults.semantic.tooltip
    val density = LocalDensity.current
    val supportsMouseHover = LocalNativePlatformInfo.current.capabilities.supportsMouseHover
    // The trigger is adjusted to the platform's mouse-hover support, and every later branch checks
    // `resolvedTrigger`, not `trigger`.
    val resolvedTrigger = nativeTooltipTriggerForCapabilities(
        trigger = trigger,
        supportsMouseHover = supportsMouseHover,
    )

    val coroutineScope = rememberCoroutineScope()
    // `remember` has no key here, so `defaultShow` is read only on first composition and later
    // changes to it are ignored. `innerShow` only affects visibility while `show` is null.
    val innerShow = remember { mutableStateOf(defaultShow) }
    val triggerHovered = remember { mutableStateOf(false) }
    val panelHovered = remember { mutableStateOf(false) }
    // These job slots are handed to the hover handlers and cleared on disable, on a trigger change
    // and on disposal, so a delayed show or hide cannot fire after those events.
    val showJob = remember { mutableStateOf<Job?>(null) }
    val hideJob = remember { mutableStateOf<Job?>(null) }
    // Used as a `remember` key for `positionProvider`, so each increment from the controller's
    // `syncPosition` builds a new provider instance.
    val positionVersion = remember { mutableIntStateOf(0) }

    val requestedPlacement = toNativePopupPlacement(placement = placement)
    // Keyed on the requested placement, so changing `placement` resets it; the provider's callback
    // then overwrites it with the placement actually used, which the popup renderer reads.
    val resolvedPlacement = remember(requestedPlacement) {
        mutableStateOf(requestedPlacement)
    }
    val mergedShow = show ?: innerShow.value
    val positionManually = x != null && y != null

    // The binding object survives recompositions, but its targets are reassigned on every
    // composition so they capture the current `show` and `innerShow`. Meanwhile
    // `controllerActions` stays the same instance, so the controller is not rebound each time.
    val controllerBinding = remember { NativePopoverControllerBinding() }
    controllerBinding.setShowTarget = { next -> setInternalShow(show, innerShow, next) }
    controllerBinding.syncPositionTarget = { positionVersion.intValue += 1 }
    val controllerActions = remember(controllerBinding) {
        NativePopoverControllerActions(
            setShow = { controllerBinding.setShow(it) },
            syncPosition = { controllerBinding.syncPosition() },
        )
    }
    // When `controller` changes, the old one is unbound in `onDispose` before the new one is
    // bound.
    DisposableEffect(controller, controllerActions) {
        controller?.bind(controllerActions)
        onDispose {
            controller?.unbind(controllerActions)
        }
    }

    // This also runs when `disabled` turns false but does nothing then. In controlled mode
    // `innerShow` is left alone and only `onShowChange(false)` is reported. `mergedShow` is the
    // value from the composition that launched the effect.
    LaunchedEffect(disabled) {
        if (disabled) {
            clearPendingJobs(showJob, hideJob)
            if (show == null) {
                innerShow.value = false
            }
            if (mergedShow) {
                onShowChange?.invoke(false)
            }
        }
    }

    // Switching triggers drops hover flags and pending jobs left over from the previous trigger.
    LaunchedEffect(resolvedTrigger) {
        triggerHovered.value = false
        panelHovered.value = false
        clearPendingJobs(showJob, hideJob)
    }

    // The `Unit` key means this only cleans up when the tooltip leaves composition.
    DisposableEffect(Unit) {
        onDispose {
            clearPendingJobs(showJob, hideJob)
        }
    }

    // Gates the activation scope around `content` further down; it is false for manual positioning
    // even with a click trigger.
    val clickTrigger = resolvedTrigger == NativeTooltipTrigger.Click && !positionManually
    val triggerModifier = when {
        // With a manual position, visibility changes only through `show`, the controller or
        // outside dismissal.
        positionManually -> modifier
        resolvedTrigger == NativeTooltipTrigger.Hover -> {
            modifier
                .nativeOnPointerEvent(PointerEventType.Enter) {
                    // The handler gets the `mergedShow` of this composition, plus the pointer
                    // scope (`this`) and the event (`it`).
                    handleHoverEnter(
                        triggerHovered = triggerHovered,
                        disabled = disabled,
                        delayMillis = delayMillis,
                        scope = coroutineScope,
                        hideJob = hideJob,
                        showJob = showJob,
                        mergedShow = mergedShow,
                        show = show,
                        onShowChange = onShowChange,
                        innerShow = innerShow,

                        awaitScope = this,
                        event = it,
                    )
                }
                .nativeOnPointerEvent(PointerEventType.Exit) {
                    // Unlike the enter handler, this one also receives `panelHovered` and
                    // `keepAliveOnHover`, so moving from the trigger onto the panel can be treated
                    // differently from leaving both.
                    handleHoverExit(
                        panelHovered = panelHovered,
                        triggerHovered = triggerHovered,
                        durationMillis = durationMillis,
                        scope = coroutineScope,
                        showJob = showJob,
                        hideJob = hideJob,
                        keepAliveOnHover = keepAliveOnHover,
                        disabled = disabled,
                        mergedShow = mergedShow,
                        show = show,
                        onShowChange = onShowChange,
                        innerShow = innerShow,

                        awaitScope = this,
                        event = it,
                    )
                }
        }

        // Click mode wires two paths, a pointer release handler and a click-trigger modifier
        // enabled only while not disabled, and both carry the same visibility inputs.
        resolvedTrigger == NativeTooltipTrigger.Click -> {
            modifier
                .nativeOnPointerEvent(PointerEventType.Release) {
                    handleClickPointer(
                        mergedShow = mergedShow,
                        disabled = disabled,
                        show = show,
                        onShowChange = onShowChange,
                        innerShow = innerShow,

                        awaitScope = this,
                        event = it,
                    )
                }
                .then(
                    rememberNativeClickTriggerModifier(enabled = !disabled) {
                        toggleFromClickTrigger(
                            mergedShow = mergedShow,
                            disabled = disabled,
                            show = show,
                            onShowChange = onShowChange,
                            innerShow = innerShow,
                        )
                    },
                )
        }

        // `onFocusChanged` is placed before `focusable()` so it observes the focus state of that
        // focusable node.
        resolvedTrigger == NativeTooltipTrigger.Focus -> {
            modifier
                .onFocusChanged { focusState ->
                    handleFocusChanged(
                        disabled = disabled,
                        mergedShow = mergedShow,
                        show = show,
                        onShowChange = onShowChange,
                        innerShow = innerShow,
                        focusState = focusState,
                    )
                }.focusable()
        }

        else -> modifier
    }

    // The panel only tracks hover when the hover trigger, keep-alive and automatic positioning all
    // apply; otherwise the panel gets an empty `Modifier`.
    val panelHoverModifier = if (
        resolvedTrigger == NativeTooltipTrigger.Hover &&
        keepAliveOnHover &&
        !positionManually
    ) {
        Modifier
            .nativeOnPointerEvent(PointerEventType.Enter) {
                // Only `hideJob` is passed, not `showJob`, because entering the panel concerns a
                // pending hide.
                handlePanelEnter(
                    panelHovered = panelHovered,
                    hideJob = hideJob,

                    awaitScope = this,
                    event = it,
                )
            }
            .nativeOnPointerEvent(PointerEventType.Exit) {
                handlePanelExit(
                    panelHovered = panelHovered,
                    triggerHovered = triggerHovered,
                    durationMillis = durationMillis,
                    scope = coroutineScope,
                    showJob = showJob,
                    hideJob = hideJob,
                    keepAliveOnHover = keepAliveOnHover,
                    disabled = disabled,
                    mergedShow = mergedShow,
                    show = show,
                    onShowChange = onShowChange,
                    innerShow = innerShow,

                    awaitScope = this,
                    event = it,
                )
            }
    } else {
        Modifier
    }

    // The arrow variant uses `spaceArrow` instead of `space`, converted to whole pixels at the
    // current density.
    val popupGapPx = with(density) {
        (if (arrow) tokens.spaceArrow else tokens.space)
            .roundToPx()
    }
    // A manual x/y position anchors the popup to a 1px rectangle at that point.
    val absoluteAnchorBounds = if (positionManually) {
        // For example, x=100 and y=40 give IntRect(100, 40, 101, 41).
        IntRect(
            left = x,
            top = y,
            right = x + 1,
            bottom = y + 1,
        )
    } else {
        null
    }
    // The keys include `requestedPlacement` (derived from `placement`) and `positionVersion`, so a
    // placement change or a controller sync replaces the provider.
    val positionProvider = remember(
        requestedPlacement,
        popupGapPx,
        flip,
        absoluteAnchorBounds,
        positionVersion.intValue,
    ) {
        // The provider reports the placement it actually chose through `onResolvedPlacement`,
        // which is how a flip reaches the arrow rendering.
        NativeTooltipPositionProvider(
            placement = placement,
            spacingPx = popupGapPx,
            flip = flip,
            absoluteAnchorBounds = absoluteAnchorBounds,
            onResolvedPlacement = { resolved ->
                resolvedPlacement.value = resolved
            },
        )
    }

    // Whether an outside click closes the tooltip depends only on the resolved trigger.
    val dismissOnOutsideClick =
        nativeTooltipDismissesOnOutsideClick(resolvedTrigger)

    Box(modifier = triggerModifier) {
        if (clickTrigger && !disabled) {
            // The content's own activation goes through the same toggle as the trigger modifier,
            // and this wrapper only exists while enabled.
            NativeClickTriggerActivationScope(
                onActivate = {
                    toggleFromClickTrigger(
                        mergedShow = mergedShow,
                        disabled = disabled,
                        show = show,
                        onShowChange = onShowChange,
                        innerShow = innerShow,
                    )
                },
            ) { content() }
        } else {
            // For every other case the content is rendered without an activation wrapper.
            content()
        }

        // `disabled` hides the panel even when `show` is true. Back press and outside-click
        // dismissal are enabled if the trigger dismisses or an `onClickOutside` callback exists.
        // Animation runs for 150 ms, or 0 when `animated` is false.
        NativePopupLayer(
            visible = !disabled && mergedShow,
            positionProvider = positionProvider,
            dismissOnBackPress = dismissOnOutsideClick || onClickOutside != null,
            dismissOnClickOutside = dismissOnOutsideClick || onClickOutside != null,
            clippingEnabled = false,
            motionMillis = if (animated) 150 else 0,
            scaleInitial = 0.85f,
            onDismissRequest = {
                onClickOutside?.invoke()
                if (dismissOnOutsideClick) {
                    // `onClickOutside` has already been called above in every case, but the
                    // tooltip only closes itself here when its trigger dismisses on outside click.
                    setShow(
                        disabled = disabled,
                        mergedShow = mergedShow,
                        show = show,
                        onShowChange = onShowChange,
                        innerShow = innerShow,
                        next = false,
                    )
                }
            },
        ) { motion ->
            renderTooltipPopup(
                tokens = tokens,
                arrow = arrow,
                maxWidth = maxWidth,
                panelHoverModifier = panelHoverModifier,
                tooltip = tooltip,
                resolvedPlacement = resolvedPlacement,
                motion = motion,
            )
        }
    }
}
