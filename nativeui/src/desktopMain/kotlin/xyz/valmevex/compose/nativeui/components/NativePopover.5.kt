/*
 * Glue for a desktop popover composable: it hooks a controller into popover state, cancels pending
 * show and hide jobs on dispose, turns pointer and focus events on the trigger and panel into show
 * or hide requests, and builds composable lambdas for the panel, body and arrow. All state lives
 * in MutableState or MutableIntState holders that the caller creates and passes in: innerShow, the
 * two hover flags, the show and hide jobs, positionVersion, the trigger width and the resolved
 * placement. Each pointer handler updates its hover flag first and then hands the same holders to
 * requestHoverShow or requestHoverHide. Entering the panel cancels any pending hide, so moving
 * from the trigger into the panel keeps the popover open.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import xyz.valmevex.compose.nativeui.theme.NativePopoverTokens

/**
 * Hooks the controller's show and position-sync handlers up to this popover's state
 * and unhooks them again when the effect leaves the composition.
 */
private fun DisposableEffectScope.disposableEffectForController(
    controller: NativePopoverController?,
    show: Boolean?,
    innerShow: MutableState<Boolean>,
    positionVersion: MutableIntState,
): DisposableEffectResult {
    // The controller's show handler carries the caller's controlled `show` value as well as the
    // requested one. The choice between controlled and internal state is therefore left to
    // setInternalShow.
    controller?.setShowHandler = { next -> onSetShow(show, innerShow, next) }
    // Each sync call raises positionVersion by one, for example from 3 to 4, so anything that
    // reads it sees a new value whenever the controller asks for a resync.
    controller?.syncPositionHandler = {
        setPositionVersion(positionVersion, getPositionVersion(positionVersion) + 1)
    }
    // Both handlers are nulled on dispose, so the controller no longer holds lambdas that capture
    // state from a composition that has left.
    return onDispose {
        controller?.setShowHandler = null
        controller?.syncPositionHandler = null
    }
}

private fun onSetShow(
    show: Boolean?,
    innerShow: MutableState<Boolean>,
    next: Boolean,
) {
    setInternalShow(show, innerShow, next)
}

/**
 * Cancelling both jobs on dispose stops a delayed show or hide coroutine from running after the
 * popover has left the composition.
 */
private fun DisposableEffectScope.disposableEffectForJobs(showJob: MutableState<Job?>, hideJob: MutableState<Job?>): DisposableEffectResult =
    onDispose {
        showJob.value?.cancel()
        hideJob.value?.cancel()
    }

private fun AwaitPointerEventScope.onTriggerPointerEnter(
    triggerHovered: MutableState<Boolean>,
    disabled: Boolean,
    delayMillis: Int,
    scope: CoroutineScope,
    hideJob: MutableState<Job?>,
    showJob: MutableState<Job?>,
    mergedShow: Boolean,
    show: Boolean?,
    onUpdateShow: (Boolean) -> Unit,
    innerShow: MutableState<Boolean>,
    it: PointerEvent,
) {
    setTriggerHovered(triggerHovered, true)
    // A hover show goes through requestHoverShow with the delay, the current merged visibility and
    // both job holders, so it can manage any pending show or hide.
    requestHoverShow(disabled, delayMillis, scope, hideJob, showJob, mergedShow, show, onUpdateShow, innerShow)
}

private fun AwaitPointerEventScope.onTriggerPointerExit(
    triggerHovered: MutableState<Boolean>,
    durationMillis: Int,
    scope: CoroutineScope,
    showJob: MutableState<Job?>,
    hideJob: MutableState<Job?>,
    keepAliveOnHover: Boolean,
    panelHovered: MutableState<Boolean>,
    disabled: Boolean,
    mergedShow: Boolean,
    show: Boolean?,
    onUpdateShow: (Boolean) -> Unit,
    innerShow: MutableState<Boolean>,
    it: PointerEvent,
) {
    // The hover flag is cleared before the hide request, so the triggerHovered holder passed on
    // already holds false.
    setTriggerHovered(triggerHovered, false)
    requestHoverHide(
        durationMillis, scope, showJob, hideJob, keepAliveOnHover, triggerHovered,
        panelHovered, disabled, mergedShow, show, onUpdateShow, innerShow
    )
}

private fun AwaitPointerEventScope.onTriggerPointerPress(
    mergedShow: Boolean,
    disabled: Boolean,
    show: Boolean?,
    onUpdateShow: (Boolean) -> Unit,
    innerShow: MutableState<Boolean>,
    it: PointerEvent,
) {
    // A press toggles visibility by requesting the negation of mergedShow: an open popover asks
    // for false and a closed one asks for true. The disabled flag is passed along too.
    setShow(disabled, mergedShow, show, onUpdateShow, innerShow, !mergedShow)
}

private fun onFocusChanged(
    disabled: Boolean,
    mergedShow: Boolean,
    show: Boolean?,
    onUpdateShow: (Boolean) -> Unit,
    innerShow: MutableState<Boolean>,
    focusState: FocusState,
) {
    // Focus on the trigger itself or on any descendant asks for show. Losing both asks for hide.
    setShow(disabled, mergedShow, show, onUpdateShow, innerShow, focusState.isFocused||focusState.hasFocus)
}

private fun onTriggerSizeChanged(triggerWidthPx: MutableIntState, it: IntSize) {
    // Only the width of the measured size is kept. The height is discarded.
    setTriggerWidthPx(triggerWidthPx, it.width)
}

