/*
 * Private building blocks for a tooltip: an arrow drawn on a canvas, a text body, a content
 * wrapper, and a panel that scales in from the resolved popup placement. The handlers turn pointer
 * hover, click and focus events into show and hide requests. Hover flags and pending show and hide
 * jobs live in shared MutableState holders that every handler reads and writes. Leaving the
 * trigger or the panel schedules a delayed hide, while entering the panel cancels a pending hide,
 * so the pointer can move onto the tooltip without closing it. The disposable effects install an
 * optional popover controller and hand it, along with the job holders, to dispose helpers when the
 * tooltip leaves composition.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.unit.Dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import xyz.valmevex.compose.nativeui.theme.NativeTooltipTokens

@Composable
private fun NativeTooltipArrow(
    placement: NativeTooltipPlacement,
    color: Color,
    height: Dp,
) {
    val side = placement.side()
    // The arrow box is twice as long along the edge it sits on as it is deep. For example, a
    // height of 6.dp gives a 12×6 dp box for Top or Bottom and a 6×12 dp box for Left or Right.
    val modifier = when (side) {
        NativeTooltipSide.Top, NativeTooltipSide.Bottom -> Modifier.size(width = height * 2, height = height)
        NativeTooltipSide.Left, NativeTooltipSide.Right -> Modifier.size(width = height, height = height * 2)
    }
    Canvas(
        modifier = modifier,
    ) {
        drawArrow(color, side)
    }
}

@Composable
private fun TooltipText(tooltip: String) {
    Text(text = tooltip)
}

// Hides the tooltip unless hover keep-alive applies and the trigger or the panel is still hovered.
private fun hideIfAllowed(
    disabled: Boolean,
    mergedShow: Boolean,
    controlledShow: Boolean?,
    onShowChange: (Boolean) -> Unit,
    innerShow: MutableState<Boolean>,
    mouseEnterable: Boolean,
    triggerHovered: MutableState<Boolean>,
    panelHovered: MutableState<Boolean>,
) {
    // With mouseEnterable true and the panel still hovered, nothing happens and the tooltip stays
    // open. With mouseEnterable false, it hides regardless of the hover flags.
    if (!mouseEnterable || (!triggerHovered.value && !panelHovered.value)) {
        setShow(disabled, mergedShow, controlledShow, onShowChange, innerShow, false)
    }
}

private fun DisposableEffectScope.popoverEffect(
    controller: NativePopoverController?,
    controllerActions: NativePopoverControllerActions,
): DisposableEffectResult {
    // The controller is optional. When it is null, nothing is installed, but popoverOnDispose
    // still receives the null on dispose.
    if (controller != null) {
        controller.install(controllerActions)
    }
    return onDispose {
        popoverOnDispose(controller, controllerActions)
    }
}

private fun DisposableEffectScope.cancelJobsEffect(
    showJob: MutableState<Job?>,
    hideJob: MutableState<Job?>,
): DisposableEffectResult {
    return onDispose {
        jobsOnDispose(showJob, hideJob)
    }
}

private fun hoverEnterHandler(
    scope: CoroutineScope,
    hideJob: MutableState<Job?>,
    triggerHovered: MutableState<Boolean>,
    disabled: Boolean,
    showDelayMillis: Int,
    mergedShow: Boolean,
    controlledShow: Boolean?,
    onShowChange: (Boolean) -> Unit,
    innerShow: MutableState<Boolean>,
    showJob: MutableState<Job?>,
    event: PointerEvent,
) {
    // The flag is set before the show request, so a later hide check sees the trigger as hovered.
    triggerHovered.value = true
    requestHoverShow(disabled, showDelayMillis, scope, hideJob, showJob, mergedShow, controlledShow, onShowChange, innerShow)
}

private fun hoverExitHandler(
    scope: CoroutineScope,
    showJob: MutableState<Job?>,
    triggerHovered: MutableState<Boolean>,
    hideJob: MutableState<Job?>,
    hideDelayMillis: Int,
    disabled: Boolean,
    mergedShow: Boolean,
    controlledShow: Boolean?,
    onShowChange: (Boolean) -> Unit,
    innerShow: MutableState<Boolean>,
    mouseEnterable: Boolean,
    panelHovered: MutableState<Boolean>,
    event: PointerEvent,
) {
    // The flag is cleared first, so the delayed hide path sees that the trigger is no longer
    // hovered.
    triggerHovered.value = false
    requestHoverHide(hideDelayMillis, scope, showJob, hideJob, mouseEnterable, triggerHovered, panelHovered, disabled, mergedShow, controlledShow, onShowChange, innerShow)
}

private fun clickHandler(
    mergedShow: Boolean,
    disabled: Boolean,
    controlledShow: Boolean?,
    onShowChange: (Boolean) -> Unit,
    innerShow: MutableState<Boolean>,
    event: PointerEvent,
) {
    toggleFromClickTrigger(mergedShow, disabled, controlledShow, onShowChange, innerShow)
}

private fun focusHandler(
    disabled: Boolean,
    mergedShow: Boolean,
    controlledShow: Boolean?,
    onShowChange: (Boolean) -> Unit,
    innerShow: MutableState<Boolean>,
    focusState: FocusState,
) {
    // The tooltip shows while the trigger or any descendant holds focus, and hides once focus
    // leaves entirely.
    setShow(disabled, mergedShow, controlledShow, onShowChange, innerShow, focusState.isFocused || focusState.hasFocus)
}

private fun panelEnterHandler(
    panelHovered: MutableState<Boolean>,
    hideJob: MutableState<Job?>,
    event: PointerEvent,
) {
    panelHovered.value = true
    // Cancelling and clearing the pending hide keeps the tooltip open while the pointer is over
    // the panel. A later exit then schedules a fresh hide job.
    hideJob.value?.cancel()
    hideJob.value = null
}

private fun panelExitHandler(
    scope: CoroutineScope,
    showJob: MutableState<Job?>,
    panelHovered: MutableState<Boolean>,
    triggerHovered: MutableState<Boolean>,
    hideJob: MutableState<Job?>,
    hideDelayMillis: Int,
    mouseEnterable: Boolean,
    disabled: Boolean,
    mergedShow: Boolean,
    controlledShow: Boolean?,
    onShowChange: (Boolean) -> Unit,
    innerShow: MutableState<Boolean>,
    event: PointerEvent,
) {
    panelHovered.value = false
    // If the pointer went from the panel back onto the trigger, the trigger hover keeps the
    // tooltip up, so no hide is scheduled.
    if (!triggerHovered.value) {
        requestHoverHide(hideDelayMillis, scope, showJob, hideJob, mouseEnterable, triggerHovered, panelHovered, disabled, mergedShow, controlledShow, onShowChange, innerShow)
    }
}

private fun placementChanged(
    resolvedPopupPlacement: MutableState<NativePopupPlacement>,
    placement: NativePopupPlacement,
) {
    // Stores the placement the popup actually resolved to, which TooltipPanel reads for both the
    // arrow side and the transform origin.
    resolvedPopupPlacement.value = placement
}

@Composable
private fun TooltipContent(content: @Composable () -> Unit) {
    content()
}

@Composable
private fun TooltipPanel(
    resolvedPopupPlacement: MutableState<NativePopupPlacement>,
    motion: NativeOverlayScaleMotion,
    hoverableModifier: Modifier,
    tooltipTokens: NativeTooltipTokens,
    tooltip: @Composable () -> Unit,
    showArrow: Boolean,
    maxWidth: Dp,
) {
    NativeTooltipPanel(
        tokens = tooltipTokens,
        placement = resolvedPopupPlacement.value.toNativeTooltipPlacement(),
        arrow = showArrow,
        maxWidth = maxWidth,
        modifier = hoverableModifier.nativeOverlayScaleLayer(
            motion,
            nativePopupTransformOrigin(resolvedPopupPlacement.value),
            enabled = true,
        ),
        content = tooltip,
    )
}
