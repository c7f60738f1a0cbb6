/*
 * Android tooltip helpers and a text-only entry point. Placement enums are mapped one-to-one
 * between the tooltip and popup types, and each placement is grouped into the edge it sits on. The
 * requested trigger is resolved against whether the device supports mouse hover, and that trigger
 * decides whether an outside click dismisses the tooltip. The public composable wraps a plain
 * string into tooltip content and hands everything to the slot-based overload.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Collapses the three variants of each edge into one side, so RightStart, Right and RightEnd all
 * give Right. Start and End only shift alignment along that edge. The when has no else branch, so
 * a new placement constant will not compile until it is given a side here.
 */
private fun NativeTooltipPlacement.side(): NativeTooltipSide = when (this) {
    NativeTooltipPlacement.TopStart,
    NativeTooltipPlacement.Top,
    NativeTooltipPlacement.TopEnd -> NativeTooltipSide.Top

    NativeTooltipPlacement.RightStart,
    NativeTooltipPlacement.Right,
    NativeTooltipPlacement.RightEnd -> NativeTooltipSide.Right

    NativeTooltipPlacement.BottomStart,
    NativeTooltipPlacement.Bottom,
    NativeTooltipPlacement.BottomEnd -> NativeTooltipSide.Bottom

    NativeTooltipPlacement.LeftStart,
    NativeTooltipPlacement.Left,
    NativeTooltipPlacement.LeftEnd -> NativeTooltipSide.Left
}

/**
 * These are the defaults for delayMillis and durationMillis in the overload below, both 100 ms.
 */
private const val NativeTooltipDefaultDelayMillis: Int = 100

private const val NativeTooltipDefaultDurationMillis: Int = 100

private const val NativeTooltipTransitionMillis: Int = 150

private const val NativeTooltipHiddenScale: Float = 0.85f

// Hover cannot fire without a mouse, so such devices fall back to click.
fun nativeTooltipTriggerForCapabilities(
    trigger: NativeTooltipTrigger,
    supportsMouseHover: Boolean
): NativeTooltipTrigger {
    // Only Hover is ever rewritten. For example, (Hover, false) gives Click, (Hover, true) stays
    // Hover, and Click is returned unchanged whatever the capability.
    return if (trigger == NativeTooltipTrigger.Hover && !supportsMouseHover) {
        NativeTooltipTrigger.Click
    } else {
        trigger
    }
}

/**
 * True only for Click. Hover and any other trigger return false, so those tooltips ignore clicks
 * outside them.
 */
fun nativeTooltipDismissesOnOutsideClick(trigger: NativeTooltipTrigger): Boolean {
    return trigger == NativeTooltipTrigger.Click
}

/**
 * Maps each constant to the popup constant of the same name. Because the when has no else branch,
 * both enums must gain matching constants together.
 */
private fun NativeTooltipPlacement.toNativePopupPlacement(): NativePopupPlacement {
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
 * Exact inverse of toNativePopupPlacement. A round trip such as TopEnd to popup and back returns
 * TopEnd, so a placement adjusted at the popup level can be reported in tooltip terms.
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
 * A string convenience over the slot-based overload. Nullable trigger, placement, show, x and y
 * are passed through untouched, and no defaults are filled in here.
 */
@Composable
fun NativeTooltip(
    tooltip: String,
    modifier: Modifier = Modifier,
    disabled: Boolean = false,
    show: Boolean? = null,
    defaultShow: Boolean = false,
    trigger: NativeTooltipTrigger? = NativeTooltipTrigger.Hover,
    placement: NativeTooltipPlacement? = NativeTooltipPlacement.Top,
    arrow: Boolean = true,
    maxWidth: Dp = 480.dp,
    delayMillis: Int = NativeTooltipDefaultDelayMillis,
    durationMillis: Int = NativeTooltipDefaultDurationMillis,
    keepAliveOnHover: Boolean = true,
    flip: Boolean = true,
    animated: Boolean = true,
    x: Int? = null,
    y: Int? = null,
    controller: NativePopoverController? = null,
    onShowChange: ((Boolean) -> Unit)? = null,
    onClickOutside: (() -> Unit)? = null,
    content: @Composable () -> Unit
) {
    // The tooltip string becomes BasicText capped at 10 lines with an ellipsis on overflow.
    // maxWidth is forwarded separately, so long text wraps before it is cut off.
    NativeTooltip(
        modifier = modifier,
        disabled = disabled,
        show = show,
        defaultShow = defaultShow,
        trigger = trigger,
        placement = placement,
        arrow = arrow,
        maxWidth = maxWidth,
        delayMillis = delayMillis,
        durationMillis = durationMillis,
        keepAliveOnHover = keepAliveOnHover,
        flip = flip,
        animated = animated,
        x = x,
        y = y,
        controller = controller,
        onShowChange = onShowChange,
        onClickOutside = onClickOutside,
        tooltipContent = {
            BasicText(
                text = tooltip,
                maxLines = 10,
                overflow = TextOverflow.Ellipsis
            )
        },
        content = content
    )
}
