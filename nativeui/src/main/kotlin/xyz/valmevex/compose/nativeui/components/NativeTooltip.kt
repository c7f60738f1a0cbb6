/*
 * Wraps composable content with a tooltip that opens on hover, click, focus or an external `show`
 * flag, and draws it in a popup layer with an optional arrow. Visibility is either controlled (a
 * non-null `show`) or held in internal state. Every user-driven change goes through `setShow`,
 * which also reports through `onShowChange`. Hover mode schedules its show and hide in cancellable
 * coroutine jobs, and hovering the panel itself keeps the tooltip open. The position provider
 * writes the placement it settles on into shared state, and the panel and arrow are laid out from
 * that resolved placement rather than the requested one.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * Default wait in milliseconds between the pointer entering the trigger and the tooltip showing;
 * `requestHoverShow` clamps negative values to zero.
 */
private const val NativeTooltipDefaultDelayMillis = 100
/**
 * Default wait in milliseconds between a hover exit and the hide check; `requestHoverHide` clamps
 * negative values to zero.
 */
private const val NativeTooltipDefaultDurationMillis = 100
/**
 * Exit animation length handed to the popup layer; `NativeTooltipHiddenScale` below is the scale
 * it uses for the hidden state.
 */
private const val NativeTooltipTransitionMillis = 150
private const val NativeTooltipHiddenScale = 0.85f

/**
 * Maps each tooltip placement to the popup placement of the same name, for the position provider
 * and the transform origin. The `when` is an exhaustive expression over the enum, so a new entry
 * fails to compile until both mappings are extended.
 */
internal fun NativeTooltipPlacement.toNativePopupPlacement(): NativePopupPlacement {
    return when (this) {
        NativeTooltipPlacement.TopStart -> NativePopupPlacement.TopStart
        NativeTooltipPlacement.Top -> NativePopupPlacement.Top
        NativeTooltipPlacement.TopEnd -> NativePopupPlacement.TopEnd
        NativeTooltipPlacement.RightStart -> NativePopupPlacement.RightStart
        NativeTooltipPlacement.Right -> NativePopupPlacement.Right
        NativeTooltipPlacement.RightEnd -> NativePopupPlacement.RightEnd
        NativeTooltipPlacement.BottomStart -> NativePopupPlacement.BottomStart
        NativeTooltipPlacement.Bottom -> NativePopupPlacement.Bottom
        NativeTooltipPlacement.BottomEnd -> NativePopupPlacement.BottomEnd
        NativeTooltipPlacement.LeftStart -> NativePopupPlacement.LeftStart
        NativeTooltipPlacement.Left -> NativePopupPlacement.Left
        NativeTooltipPlacement.LeftEnd -> NativePopupPlacement.LeftEnd
    }
}

/**
 * Inverse of `toNativePopupPlacement`, used to turn the placement the provider resolved back into
 * a tooltip placement for drawing.
 */
private fun NativePopupPlacement.toNativeTooltipPlacement(): NativeTooltipPlacement {
    return when (this) {
        NativePopupPlacement.TopStart -> NativeTooltipPlacement.TopStart
        NativePopupPlacement.Top -> NativeTooltipPlacement.Top
        NativePopupPlacement.TopEnd -> NativeTooltipPlacement.TopEnd
        NativePopupPlacement.RightStart -> NativeTooltipPlacement.RightStart
        NativePopupPlacement.Right -> NativeTooltipPlacement.Right
        NativePopupPlacement.RightEnd -> NativeTooltipPlacement.RightEnd
        NativePopupPlacement.BottomStart -> NativeTooltipPlacement.BottomStart
        NativePopupPlacement.Bottom -> NativeTooltipPlacement.Bottom
        NativePopupPlacement.BottomEnd -> NativeTooltipPlacement.BottomEnd
        NativePopupPlacement.LeftStart -> NativeTooltipPlacement.LeftStart
        NativePopupPlacement.Left -> NativeTooltipPlacement.Left
        NativePopupPlacement.LeftEnd -> NativeTooltipPlacement.LeftEnd
    }
}

