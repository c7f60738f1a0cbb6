/*
 * Holds the visibility logic and panel drawing behind a tooltip that opens on hover or click.
 * Every change to visibility passes through setShow. It ignores requests while disabled or when
 * the value would not change. It touches the internal state only when the caller passes no show
 * value, and then reports the new value through onShowChange. Hover requests store their pending
 * show and hide coroutines in MutableState holders and cancel earlier ones before scheduling, so a
 * new request replaces older pending ones. The panel limits its width, draws the token shadow,
 * fills a rounded shape and pads the tooltip content.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import xyz.valmevex.compose.nativeui.theme.NativeTooltipTokens

/**
 * Reads the counter held in positionVersion; the matching setter below writes it.
 */
private fun NativeTooltip_8_uV2YQlambda16(positionVersion: MutableIntState): Int = positionVersion.intValue

private fun NativeTooltip_8_uV2YQlambda17(
    positionVersion: MutableIntState,
    i: Int,
) {
    positionVersion.intValue = i
}

/**
 * Getter and setter pair for the placement stored in resolvedPopupPlacement.
 */
private fun NativeTooltip_8_uV2YQlambda19(resolvedPopupPlacement: MutableState<NativePopupPlacement>): NativePopupPlacement =
    resolvedPopupPlacement.value

private fun NativeTooltip_8_uV2YQlambda20(
    resolvedPopupPlacement: MutableState<NativePopupPlacement>,
    placement: NativePopupPlacement,
) {
    resolvedPopupPlacement.value = placement
}

private fun NativeTooltip_8_uV2YQsetShow(
    disabled: Boolean,
    mergedShow: Boolean,
    show: Boolean?,
    onShowChange: ((Boolean) -> Unit)?,
    innerShow: MutableState<Boolean>,
    next: Boolean,
) {
    // Drops the request when it would not change mergedShow. For example, asking for true while
    // the tooltip is already shown does nothing and does not invoke onShowChange.
    if (disabled || next == mergedShow) return
    // A non-null show means the caller controls visibility, so innerShow is left alone and only
    // the callback reports the request.
    if (show == null) NativeTooltip_8_uV2YQlambda2(innerShow, next)
    onShowChange?.invoke(next)
}

private fun NativeTooltip_8_uV2YQsetInternalShow(
    show: Boolean?,
    innerShow: MutableState<Boolean>,
    next: Boolean,
) {
    // Unlike setShow, this skips the disabled and equality checks and never invokes onShowChange.
    if (show == null) NativeTooltip_8_uV2YQlambda2(innerShow, next)
}

private fun NativeTooltip_8_uV2YQclearPendingJobs(
    showJob: MutableState<Job?>,
    hideJob: MutableState<Job?>,
) {
    // Cancels each pending job and then clears its holder, so later code finds no job to cancel.
    NativeTooltip_8_uV2YQlambda10(showJob)?.cancel()
    NativeTooltip_8_uV2YQlambda11(showJob, null)
    NativeTooltip_8_uV2YQlambda13(hideJob)?.cancel()
    NativeTooltip_8_uV2YQlambda14(hideJob, null)
}

private fun NativeTooltip_8_uV2YQrequestHoverShow(
    disabled: Boolean,
    delayMillis: Int,
    scope: CoroutineScope,
    hideJob: MutableState<Job?>,
    showJob: MutableState<Job?>,
    mergedShow: Boolean,
    show: Boolean?,
    onShowChange: ((Boolean) -> Unit)?,
    innerShow: MutableState<Boolean>,
) {
    if (disabled) return
    // Hovering again cancels any pending hide, so moving back onto the trigger stops a scheduled
    // close.
    NativeTooltip_8_uV2YQlambda13(hideJob)?.cancel()
    NativeTooltip_8_uV2YQlambda14(hideJob, null)
    NativeTooltip_8_uV2YQlambda10(showJob)?.cancel()
    // Negative delays count as zero. For example, -50 becomes 0 and shows the tooltip at once
    // without launching a coroutine.
    val resolvedDelay = delayMillis.coerceAtLeast(0)
    if (resolvedDelay == 0) {
        NativeTooltip_8_uV2YQsetShow(disabled, mergedShow, show, onShowChange, innerShow, true)
    } else {
        NativeTooltip_8_uV2YQlambda11(
            showJob,
            scope.launch {
                delay(resolvedDelay.toLong())
                NativeTooltip_8_uV2YQsetShow(disabled, mergedShow, show, onShowChange, innerShow, true)
            },
        )
    }
}

