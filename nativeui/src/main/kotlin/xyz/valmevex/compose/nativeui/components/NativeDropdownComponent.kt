/*
 * Renders a trigger area that opens a popup menu of dropdown nodes, with the open state either
 * controlled by the show parameter or held internally. Pointer enter, a first press, an external
 * controller and popup dismissal all funnel into nativeDropdownSetShow, which gets the same shared
 * hover counters, keep-alive time and close-job state on every call. For hover triggers, an effect
 * watches the trigger and menu hover state and either schedules a hide through
 * nativeDropdownScheduleHide or cancels the pending close job. Placement comes from a remembered
 * position provider, and the menu body is drawn by NativeDropdownPopupContent inside
 * NativeDropdownPopupHost.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.PopupPositionProvider
import androidx.compose.ui.window.PopupProperties
import kotlinx.coroutines.Job
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * Wraps content as the trigger and shows options in a popup; value selects the active option path,
 * show with onShowChange makes visibility controlled, and trigger decides whether hover, click or
 * only the controller and explicit coordinates drive opening.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun NativeDropdown(
    options: List<NativeDropdownNode>,
    modifier: Modifier = Modifier,
    disabled: Boolean = false,
    trigger: NativeDropdownTrigger = NativeDropdownTrigger.Hover,
    placement: NativeDropdownPlacement = NativeDropdownPlacement.Bottom,
    size: NativeDropdownSize = NativeDropdownSize.Medium,
    value: Any? = null,
    show: Boolean? = null,
    onShowChange: ((Boolean) -> Unit)? = null,
    animated: Boolean = true,
    keyboard: Boolean = true,
    inverted: Boolean? = null,
    arrow: Boolean = false,
    x: Int? = null,
    y: Int? = null,
    xOffset: Dp = 0.dp,
    yOffset: Dp = 0.dp,
    maxHeight: Dp = 320.dp,
    menuWidth: Dp? = null,
    minMenuWidth: Dp? = null,
    maxMenuWidth: Dp? = null,
    scrollable: Boolean = false,
    optionTextSizeOverride: Int? = null,
    optionIconSizeOverride: Dp? = null,
    renderIcon: (@Composable (NativeDropdownOption) -> Unit)? = null,
    renderLabel: (@Composable (NativeDropdownNode) -> Unit)? = null,
    renderOption: (@Composable (NativeDropdownRenderScope) -> Unit)? = null,
    nodeProps: ((NativeDropdownOption) -> NativeDropdownNodeProps)? = null,
    menuProps: ((NativeDropdownOption, List<NativeDropdownNode>) -> NativeDropdownMenuProps)? = null,
    controller: NativeDropdownController? = null,
    dismissOnClickOutside: Boolean = true,
    onClickOutside: (() -> Unit)? = null,
    onSelect: ((Any?, NativeDropdownOption) -> Unit)? = null,
    content: @Composable () -> Unit = { }
) {
    val density = LocalDensity.current
    // Used only while show is null; once show is given, this flag may still be written but no
    // longer decides visibility.
    val internalShow = remember { mutableStateOf(false) }
    val triggerHovered = remember { mutableStateOf(false) }
    val menuPanelHovered = remember { mutableStateOf(false) }
    // The menu counts as hovered when either the panel flag is set or this count is above zero;
    // both are updated from inside the popup content.
    val menuHoverCount = remember { mutableStateOf(0) }
    val nestedMenuHoverCount = remember { mutableStateOf(0) }
    // Millisecond time shared with the show and hide helpers; it starts at zero.
    val hoverKeepAliveUntilMs = remember { mutableStateOf(0L) }
    val scope = rememberCoroutineScope()
    // Holds the pending hide coroutine so a later hover can cancel it before it closes the menu.
    val closeJob = remember { mutableStateOf<Job?>(null) }
    // The show parameter wins when it is not null: show = false keeps the menu closed even if
    // internalShow is true.
    val isOpen = show ?: internalShow.value
    val menuHovered = menuPanelHovered.value || menuHoverCount.value > 0

    // Recomputed only when options or value change, not on every recomposition.
    val activeKeyPath = remember(options, value) { findDropdownActivePath(options, value) }

    // Resolution order is the explicit argument, then the theme's dropdown default, then false.
    val resolvedInverted = inverted ?: NativeThemeDefaults.componentDefaults.dropdown?.inverted ?: false

    // The lambdas capture isOpen and disabled, so the effect is keyed on them; re-running on each
    // open change keeps toggleAction from flipping a stale value.
    LaunchedEffect(controller, disabled, trigger, isOpen) {
        controller?.openAction = {
            if (!disabled) {
                // Opening is ignored while disabled.
                nativeDropdownSetShow(
                    isOpen = isOpen,
                    showProp = show,
                    onShowChange = onShowChange,
                    internalShow = internalShow,
                    trigger = trigger,
                    hoverKeepAliveUntilMs = hoverKeepAliveUntilMs,
                    closeJob = closeJob,
                    triggerHovered = triggerHovered,
                    menuPanelHovered = menuPanelHovered,
                    menuHoverCount = menuHoverCount,
                    nestedMenuHoverCount = nestedMenuHoverCount,
                    show = true
                )
            }
        }
        // Closing is not gated on disabled, so a disabled dropdown that is open can still be
        // closed through the controller.
        controller?.closeAction = {
            nativeDropdownSetShow(
                isOpen = isOpen,
                showProp = show,
                onShowChange = onShowChange,
                internalShow = internalShow,
                trigger = trigger,
                hoverKeepAliveUntilMs = hoverKeepAliveUntilMs,
                closeJob = closeJob,
                triggerHovered = triggerHovered,
                menuPanelHovered = menuPanelHovered,
                menuHoverCount = menuHoverCount,
                nestedMenuHoverCount = nestedMenuHoverCount,
                show = false
            )
        }
        // Toggles from the isOpen captured at the last effect run, e.g. isOpen = true asks for
        // show = false.
        controller?.toggleAction = {
            if (!disabled) {
                nativeDropdownSetShow(
                    isOpen = isOpen,
                    showProp = show,
                    onShowChange = onShowChange,
                    internalShow = internalShow,
                    trigger = trigger,
                    hoverKeepAliveUntilMs = hoverKeepAliveUntilMs,
                    closeJob = closeJob,
                    triggerHovered = triggerHovered,
                    menuPanelHovered = menuPanelHovered,
                    menuHoverCount = menuHoverCount,
                    nestedMenuHoverCount = nestedMenuHoverCount,
                    show = !isOpen
                )
            }
        }
    }

    // Clears the controller's actions when the controller changes or this composable leaves, so
    // the controller keeps no lambdas bound to this composition's state.
    DisposableEffect(controller) {
        onDispose {
            if (controller != null) {
                controller.openAction = null
                controller.closeAction = null
                controller.toggleAction = null
            }
        }
    }

    // Re-runs whenever any hover input changes, so every entry or exit re-decides between hiding
    // and staying open.
    LaunchedEffect(isOpen, trigger, triggerHovered.value, menuHovered, nestedMenuHoverCount.value) {
        if (isOpen && trigger == NativeDropdownTrigger.Hover) {
            // A hide is scheduled only when no hover source remains; a nested count of zero or
            // below counts as none.
            if (!triggerHovered.value && !menuHovered && nestedMenuHoverCount.value <= 0) {
                nativeDropdownScheduleHide(
                    scope = scope,
                    closeJob = closeJob,
                    menuHovered = menuHovered,
                    triggerHovered = triggerHovered,
                    nestedMenuHoverCount = nestedMenuHoverCount,
                    hoverKeepAliveUntilMs = hoverKeepAliveUntilMs,
                    isOpen = isOpen,
                    show = show,
                    onShowChange = onShowChange,
                    internalShow = internalShow,
                    trigger = trigger,
                    menuPanelHovered = menuPanelHovered,
                    menuHoverCount = menuHoverCount
                )
            } else {
                // Some hover source is active again, so any pending close is cancelled; closeJob
                // may hold null, hence the safe call.
                closeJob.value?.cancel()
            }
        }
    }

    // The provider is rebuilt only when one of these keys changes, which keeps popup positioning
    // stable across unrelated recompositions.
    val positionProvider: PopupPositionProvider = remember(
        placement, trigger, arrow, x, y, xOffset, yOffset, density
    ) {
        // Distance between the trigger and the menu
        val gapPx = density.run {
            // The arrow case is checked first and wins over the trigger: at density 2, arrow gives
            // 4 px, hover 0 px and click or manual 12 px. A zero gap makes the hover menu touch
            // the trigger.
            when {
                arrow -> 2.dp.roundToPx()
                trigger == NativeDropdownTrigger.Hover -> 0.dp.roundToPx()
                else -> 6.dp.roundToPx()
            }
        }
        // Screen-edge margin passed to both providers, 16 px at density 2.
        val minMarginPx = density.run { 8.dp.roundToPx() }
        // Fixed coordinates are used only for the manual trigger with both x and y present;
        // xOffset and yOffset are passed only to the anchored provider below.
        if (trigger == NativeDropdownTrigger.Manual && x != null && y != null) {
            NativeDropdownManualPositionProvider(
                placement,
                x,
                y,
                gapPx,
                minMarginPx
            )
        } else {
            // The anchored provider positions relative to the trigger and takes the offsets
            // converted to whole pixels.
            NativeDropdownPopupPositionProvider(
                placement,
                gapPx,
                minMarginPx,
                density.run { xOffset.roundToPx() },
                density.run { yOffset.roundToPx() }
            )
        }
    }

    Box(
        modifier = modifier
            .pointerHoverIcon(nativeClickablePointerIcon(!disabled))
            .onPointerEvent(PointerEventType.Enter) {
                // Hover is tracked for every trigger type, but only the hover trigger opens the
                // menu here.
                if (!disabled) {
                    // Set before nativeDropdownSetShow so the helper already sees the trigger as
                    // hovered.
                    triggerHovered.value = true
                    if (trigger == NativeDropdownTrigger.Hover) {
                        nativeDropdownSetShow(
                            isOpen = isOpen,
                            showProp = show,
                            onShowChange = onShowChange,
                            internalShow = internalShow,
                            trigger = trigger,
                            hoverKeepAliveUntilMs = hoverKeepAliveUntilMs,
                            closeJob = closeJob,
                            triggerHovered = triggerHovered,
                            menuPanelHovered = menuPanelHovered,
                            menuHoverCount = menuHoverCount,
                            nestedMenuHoverCount = nestedMenuHoverCount,
                            show = true
                        )
                    }
                }
            }
            .onPointerEvent(PointerEventType.Exit) { triggerHovered.value = false }
            .pointerInput(trigger, disabled, isOpen) {
                // The block restarts when trigger, disabled or isOpen change, so each press
                // toggles from the current open state rather than the one seen when the gesture
                // loop began.
                if (trigger == NativeDropdownTrigger.Click && !disabled) {
                    awaitEachGesture {
                        // The menu toggles on press, not on release.
                        awaitFirstDown()
                        nativeDropdownSetShow(
                            isOpen = isOpen,
                            showProp = show,
                            onShowChange = onShowChange,
                            internalShow = internalShow,
                            trigger = trigger,
                            hoverKeepAliveUntilMs = hoverKeepAliveUntilMs,
                            closeJob = closeJob,
                            triggerHovered = triggerHovered,
                            menuPanelHovered = menuPanelHovered,
                            menuHoverCount = menuHoverCount,
                            nestedMenuHoverCount = nestedMenuHoverCount,
                            show = !isOpen
                        )
                    }
                }
            },
        contentAlignment = Alignment.TopStart
    ) {
        // Content is composed first so the trigger keeps its own layout; the popup host adds no
        // space to the Box.
        content()
        // Focus and back-press dismissal are granted only to click and manual triggers with
        // keyboard on, so hover menus do not take focus from the page; outside-click dismissal
        // follows its own flag for every trigger.
        val popupProperties = PopupProperties(
            focusable = keyboard &&
                (trigger == NativeDropdownTrigger.Click || trigger == NativeDropdownTrigger.Manual),
            dismissOnBackPress = keyboard &&
                (trigger == NativeDropdownTrigger.Click || trigger == NativeDropdownTrigger.Manual),
            dismissOnClickOutside = dismissOnClickOutside
        )
        // The dismiss callback calls onClickOutside first, then requests a close through the same
        // helper as the other paths.
        NativeDropdownPopupHost(
            isOpen,
            animated,
            positionProvider,
            popupProperties,
            {
                // onClickOutside is optional.
                onClickOutside?.invoke()
                nativeDropdownSetShow(
                    isOpen = isOpen,
                    showProp = show,
                    onShowChange = onShowChange,
                    internalShow = internalShow,
                    trigger = trigger,
                    hoverKeepAliveUntilMs = hoverKeepAliveUntilMs,
                    closeJob = closeJob,
                    triggerHovered = triggerHovered,
                    menuPanelHovered = menuPanelHovered,
                    menuHoverCount = menuHoverCount,
                    nestedMenuHoverCount = nestedMenuHoverCount,
                    show = false
                )
            }
        ) { popupVisible ->
            NativeDropdownPopupContent(
                options = options,
                size = size,
                resolvedInverted = resolvedInverted,
                animated = animated,
                placement = placement,
                arrow = arrow,
                maxHeight = maxHeight,
                menuWidth = menuWidth,
                minMenuWidth = minMenuWidth,
                maxMenuWidth = maxMenuWidth,
                scrollable = scrollable,
                optionTextSizeOverride = optionTextSizeOverride,
                optionIconSizeOverride = optionIconSizeOverride,
                activeKeyPath = activeKeyPath,
                renderIcon = renderIcon,
                renderLabel = renderLabel,
                renderOption = renderOption,
                nodeProps = nodeProps,
                menuProps = menuProps,
                trigger = trigger,
                scope = scope,
                menuHovered = menuHovered,
                mergedShow = isOpen,
                show = show,
                onShowChange = onShowChange,
                onSelect = onSelect,
                menuPanelHovered = menuPanelHovered,
                hoverKeepAliveUntilMs = hoverKeepAliveUntilMs,
                closeJob = closeJob,
                triggerHovered = triggerHovered,
                nestedMenuHoverCount = nestedMenuHoverCount,
                innerShow = internalShow,
                menuHoverCount = menuHoverCount,
                popupVisible = popupVisible,
            )
        }
    }
}