/**
 * Collapses the twelve placements to the side of the anchor the panel sits on. The panel and arrow
 * only look at this side, so Start, centre and End variants of one side draw identically.
 */
private fun NativeTooltipPlacement.side(): NativeTooltipSide =
    when (this) {
        NativeTooltipPlacement.TopStart,
        NativeTooltipPlacement.Top,
        NativeTooltipPlacement.TopEnd,
        -> NativeTooltipSide.Top

        NativeTooltipPlacement.RightStart,
        NativeTooltipPlacement.Right,
        NativeTooltipPlacement.RightEnd,
        -> NativeTooltipSide.Right

        NativeTooltipPlacement.BottomStart,
        NativeTooltipPlacement.Bottom,
        NativeTooltipPlacement.BottomEnd,
        -> NativeTooltipSide.Bottom

        NativeTooltipPlacement.LeftStart,
        NativeTooltipPlacement.Left,
        NativeTooltipPlacement.LeftEnd,
        -> NativeTooltipSide.Left
    }

/**
 * 文本 Tooltip 包装组件。
 */
@Composable
fun NativeTooltip(
    tooltip: String,
    modifier: Modifier = Modifier,
    disabled: Boolean = false,
    show: Boolean? = null,
    trigger: NativeTooltipTrigger = NativeTooltipTrigger.Hover,
    placement: NativeTooltipPlacement = NativeTooltipPlacement.Top,
    arrow: Boolean = true,
    maxWidth: Dp = 480.dp,
    delayMillis: Int = NativeTooltipDefaultDelayMillis,
    durationMillis: Int = NativeTooltipDefaultDurationMillis,
    keepAliveOnHover: Boolean = true,
    onShowChange: ((Boolean) -> Unit)? = null,
    content: @Composable () -> Unit,
) {
    // Uses the slider's tooltip tokens, the same ones `NativeTooltipPanel` uses for its background
    // and border, then delegates to the rich overload with the string wrapped in a `Text`.
    val slider = NativeThemeDefaults.semantic.slider
    NativeTooltip(
        modifier = modifier,
        disabled = disabled,
        show = show,
        trigger = trigger,
        placement = placement,
        arrow = arrow,
        maxWidth = maxWidth,
        delayMillis = delayMillis,
        durationMillis = durationMillis,
        keepAliveOnHover = keepAliveOnHover,
        onShowChange = onShowChange,
        tooltip = {
            Text(
                text = tooltip,
                color = slider.tooltipText,
                fontSize = 12.sp,
                lineHeight = 18.sp,
            )
        },
        content = content,
    )
}