private fun NativeTooltip_8_uV2YQrequestHoverHide(
    durationMillis: Int,
    scope: CoroutineScope,
    showJob: MutableState<Job?>,
    hideJob: MutableState<Job?>,
    keepAliveOnHover: Boolean,
    triggerHovered: MutableState<Boolean>,
    panelHovered: MutableState<Boolean>,
    disabled: Boolean,
    mergedShow: Boolean,
    show: Boolean?,
    onShowChange: ((Boolean) -> Unit)?,
    innerShow: MutableState<Boolean>,
) {
    NativeTooltip_8_uV2YQlambda10(showJob)?.cancel()
    NativeTooltip_8_uV2YQlambda11(showJob, null)
    // The previous hide job is cancelled here. A delayed hide then stores its replacement job
    // below.
    NativeTooltip_8_uV2YQlambda13(hideJob)?.cancel()
    val resolvedDuration = durationMillis.coerceAtLeast(0)
    if (resolvedDuration == 0) {
        // With a zero duration, the check for whether hiding is allowed runs at once, using
        // keepAliveOnHover and the two hover flags.
        NativeTooltip_8_uV2YQrequestHoverHidehideIfAllowed(
            keepAliveOnHover,
            triggerHovered,
            panelHovered,
            disabled,
            mergedShow,
            show,
            onShowChange,
            innerShow,
        )
    } else {
        NativeTooltip_8_uV2YQlambda14(
            hideJob,
            scope.launch {
                delay(resolvedDuration.toLong())
                NativeTooltip_8_uV2YQrequestHoverHidehideIfAllowed(
                    keepAliveOnHover,
                    triggerHovered,
                    panelHovered,
                    disabled,
                    mergedShow,
                    show,
                    onShowChange,
                    innerShow,
                )
            },
        )
    }
}

private fun NativeTooltip_8_uV2YQtoggleFromClickTrigger(
    mergedShow: Boolean,
    disabled: Boolean,
    show: Boolean?,
    onShowChange: ((Boolean) -> Unit)?,
    innerShow: MutableState<Boolean>,
) {
    // Passes the opposite of the current value, so the equality check in setShow never blocks a
    // toggle. Only disabled stops it.
    NativeTooltip_8_uV2YQsetShow(disabled, mergedShow, show, onShowChange, innerShow, !mergedShow)
}

// Recomposition restart: re-invokes the tooltip with the same arguments.
@Composable
private fun NativeTooltip_8_uV2YQrestart(
    modifier: Modifier,
    disabled: Boolean,
    show: Boolean?,
    defaultShow: Boolean,
    trigger: NativeTooltipTrigger,
    placement: NativeTooltipPlacement,
    arrow: Boolean,
    maxWidth: Dp,
    delayMillis: Int,
    durationMillis: Int,
    keepAliveOnHover: Boolean,
    flip: Boolean,
    animated: Boolean,
    x: Int?,
    y: Int?,
    controller: NativePopoverController?,
    onShowChange: ((Boolean) -> Unit)?,
    onClickOutside: (() -> Unit)?,
    tooltip: @Composable () -> Unit,
    content: @Composable () -> Unit,
) {
    // Calls the tooltip again with exactly the arguments it received.
    NativeTooltip_8_uV2YQ(
        modifier,
        disabled,
        show,
        defaultShow,
        trigger,
        placement,
        arrow,
        maxWidth,
        delayMillis,
        durationMillis,
        keepAliveOnHover,
        flip,
        animated,
        x,
        y,
        controller,
        onShowChange,
        onClickOutside,
        tooltip,
        content,
    )
}

@Composable
private fun NativeTooltipPanel_jIwJxvAlambda000(
    maxWidth: Dp,
    tokens: NativeTooltipTokens,
    panelColor: Color,
    shape: RoundedCornerShape,
    content: @Composable () -> Unit,
) {
    val sized =
        Modifier
            .widthIn(max = maxWidth)
    // The shadow is added before the background, so it is drawn beneath the filled shape.
    val shadowed =
        sized.nativePopoverBoxShadow(
            tokens.borderRadius,
            tokens.boxShadow,
        )

    Box(
        modifier =
            shadowed
                .background(panelColor, shape)
                .padding(
                    horizontal = tokens.paddingHorizontal,
                    vertical = tokens.paddingVertical,
                ),
        contentAlignment = Alignment.TopStart,
    ) {
        content()
    }
}
