/*
 * Renders caller content as the trigger of a dropdown menu and shows that menu in a popup that
 * opens and closes on click, on hover or through an external controller. Visibility comes from
 * `show` when the caller controls it, or else from internal state, and every change goes through
 * `setShow`, which also notifies `onShowChange`. Hover mode tracks the trigger, the menu panel,
 * menu items and nested menus, and closes only through a delayed job once none of them is hovered.
 * The popup panel receives setters for this shared hover, close-job and keyboard state, so its
 * events feed the same effects as the trigger's own.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.PopupProperties
import kotlin.collections.emptyList
import kotlin.time.TimeSource
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import xyz.valmevex.compose.nativeui.core.LocalNativePlatformInfo
import xyz.valmevex.compose.nativeui.core.nativeOnPointerEvent
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

@Composable
fun NativeDropdown(
    options: List<NativeDropdownNode>,
    modifier: Modifier = Modifier,
    disabled: Boolean = false,
    trigger: NativeDropdownTrigger? = NativeDropdownTrigger.Hover,
    placement: NativeDropdownPlacement? = NativeDropdownPlacement.Bottom,
    size: NativeDropdownSize? = NativeDropdownSize.Medium,
    value: Any? = null,
    show: Boolean? = null,
    onShowChange: ((Boolean) -> Unit)? = null,
    animated: Boolean = true,
    keyboard: Boolean = true,
    inverted: Boolean? = null,
    arrow: Boolean = false,
    flip: Boolean = true,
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
    onSelect: ((value: Any?, node: NativeDropdownOption) -> Unit)? = null,
    content: @Composable () -> Unit = {},
) {
    val density = LocalDensity.current
    val platformInfo = LocalNativePlatformInfo.current
    val resolvedTrigger = nativeDropdownTriggerForCapabilities(
        trigger = trigger,
        supportsMouseHover = platformInfo.capabilities.supportsMouseHover,
    )
    var innerShow by remember { mutableStateOf(false) }
    var triggerHovered by remember { mutableStateOf(false) }
    var menuPanelHovered by remember { mutableStateOf(false) }
    var menuHoverCount by remember { mutableStateOf(0) }
    var nestedMenuHoverCount by remember { mutableStateOf(0) }
    // Fixed monotonic origin: `hoverKeepAliveUntilMs` is measured in milliseconds since this mark,
    // so it can be compared with `elapsedNow()` without wall-clock time.
    val hoverClockStart = remember { TimeSource.Monotonic.markNow() }
    var hoverKeepAliveUntilMs by remember { mutableStateOf(0L) }
    val coroutineScope = rememberCoroutineScope()
    var closeJob by remember { mutableStateOf<Job?>(null) }
    // A non-null `show` makes the dropdown controlled, and `innerShow` is then ignored for
    // visibility.
    val mergedShow = show ?: innerShow
    /**
     * 原生最终弹出方向。
     *
     * 公共 DSL 只描述期望位置；鼠标位置调整和 flip 后的实际方向由对应 provider 写回。
     */
    val requestedPopupPlacement = placement.toNativePopupPlacement()
    // Keyed on the requested placement, so a new `placement` resets the state; the position
    // providers overwrite it with the direction actually used after flipping or clamping.
    val actualPopupPlacement = remember(requestedPopupPlacement) {
        mutableStateOf<NativePopupPlacement?>(requestedPopupPlacement)
    }
    // The tree is rebuilt when `options` changes, and because the pending path is keyed on the
    // tree, any half-entered keyboard path is discarded with it.
    val keyboardTree = remember(options) { NativeDropdownKeyboardTree(options) }
    var keyboardPendingPath by remember(keyboardTree) { mutableStateOf(emptyList<Any>()) }
    // The menu counts as hovered if the panel itself or at least one item reports a hover.
    val menuHovered = menuPanelHovered || menuHoverCount > 0
    val activeKeyPath = remember(options, value) {
        findDropdownActivePath(options = options, value = value)
    }

    // Precedence is the explicit argument, then the theme's dropdown default, then false.
    val effectiveInverted = inverted
        ?: NativeThemeDefaults.componentDefaults.dropdown?.inverted
        ?: false

    fun clearHoverState() {
        // Cancelling here stops a close already scheduled from firing after the state has been
        // reset.
        closeJob?.cancel()
        closeJob = null
        triggerHovered = false
        menuPanelHovered = false
        menuHoverCount = 0
        nestedMenuHoverCount = 0
        hoverKeepAliveUntilMs = 0L
    }

    fun clearKeyboardPending() {
        keyboardPendingPath = emptyList()
    }

    fun setShow(nextShow: Boolean) {
        // Disabled dropdowns ignore every show request, including ones from the controller and the
        // panel.
        if (disabled) return

        // A close request is still processed while a keyboard path is pending, even if the menu
        // already counts as hidden. For example, with `mergedShow` false and a pending path,
        // `setShow(false)` still calls `onShowChange(false)` and clears the path.
        val keyboardFocusTransfer = !nextShow && keyboardPendingPath.isNotEmpty()
        if (nextShow != mergedShow || keyboardFocusTransfer) {
            // Only uncontrolled dropdowns write their own state; controlled ones rely on the
            // caller reacting to `onShowChange`.
            if (show == null) innerShow = nextShow
            onShowChange?.invoke(nextShow)
            if (!nextShow) {
                clearHoverState()
                clearKeyboardPending()
            }
        }
    }

    fun toggleFromClickTrigger() {
        setShow(!mergedShow)
    }

    // Closes the hover menu once the keep-alive window has passed and nothing is hovered anymore.
    fun scheduleHide() {
        // Only one close job exists at a time, so repeated exits restart the wait instead of
        // stacking closes.
        closeJob?.cancel()
        closeJob = coroutineScope.launch {
            // Example: keep-alive until 500 ms with 350 ms elapsed gives a 150 ms delay; a past
            // deadline gives a negative value and no delay.
            val remainingMs = hoverKeepAliveUntilMs - hoverClockStart.elapsedNow().inWholeMilliseconds
            if (remainingMs > 0) delay(remainingMs)
            // Hover state is read after the delay, so re-entering the trigger or menu during the
            // wait keeps the menu open.
            if (!triggerHovered && !menuHovered && nestedMenuHoverCount <= 0) {
                setShow(false)
            }
        }
    }

    // The binding is created once, and its fields are refreshed on every recomposition, so
    // controller calls see the current disabled flag, visibility and `setShow` closure.
    val controllerBinding = remember { NativeDropdownControllerBinding() }
    controllerBinding.disabled = disabled
    controllerBinding.shown = nativeDropdownIsVisible(disabled = disabled, shown = mergedShow)
    controllerBinding.setShowTarget = ::setShow

    // The action object stays stable for the binding's lifetime, which keeps the effect below from
    // rebinding on each recomposition.
    val controllerActions = remember(controllerBinding) {
        NativeDropdownControllerActions(
            open = { controllerBinding.open() },
            close = { controllerBinding.close() },
            toggle = { controllerBinding.toggle() },
        )
    }

    // Changing the controller unbinds the old one in `onDispose` before the new one is bound.
    DisposableEffect(controller, controllerActions) {
        controller?.bindNativeDropdown(controllerActions)
        onDispose {
            controller?.unbindNativeDropdown(controllerActions)
        }
    }

    // `setShow` returns early when disabled, so hiding on disable is done directly here;
    // `onShowChange(false)` fires only if the menu was shown.
    LaunchedEffect(disabled) {
        if (disabled) {
            clearHoverState()
            clearKeyboardPending()
            if (show == null) innerShow = false
            if (mergedShow) onShowChange?.invoke(false)
        }
    }

    // Restarts whenever visibility, trigger or any hover input changes. While something is
    // hovered, a pending close is cancelled; otherwise a close is scheduled, and this happens only
    // for visible hover menus.
    LaunchedEffect(
        mergedShow,
        resolvedTrigger,
        triggerHovered,
        menuHovered,
        nestedMenuHoverCount,
    ) {
        if (
            nativeDropdownIsVisible(
                disabled = disabled,
                shown = mergedShow,
            ) &&
            resolvedTrigger == NativeDropdownTrigger.Hover
        ) {
            if (triggerHovered || menuHovered || nestedMenuHoverCount > 0) {
                closeJob?.cancel()
            } else {
                scheduleHide()
            }
        }
    }

    // An arrow takes 2 dp, hover mode leaves no gap between trigger and menu, and the other
    // triggers use 6 dp.
    val compactGap = when {
        arrow -> 2.dp
        resolvedTrigger == NativeDropdownTrigger.Hover -> 0.dp
        else -> 6.dp
    }
    val compactGapPx = density.run { compactGap.roundToPx() }
    val edgePaddingPx = density.run { 8.dp.roundToPx() }
    val popupPositionProvider = remember(
        resolvedTrigger,
        x,
        y,
        placement,
        compactGapPx,
        edgePaddingPx,
        xOffset,
        yOffset,
        flip,
        density,
    ) {
        // Manual placement applies only with the Manual trigger and both coordinates set; that
        // provider takes no offsets or flip. Otherwise the popup is anchored to the trigger.
        if (resolvedTrigger == NativeDropdownTrigger.Manual && x != null && y != null) {
            NativeDropdownManualPositionProvider(
                placement = placement,
                x = x,
                y = y,
                gapPx = compactGapPx,
                edgePaddingPx = edgePaddingPx,
                onPlacementChange = { nextPlacement ->
                    actualPopupPlacement.value = nextPlacement
                },
            )
        } else {
            NativeDropdownPopupPositionProvider(
                placement = placement,
                gapPx = compactGapPx,
                edgePaddingPx = edgePaddingPx,
                xOffsetPx = density.run { xOffset.roundToPx() },
                yOffsetPx = density.run { yOffset.roundToPx() },
                flip = flip,
                onPlacementChange = { nextPlacement ->
                    actualPopupPlacement.value = nextPlacement
                },
            )
        }
    }

    val supportsTapTrigger = resolvedTrigger == NativeDropdownTrigger.Click
    val inSelectMode = nativeDropdownSupportsKeyboardTrigger(
        trigger = resolvedTrigger,
        disabled = disabled,
        keyboard = keyboard,
    )
    // The extra click-trigger modifier is attached only for the Click trigger; other modes get an
    // empty modifier.
    val clickTriggerModifier = if (supportsTapTrigger) {
        rememberNativeClickTriggerModifier(
            supportsKeyboardTrigger = inSelectMode,
            onTrigger = { toggleFromClickTrigger() },
        )
    } else {
        Modifier
    }
    val triggerModifier = modifier
        .pointerHoverIcon(
            icon = nativeClickablePointerIcon(enabled = !disabled),
        )
        .nativeOnPointerEvent(PointerEventType.Enter) {
            // Entering the trigger cancels any pending close before opening, so moving back from
            // the menu does not flicker it shut.
            if (!disabled && resolvedTrigger == NativeDropdownTrigger.Hover) {
                triggerHovered = true
                closeJob?.cancel()
                setShow(true)
            }
        }
        .nativeOnPointerEvent(PointerEventType.Exit) {
            // Exit is not gated on `disabled`, so the hover flag is still cleared after the
            // dropdown becomes disabled.
            if (resolvedTrigger == NativeDropdownTrigger.Hover) {
                triggerHovered = false
                scheduleHide()
            }
        }
        .pointerInput(resolvedTrigger, disabled, mergedShow) {
            if (resolvedTrigger == NativeDropdownTrigger.Click && !disabled) {
                awaitEachGesture {
                    awaitFirstDown()
                    // A cancelled gesture returns null, so only a completed press-and-release
                    // toggles the menu.
                    if (waitForUpOrCancellation() != null) {
                        toggleFromClickTrigger()
                    }
                }
            }
        }
        .then(clickTriggerModifier)

    Box(modifier = triggerModifier, contentAlignment = Alignment.TopStart) {
        // In select mode the content is wrapped in an activation scope whose trigger toggles the
        // menu like a click.
        if (inSelectMode) {
            NativeClickTriggerActivationScope(
                onTrigger = { toggleFromClickTrigger() },
            ) {
                content()
            }
        } else {
            content()
        }
        // Back-press dismissal and popup focus both follow `keyboard`, while outside clicks follow
        // `dismissOnClickOutside`. The panel gets hover and close-job setters, so its hover
        // reports drive the same close logic as the trigger.
        NativeDropdownPopupHost(
            nativeDropdownIsVisible(disabled = disabled, shown = mergedShow),
            animated,
            popupPositionProvider,
            PopupProperties(
                focusable = keyboard,
                dismissOnBackPress = keyboard,
                dismissOnClickOutside = dismissOnClickOutside,
            ),
            {
                // The caller's callback runs on every outside click, even when the trigger mode
                // does not allow that click to close the menu.
                onClickOutside?.invoke()
                if (nativeDropdownDismissesOnOutsideClick(resolvedTrigger)) {
                    setShow(false)
                }
            },
        ) { popupShown ->
            NativeDropdownPopupPanel(
                options = options,
                size = size,
                inverted = effectiveInverted,
                animated = animated,
                disabled = disabled,
                keyboard = keyboard,
                arrow = arrow,
                maxHeight = maxHeight,
                dropdownWidth = menuWidth,
                dropdownMinWidth = minMenuWidth,
                dropdownMaxWidth = maxMenuWidth,
                scrollable = scrollable,
                optionTextSizeOverride = optionTextSizeOverride,
                optionIconSizeOverride = optionIconSizeOverride,
                activeKeyPath = activeKeyPath,
                renderIcon = renderIcon,
                renderLabel = renderLabel,
                renderOption = renderOption,
                nodeProps = nodeProps,
                menuProps = menuProps,
                popupShown = popupShown,
                setShow = ::setShow,
                platformTrigger = resolvedTrigger,
                coroutineScope = coroutineScope,
                menuContentHovered = menuHovered,
                controlledShow = mergedShow,
                show = show,
                onShowChange = onShowChange,
                keyboardPendingPath = keyboardPendingPath,
                clearKeyboardPending = { keyboardPendingPath = it },
                keyboardTree = keyboardTree,
                onSelect = onSelect,
                popupPlacement = actualPopupPlacement.value,
                setMenuPanelHovered = { menuPanelHovered = it },
                clockStart = hoverClockStart,
                keepAliveUntilMs = hoverKeepAliveUntilMs,
                currentCloseJob = { closeJob },
                setCloseJob = { closeJob = it },
                setTriggerHovered = { triggerHovered = it },
                nestedMenuHoverCount = nestedMenuHoverCount,
                setMenuHoverCount = { menuHoverCount = it },
                setNestedMenuHoverCount = { nestedMenuHoverCount = it },
            )
        }
    }
}