/**
 * 富内容 Tooltip 包装组件，支持 hover / click / focus / manual 触发。
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun NativeTooltip(
    modifier: Modifier = Modifier,
    disabled: Boolean = false,
    show: Boolean? = null,
    trigger: NativeTooltipTrigger = NativeTooltipTrigger.Hover,
    placement: NativeTooltipPlacement = NativeTooltipPlacement.Top,
    arrow: Boolean = true,
    maxWidth: Dp = 480.dp,
    delayMillis: Int = NativeTooltipDefaultDelayMillis,
    durationMillis: Int = NativeTooltipDefaultDurationMillis,
    keepAliveOnHover: Boolean = true,
    onShowChange: ((Boolean) -> Unit)? = null,
    tooltip: @Composable () -> Unit,
    content: @Composable () -> Unit,
) {
    val scope = rememberCoroutineScope()
    // Visibility for uncontrolled use only; it is ignored whenever `show` is non-null.
    val innerShow = remember { mutableStateOf(false) }
    // Pointer-over flags for the anchor and the panel. The hide job reads them after its delay, so
    // moving from the trigger onto the panel keeps the tooltip open.
    val triggerHovered = remember { mutableStateOf(false) }
    val panelHovered = remember { mutableStateOf(false) }
    // Pending delayed show and hide coroutines. Each new request cancels the previous one of its
    // kind, so at most one of each is live.
    val showJob = remember { mutableStateOf<Job?>(null) }
    val hideJob = remember { mutableStateOf<Job?>(null) }
    val requestedPopupPlacement = placement.toNativePopupPlacement()
    // Keyed on the requested placement, so changing the `placement` argument resets the resolved
    // value. Between such changes the provider's callback overwrites it.
    val resolvedPopupPlacement = remember(requestedPopupPlacement) { mutableStateOf(requestedPopupPlacement) }
    // A non-null `show` always wins over internal state.
    val mergedShow = show ?: innerShow.value

    // Cancels both pending jobs and drops their references, so no delayed `setShow` fires
    // afterwards.
    fun clearPendingJobs() {
        showJob.value?.cancel()
        showJob.value = null
        hideJob.value?.cancel()
        hideJob.value = null
    }

    // Returns early when disabled or when nothing would change, so `onShowChange` never fires
    // twice for the same value. In controlled mode only the callback runs. For example, with `show
    // = false` a click calls `onShowChange(true)`, and the tooltip stays hidden until the caller
    // passes `show = true`.
    fun setShow(next: Boolean) {
        if (disabled || next == mergedShow) {
            return
        }
        if (show == null) {
            innerShow.value = next
        }
        onShowChange?.invoke(next)
    }

    // Cancels any pending hide first, so re-entering the trigger within the hide delay keeps the
    // panel open without flicker. It then restarts the show delay from zero.
    fun requestHoverShow() {
        if (disabled) {
            return
        }
        hideJob.value?.cancel()
        hideJob.value = null
        showJob.value?.cancel()
        val resolvedDelay = delayMillis.coerceAtLeast(0)
        // A zero or negative delay shows synchronously instead of launching a coroutine.
        if (resolvedDelay == 0) {
            setShow(true)
            return
        }
        showJob.value = scope.launch {
            delay(resolvedDelay.toLong())
            setShow(true)
        }
    }

    // The keep-alive check runs when the delay ends, not at exit time. For example, with a 100 ms
    // duration the pointer leaves the trigger at t=0 and enters the panel at t=40. The panel's
    // Enter handler cancels this job, so the tooltip stays. With `keepAliveOnHover` false the
    // tooltip hides regardless of hover.
    fun requestHoverHide() {
        showJob.value?.cancel()
        showJob.value = null
        hideJob.value?.cancel()
        val resolvedDuration = durationMillis.coerceAtLeast(0)
        if (resolvedDuration == 0) {
            // With no delay, the hover flags are checked immediately.
            if (!keepAliveOnHover || (!triggerHovered.value && !panelHovered.value)) {
                setShow(false)
            }
            return
        }
        hideJob.value = scope.launch {
            delay(resolvedDuration.toLong())
            val keepAlive = keepAliveOnHover && (triggerHovered.value || panelHovered.value)
            if (!keepAlive) {
                setShow(false)
            }
        }
    }

    // Runs whenever `disabled` changes. On becoming disabled it clears the jobs, hides internal
    // state and notifies once if the tooltip was showing. It bypasses `setShow` because that
    // returns early while disabled.
    LaunchedEffect(disabled) {
        if (disabled) {
            clearPendingJobs()
            if (show == null) {
                innerShow.value = false
            }
            if (mergedShow) {
                onShowChange?.invoke(false)
            }
        }
    }

    // Also runs on first composition. Switching trigger mode drops hover flags and pending jobs,
    // so state left over from the old mode cannot show or hide the tooltip under the new one.
    LaunchedEffect(trigger) {
        triggerHovered.value = false
        panelHovered.value = false
        clearPendingJobs()
    }

    // Cancels pending work when the tooltip leaves composition, so no delayed `setShow` reaches a
    // disposed caller.
    DisposableEffect(Unit) {
        onDispose {
            clearPendingJobs()
        }
    }

    // Listeners are added to the caller's `modifier`, which the wrapping `Box` uses, so the whole
    // content area acts as the anchor. Manual mode adds no listeners, and visibility then comes
    // from `show`.
    val triggerModifier = when (trigger) {
        NativeTooltipTrigger.Hover -> modifier
            .onPointerEvent(PointerEventType.Enter) {
                triggerHovered.value = true
                requestHoverShow()
            }
            .onPointerEvent(PointerEventType.Exit) {
                triggerHovered.value = false
                requestHoverHide()
            }

        // Toggles on pointer release, reading `mergedShow` from the current composition.
        NativeTooltipTrigger.Click -> modifier.onPointerEvent(PointerEventType.Release) {
            setShow(!mergedShow)
        }

        // `hasFocus` also covers a focused descendant. `focusable()` follows the listener so the
        // box itself can take focus.
        NativeTooltipTrigger.Focus -> modifier
            .onFocusChanged { focusState ->
                setShow(focusState.isFocused || focusState.hasFocus)
            }
            .focusable()

        NativeTooltipTrigger.Manual -> modifier
    }

    // Panel hover is tracked only in hover mode with keep-alive on. Entering the panel cancels a
    // pending hide. Leaving it starts a hide only when the pointer is not back on the trigger,
    // because a trigger Enter has already requested a show.
    val panelHoverModifier = if (trigger == NativeTooltipTrigger.Hover && keepAliveOnHover) {
        Modifier
            .onPointerEvent(PointerEventType.Enter) {
                panelHovered.value = true
                hideJob.value?.cancel()
                hideJob.value = null
            }
            .onPointerEvent(PointerEventType.Exit) {
                panelHovered.value = false
                if (!triggerHovered.value) {
                    requestHoverHide()
                }
            }
    } else {
        Modifier
    }

    // Rebuilt when the requested placement or the arrow flag changes. The gap is 8 with the arrow
    // and 4 without, leaving room for the 5 dp arrow. The callback stores the placement the
    // provider chooses, which may differ from the requested one.
    val popupPositionProvider = remember(requestedPopupPlacement, arrow) {
        NativeTooltipPositionProvider(
            placement = placement,
            gap = if (arrow) 8 else 4,
        ) { placementValue ->
            resolvedPopupPlacement.value = placementValue
        }
    }

    Box(modifier = triggerModifier) {
        content()
        // `visible` also checks `disabled`, so a controlled `show = true` still hides while
        // disabled. Focus-taking and outside-click dismissal are enabled only for Click, so hover
        // and focus tooltips don't take focus. Dismissal goes through `setShow`, so controlled
        // callers receive `onShowChange(false)`.
        NativePopupLayer(
            visible = !disabled && mergedShow,
            popupPositionProvider = popupPositionProvider,
            focusable = trigger == NativeTooltipTrigger.Click,
            dismissOnClickOutside = trigger == NativeTooltipTrigger.Click,
            exitDurationMillis = NativeTooltipTransitionMillis,
            hiddenScale = NativeTooltipHiddenScale,
            onDismissRequest = {
                setShow(false)
            },
        ) { motion ->
            NativeTooltipPanel(
                placement = resolvedPopupPlacement.value.toNativeTooltipPlacement(),
                arrow = arrow,
                maxWidth = maxWidth,
                modifier = panelHoverModifier.nativeOverlayScaleLayer(
                    motion = motion,
                    transformOrigin = nativePopupTransformOrigin(resolvedPopupPlacement.value),
                    fadeSurface = true,
                ),
                content = tooltip,
            )
        }
    }
}

/**
 * Lays out the bubble and the arrow so the arrow sits between the bubble and the anchor, ordering
 * them by side. Only the bubble is bordered and capped at `maxWidth`. The arrow is filled with the
 * background colour and has no border.
 */
