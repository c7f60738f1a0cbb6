/*
 * Helpers for a native dropdown: an animated chevron icon, merging of node props, installing an
 * external controller, and the pointer, hover-count and selection handlers. The handlers share the
 * same MutableState objects: hover flags, hover counters, a keep-alive deadline, the pending close
 * job and the inner show flag. They pass that state to setShow to open or close the menu, or to
 * scheduleHide to queue a close. Pointer enter and counter increments cancel any pending close.
 * Pointer exits and counter decrements call scheduleHide again, but only for the Hover trigger.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * Uses the same control points as Compose's FastOutSlowInEasing, so the chevron fade starts
 * quickly and settles slowly.
 */
private val NativeDropdownEaseInOut = CubicBezierEasing(0.4f, 0f, 0.2f, 1f)

/**
 * Draws the arrow path in a 12dp square, scaled so the path's viewport height fills the canvas
 * height and centred horizontally. Its alpha fades between 0.86 (collapsed) and 1 (expanded).
 */
@Composable
private fun DropdownChevron(color: Color, expanded: Boolean) {
    val motion = NativeThemeDefaults.motion
    // Animates toward the new target whenever expanded flips, over the theme's fast duration.
    val alpha by animateFloatAsState(
        targetValue = if (expanded) 1f else 0.86f,
        animationSpec = tween(motion.durationFast, easing = NativeDropdownEaseInOut),
        label = "nativeDropdownChevronAlpha",
    )
    Canvas(
        modifier = Modifier
            .size(12.dp)
            .graphicsLayer(alpha = alpha),
    ) {
        val w = size.width
        val h = size.height
        // Converts viewport units to pixels: the path's full viewport height maps onto the canvas
        // height.
        val s = h / UiIcons.DROPDOWN_ARROW.VIEWPORT
        // The translate comes before the scale, so its offset is in canvas pixels while the path
        // coordinates are multiplied by s. For example, w = h = 36px and WIDTH_RATIO 0.5 give an
        // icon 18px wide and a left offset of 9px.
        withTransform({
            translate(left = (w - h * UiIcons.DROPDOWN_ARROW.WIDTH_RATIO) / 2f, top = 0f)
            scale(s, s, pivot = Offset.Zero)
        }) {
            drawPath(
                path = UiIcons.DROPDOWN_ARROW.path(),
                color = color,
            )
        }
    }
}

// The secondary-click handlers of both nodes run, the base node's first.
private fun mergeDropdownNodeProps(
    base: NativeDropdownNodeProps,
    override: NativeDropdownNodeProps,
): NativeDropdownNodeProps = base.copy(
    onSecondaryClick = { offset ->
        base.onSecondaryClick(offset)
        override.onSecondaryClick(offset)
    },
)

/**
 * Keyed only on controller. When the controller changes, the old one is uninstalled before the new
 * one installs. A later actions instance alone does not reinstall, so the controller keeps the
 * actions it got at install time. A null controller does nothing.
 */
@Composable
private fun NativeDropdown_installEffect(
    controller: NativeDropdownController?,
    actions: NativeDropdownControllerActions,
) {
    DisposableEffect(controller) {
        controller?.install(actions)
        onDispose {
            controller?.uninstall()
        }
    }
}

/**
 * Stores the placement the popup resolved, so composables that read the state recompose with it.
 */
private fun NativeDropdown_onPlacement4(
    resolvedPopupPlacement: MutableState<NativePopupPlacement>,
    placement: NativePopupPlacement,
): Unit {
    resolvedPopupPlacement.value = placement
}

/**
 * Does the same write as NativeDropdown_onPlacement4.
 */
private fun NativeDropdown_onPlacement6(
    resolvedPopupPlacement: MutableState<NativePopupPlacement>,
    placement: NativePopupPlacement,
): Unit {
    resolvedPopupPlacement.value = placement
}

/**
 * Trigger pointer enter. Hover state and the keep-alive deadline update for every trigger type,
 * even when disabled. Only an enabled Hover trigger goes on to open the menu.
 */
private fun NativeDropdown_onTriggerPointerEnter(
    disabled: Boolean,
    resolvedTrigger: NativeDropdownTrigger,
    triggerHovered: MutableState<Boolean>,
    hoverClockStart: Long,
    hoverKeepAliveUntilMs: MutableState<Long>,
    closeJob: MutableState<Job?>,
    mergedShow: Boolean,
    show: Boolean?,
    onShowChange: ((Boolean) -> Unit)?,
    innerShow: MutableState<Boolean>,
    menuPanelHovered: MutableState<Boolean>,
    menuHoverCount: MutableState<Int>,
    nestedMenuHoverCount: MutableState<Int>,
    keyboardPendingPath: MutableState<List<Int>?>,
) {
    // Set before any other step, so any hide check that runs later sees the pointer over the
    // trigger.
    triggerHovered.value = true
    armHoverKeepAlive(resolvedTrigger, hoverClockStart, hoverKeepAliveUntilMs)
    // Click and other triggers stop here: hovering them records state but never opens the menu.
    if (disabled || resolvedTrigger != NativeDropdownTrigger.Hover) return
    // Cancels a close queued by an earlier exit, so the pointer can come back before the close
    // runs without the menu collapsing after it was re-shown.
    closeJob.value?.cancel()
    setShow(
        disabled,
        mergedShow,
        show,
        onShowChange,
        innerShow,
        resolvedTrigger,
        hoverClockStart,
        hoverKeepAliveUntilMs,
        closeJob,
        triggerHovered,
        menuPanelHovered,
        menuHoverCount,
        nestedMenuHoverCount,
        keyboardPendingPath,
        true,
    )
}