private fun AwaitPointerEventScope.onPanelPointerEnter(
    panelHovered: MutableState<Boolean>,
    hideJob: MutableState<Job?>,
    it: PointerEvent,
) {
    setPanelHovered(panelHovered, true)
    // Cancelling the pending hide job and then clearing its holder means a later exit starts from
    // no pending hide.
    getHideJob(hideJob)?.cancel()
    setHideJob(hideJob, null)
}

private fun AwaitPointerEventScope.onPanelPointerExit(
    panelHovered: MutableState<Boolean>,
    triggerHovered: MutableState<Boolean>,
    durationMillis: Int,
    scope: CoroutineScope,
    showJob: MutableState<Job?>,
    hideJob: MutableState<Job?>,
    keepAliveOnHover: Boolean,
    disabled: Boolean,
    mergedShow: Boolean,
    show: Boolean?,
    onUpdateShow: (Boolean) -> Unit,
    innerShow: MutableState<Boolean>,
    it: PointerEvent,
) {
    setPanelHovered(panelHovered, false)
    // If the pointer has gone back onto the trigger, no hide is requested, and the popover stays
    // open.
    if (!isTriggerHovered(triggerHovered)) {
        requestHoverHide(
            durationMillis, scope, showJob, hideJob, keepAliveOnHover, triggerHovered,
            panelHovered, disabled, mergedShow, show, onUpdateShow, innerShow
        )
    }
}

/**
 * The placement reported by the popup is stored, so panelContent can use it for the arrow side and
 * the transform origin.
 */
private fun onPlacementChanged(resolvedPopupPlacement: MutableState<NativePopupPlacement>, it: NativePopupPlacement) =
    setResolvedPopupPlacement(resolvedPopupPlacement, it)

@Composable
private fun panelContent(
    tokens: NativePopoverTokens,
    mergedShowArrow: Boolean,
    raw: Boolean,
    arrowPointToCenter: Boolean,
    scrollable: Boolean,
    resolvedWidth: Dp?,
    minWidth: Dp?,
    maxWidth: Dp?,
    maxHeight: Dp?,
    contentPadding: PaddingValues,
    headerPadding: PaddingValues,
    footerPadding: PaddingValues,
    header: @Composable () -> Unit,
    footer: @Composable () -> Unit,
    panelHoverModifier: Modifier,
    overlap: Boolean,
    popover: @Composable () -> Unit,
    resolvedPopupPlacement: MutableState<NativePopupPlacement>,
    motion: NativeOverlayScaleMotion
): @Composable () -> Unit = @Composable {
    // The resolved placement is read when the returned lambda is composed, not when panelContent
    // is called, so each composition uses the value stored at that moment.
    NativePopoverPanel(
        placement = getResolvedPopupPlacement(resolvedPopupPlacement).toNativePopoverPlacement(),
        tokens = tokens,
        showArrow = mergedShowArrow,
        raw = raw,
        arrowPointToCenter = arrowPointToCenter,
        scrollable = scrollable,
        width = resolvedWidth,
        minWidth = minWidth,
        maxWidth = maxWidth,
        maxHeight = maxHeight,
        contentPadding = contentPadding,
        headerPadding = headerPadding,
        footerPadding = footerPadding,
        header = header,
        footer = footer,
        modifier = panelHoverModifier.nativeOverlayScaleLayer(
            motion = motion,
            transformOrigin = if (overlap) {
                // With overlap set, the transform origin comes from the overlap variant of the
                // function. The same flag is also passed to the scale layer.
                nativePopupOverlapTransformOrigin(getResolvedPopupPlacement(resolvedPopupPlacement))
            } else {
                nativePopupTransformOrigin(getResolvedPopupPlacement(resolvedPopupPlacement))
            },
            overlap = overlap
        ),
        content = popover
    )
}

@Composable
private fun panelBody(
    tokens: NativePopoverTokens,
    raw: Boolean,
    scrollable: Boolean,
    width: Dp,
    minWidth: Dp,
    maxWidth: Dp,
    maxHeight: Dp,
    contentPadding: PaddingValues,
    headerPadding: PaddingValues,
    footerPadding: PaddingValues,
    header: @Composable () -> Unit,
    footer: @Composable () -> Unit,
    content: @Composable () -> Unit
): @Composable () -> Unit = @Composable {
    // The returned lambda forwards every argument unchanged. Unlike panelContent, the width bounds
    // here are not nullable.
    NativePopoverBody(
        tokens = tokens,
        raw = raw,
        scrollable = scrollable,
        width = width,
        minWidth = minWidth,
        maxWidth = maxWidth,
        maxHeight = maxHeight,
        contentPadding = contentPadding,
        headerPadding = headerPadding,
        footerPadding = footerPadding,
        header = header,
        footer = footer,
        content = content,
    )
}

@Composable
private fun panelArrow(
    showArrow: Boolean,
    placement: NativePopoverPlacement,
    tokens: NativePopoverTokens,
    arrowPointToCenter: Boolean
): @Composable () -> Unit = @Composable {
    // When showArrow is false the lambda emits nothing. Otherwise the arrow's modifier is derived
    // from the placement and arrowPointToCenter.
    if (showArrow) {
        NativePopoverArrow(
            placement = placement,
            tokens = tokens,
            modifier = placement.arrowModifier(tokens, arrowPointToCenter),
        )
    }
}