@Composable
private fun NativeTooltipPanel(
    placement: NativeTooltipPlacement,
    arrow: Boolean,
    maxWidth: Dp,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    val slider = NativeThemeDefaults.semantic.slider
    val tooltipColor = slider.tooltipBackground
    val tooltipShape = RoundedCornerShape(NativeThemeDefaults.metrics.radiusSmall)
    val side = placement.side()

    Box(modifier = modifier) {
        when (side) {
            // The panel is above the anchor, so the arrow goes under the bubble, centred
            // horizontally.
            NativeTooltipSide.Top -> {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Box(
                        modifier = Modifier
                            .widthIn(max = maxWidth)
                            .background(tooltipColor, tooltipShape)
                            .border(
                                width = 1.dp,
                                color = slider.tooltipBorder,
                                shape = tooltipShape,
                            )
                            .padding(horizontal = 10.dp, vertical = 6.dp),
                        content = { content() },
                    )
                    if (arrow) {
                        NativeTooltipArrow(placement = placement, color = tooltipColor)
                    }
                }
            }

            // The panel is below the anchor, so the arrow comes first.
            NativeTooltipSide.Bottom -> {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    if (arrow) {
                        NativeTooltipArrow(placement = placement, color = tooltipColor)
                    }
                    Box(
                        modifier = Modifier
                            .widthIn(max = maxWidth)
                            .background(tooltipColor, tooltipShape)
                            .border(
                                width = 1.dp,
                                color = slider.tooltipBorder,
                                shape = tooltipShape,
                            )
                            .padding(horizontal = 10.dp, vertical = 6.dp),
                        content = { content() },
                    )
                }
            }

            // The panel is left of the anchor, so the arrow follows the bubble, centred
            // vertically.
            NativeTooltipSide.Left -> {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(
                        modifier = Modifier
                            .widthIn(max = maxWidth)
                            .background(tooltipColor, tooltipShape)
                            .border(
                                width = 1.dp,
                                color = slider.tooltipBorder,
                                shape = tooltipShape,
                            )
                            .padding(horizontal = 10.dp, vertical = 6.dp),
                        content = { content() },
                    )
                    if (arrow) {
                        NativeTooltipArrow(placement = placement, color = tooltipColor)
                    }
                }
            }

            // The panel is right of the anchor, so the arrow precedes the bubble.
            NativeTooltipSide.Right -> {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    if (arrow) {
                        NativeTooltipArrow(placement = placement, color = tooltipColor)
                    }
                    Box(
                        modifier = Modifier
                            .widthIn(max = maxWidth)
                            .background(tooltipColor, tooltipShape)
                            .border(
                                width = 1.dp,
                                color = slider.tooltipBorder,
                                shape = tooltipShape,
                            )
                            .padding(horizontal = 10.dp, vertical = 6.dp),
                        content = { content() },
                    )
                }
            }
        }
    }
}