/**
 * Trigger pointer exit. The hovered flag clears for every trigger, but only the Hover trigger
 * queues a close. menuHovered is passed as a value read by the caller, while the other hover
 * inputs are live state.
 */
private fun NativeDropdown_onTriggerPointerExit(
    resolvedTrigger: NativeDropdownTrigger,
    triggerHovered: MutableState<Boolean>,
    scope: CoroutineScope,
    closeJob: MutableState<Job?>,
    hoverClockStart: Long,
    menuHovered: Boolean,
    nestedMenuHoverCount: MutableState<Int>,
    hoverKeepAliveUntilMs: MutableState<Long>,
    disabled: Boolean,
    mergedShow: Boolean,
    show: Boolean?,
    onShowChange: ((Boolean) -> Unit)?,
    innerShow: MutableState<Boolean>,
    menuPanelHovered: MutableState<Boolean>,
    menuHoverCount: MutableState<Int>,
    keyboardPendingPath: MutableState<List<Int>?>,
): Unit {
    // Cleared before scheduleHide so that call sees the trigger as no longer hovered.
    triggerHovered.value = false
    if (resolvedTrigger == NativeDropdownTrigger.Hover) {
        scheduleHide(
            scope,
            closeJob,
            hoverClockStart,
            menuHovered,
            triggerHovered,
            nestedMenuHoverCount,
            hoverKeepAliveUntilMs,
            disabled,
            mergedShow,
            show,
            onShowChange,
            innerShow,
            resolvedTrigger,
            menuPanelHovered,
            menuHoverCount,
            keyboardPendingPath,
        )
    }
}

/** 菜单容器指针移开：与触发源一致，重新调度收起。 */
private fun NativeDropdown_onMenuPanelPointerExit(
    resolvedTrigger: NativeDropdownTrigger,
    menuPanelHovered: MutableState<Boolean>,
    scope: CoroutineScope,
    closeJob: MutableState<Job?>,
    hoverClockStart: Long,
    menuHovered: Boolean,
    triggerHovered: MutableState<Boolean>,
    nestedMenuHoverCount: MutableState<Int>,
    hoverKeepAliveUntilMs: MutableState<Long>,
    disabled: Boolean,
    mergedShow: Boolean,
    show: Boolean?,
    onShowChange: ((Boolean) -> Unit)?,
    innerShow: MutableState<Boolean>,
    menuHoverCount: MutableState<Int>,
    keyboardPendingPath: MutableState<List<Int>?>,
): Unit {
    // Cleared first so scheduleHide treats the panel as no longer hovered.
    menuPanelHovered.value = false
    if (resolvedTrigger == NativeDropdownTrigger.Hover) {
        scheduleHide(
            scope,
            closeJob,
            hoverClockStart,
            menuHovered,
            triggerHovered,
            nestedMenuHoverCount,
            hoverKeepAliveUntilMs,
            disabled,
            mergedShow,
            show,
            onShowChange,
            innerShow,
            resolvedTrigger,
            menuPanelHovered,
            menuHoverCount,
            keyboardPendingPath,
        )
    }
}

/**
 * Applies a signed change to the count of hovered menu items. The count is clamped at zero, so an
 * unmatched exit can't drive it negative. For example, count 0 with delta −1 stays 0, and count 2
 * with delta −1 becomes 1.
 */