/**
 * Draws a filled triangle whose apex faces the anchor. It is 10×5 dp for top and bottom and 5×10
 * dp for left and right.
 */
@Composable
private fun NativeTooltipArrow(
    placement: NativeTooltipPlacement,
    color: androidx.compose.ui.graphics.Color,
) {
    val side = placement.side()
    val arrowModifier = when (side) {
        NativeTooltipSide.Top,
        NativeTooltipSide.Bottom,
        -> Modifier.size(width = 10.dp, height = 5.dp)

        NativeTooltipSide.Left,
        NativeTooltipSide.Right,
        -> Modifier.size(width = 5.dp, height = 10.dp)
    }
    Canvas(modifier = arrowModifier) {
        @Suppress("DEPRECATION")
        val path = Path()
        when (side) {
            // Apex at the bottom centre, for example (5, 5) dp in a 10×5 box, pointing down at an
            // anchor below the panel.
            NativeTooltipSide.Top -> {
                path.moveTo(x = 0f, y = 0f)
                path.lineTo(x = size.width / 2f, y = size.height)
                path.lineTo(x = size.width, y = 0f)
            }

            NativeTooltipSide.Bottom -> {
                path.moveTo(x = 0f, y = size.height)
                path.lineTo(x = size.width / 2f, y = 0f)
                path.lineTo(x = size.width, y = size.height)
            }

            // Apex at the right middle, pointing toward an anchor on the right.
            NativeTooltipSide.Left -> {
                path.moveTo(x = 0f, y = 0f)
                path.lineTo(x = size.width, y = size.height / 2f)
                path.lineTo(x = 0f, y = size.height)
            }

            NativeTooltipSide.Right -> {
                path.moveTo(x = size.width, y = 0f)
                path.lineTo(x = 0f, y = size.height / 2f)
                path.lineTo(x = size.width, y = size.height)
            }
        }
        path.close()
        drawPath(path = path, color = color)
    }
}