private fun NativeDropdown_onMenuHoverCountChanged(
    resolvedTrigger: NativeDropdownTrigger,
    menuHoverCount: MutableState<Int>,
    hoverClockStart: Long,
    hoverKeepAliveUntilMs: MutableState<Long>,
    closeJob: MutableState<Job?>,
    scope: CoroutineScope,
    menuHovered: Boolean,
    triggerHovered: MutableState<Boolean>,
    nestedMenuHoverCount: MutableState<Int>,
    disabled: Boolean,
    mergedShow: Boolean,
    show: Boolean?,
    onShowChange: ((Boolean) -> Unit)?,
    innerShow: MutableState<Boolean>,
    menuPanelHovered: MutableState<Boolean>,
    keyboardPendingPath: MutableState<List<Int>?>,
    delta: Int,
) {
    // The clamp runs before the write, so the stored count is never below zero.
    val next = (menuHoverCount.value + delta).coerceAtLeast(0)
    menuHoverCount.value = next
    // An increment keeps the menu alive for every trigger type: it re-arms the deadline and
    // cancels any pending close. It does not open the menu.
    if (delta > 0) {
        armHoverKeepAlive(resolvedTrigger, hoverClockStart, hoverKeepAliveUntilMs)
        closeJob.value?.cancel()
        return
    }
    // A zero or negative delta reaches here. For Hover, scheduleHide decides whether the menu
    // stays open, using the updated count.
    if (resolvedTrigger != NativeDropdownTrigger.Hover) return
    scheduleHide(
        scope,
        closeJob,
        hoverClockStart,
        menuHovered,
        triggerHovered,
        nestedMenuHoverCount,
        hoverKeepAliveUntilMs,
        disabled,
        mergedShow,
        show,
        onShowChange,
        innerShow,
        resolvedTrigger,
        menuPanelHovered,
        menuHoverCount,
        keyboardPendingPath,
    )
}

/**
 * 当前菜单内子菜单的指针悬停计数变化，规则同 [NativeDropdown_onMenuHoverCountChanged]。
 */
private fun NativeDropdown_onNestedMenuHoverCountChanged(
    resolvedTrigger: NativeDropdownTrigger,
    nestedMenuHoverCount: MutableState<Int>,
    hoverClockStart: Long,
    hoverKeepAliveUntilMs: MutableState<Long>,
    closeJob: MutableState<Job?>,
    scope: CoroutineScope,
    menuHovered: Boolean,
    triggerHovered: MutableState<Boolean>,
    disabled: Boolean,
    mergedShow: Boolean,
    show: Boolean?,
    onShowChange: ((Boolean) -> Unit)?,
    innerShow: MutableState<Boolean>,
    menuPanelHovered: MutableState<Boolean>,
    menuHoverCount: MutableState<Int>,
    keyboardPendingPath: MutableState<List<Int>?>,
    delta: Int,
) {
    // Kept separate from menuHoverCount, so hovers inside a submenu and hovers in this menu are
    // counted independently. Both counts go to scheduleHide.
    val next = (nestedMenuHoverCount.value + delta).coerceAtLeast(0)
    nestedMenuHoverCount.value = next
    // Entering a submenu cancels the parent's pending close, just as entering an item does.
    if (delta > 0) {
        armHoverKeepAlive(resolvedTrigger, hoverClockStart, hoverKeepAliveUntilMs)
        closeJob.value?.cancel()
        return
    }
    if (resolvedTrigger != NativeDropdownTrigger.Hover) return
    scheduleHide(
        scope,
        closeJob,
        hoverClockStart,
        menuHovered,
        triggerHovered,
        nestedMenuHoverCount,
        hoverKeepAliveUntilMs,
        disabled,
        mergedShow,
        show,
        onShowChange,
        innerShow,
        resolvedTrigger,
        menuPanelHovered,
        menuHoverCount,
        keyboardPendingPath,
    )
}

/**
 * Runs the caller's onSelect first, then always asks setShow to close. A null onSelect still
 * closes the menu.
 */
private fun NativeDropdown_onOptionSelected(
    onSelect: ((key: Any, option: NativeDropdownOption) -> Unit)?,
    disabled: Boolean,
    mergedShow: Boolean,
    show: Boolean?,
    onShowChange: ((Boolean) -> Unit)?,
    innerShow: MutableState<Boolean>,
    resolvedTrigger: NativeDropdownTrigger,
    hoverClockStart: Long,
    hoverKeepAliveUntilMs: MutableState<Long>,
    closeJob: MutableState<Job?>,
    triggerHovered: MutableState<Boolean>,
    menuPanelHovered: MutableState<Boolean>,
    menuHoverCount: MutableState<Int>,
    nestedMenuHoverCount: MutableState<Int>,
    keyboardPendingPath: MutableState<List<Int>?>,
    key: Any,
    option: NativeDropdownOption,
): Unit {
    // Called before the close request, so a selection is reported even if closing changes no
    // state.
    onSelect?.invoke(key, option)
    setShow(
        disabled,
        mergedShow,
        show,
        onShowChange,
        innerShow,
        resolvedTrigger,
        hoverClockStart,
        hoverKeepAliveUntilMs,
        closeJob,
        triggerHovered,
        menuPanelHovered,
        menuHoverCount,
        nestedMenuHoverCount,
        keyboardPendingPath,
        false,
    )
}

/**
 * Invokes the slot content unchanged, inside the composition of whichever composable calls it.
 */
@Composable
private fun NativeDropdown_content(content: @Composable () -> Unit): Unit {
    content()
}
