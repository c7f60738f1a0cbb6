/*
 * Public desktop entry point for the anchor composable. It binds the optional controller to the
 * given state, mirrors the state's scroll signal into a remembered holder, and renders
 * NativeAnchorContent inside ProvideNativeAnchorState(state), passing on every other parameter
 * unchanged.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
public fun NativeAnchor(
    state: NativeAnchorState,
    modifier: Modifier = Modifier,
    type: NativeAnchorType = NativeAnchorType.Rail,
    showRail: Boolean = true,
    showBackground: Boolean = true,
    bound: Dp = 12.dp,
    ignoreGap: Boolean = false,
    internalScrollable: Boolean = false,
    maxHeight: Dp? = null,
    affix: Boolean = false,
    top: Dp? = null,
    bottom: Dp? = null,
    triggerTop: Dp? = null,
    triggerBottom: Dp? = null,
    position: NativeAffixPosition = NativeAffixPosition.Fixed,
    controller: NativeAnchorController? = null,
    links: List<NativeAnchorLinkSpec>,
) {
    // Runs on every composition, including when controller is null, so the binding sees each
    // change of controller or state.
    NativeAnchorControllerBinding(controller = controller, state = state)
    // Remembered without keys, so one holder lives for this call site's lifetime even if a
    // different state is passed later.
    val lazyScrollSignal = remember { NativeLazyScrollSignalHolder() }
    // Keyed on the signal itself, so it reruns only when the state swaps in a new signal. Effects
    // run after composition commits, so the first composition of the content sees the holder's
    // initial value.
    LaunchedEffect(state.scrollSignal) {
        // Keep the lazy/scroll-owner signal in lockstep with the state-owned stream.
        lazyScrollSignal.value = state.scrollSignal
    }

    ProvideNativeAnchorState(state) {
        NativeAnchorContent(
            affix = affix,
            state = state,
            lazyScrollSignal = lazyScrollSignal,
            type = type,
            showRail = showRail,
            showBackground = showBackground,
            bound = bound,
            ignoreGap = ignoreGap,
            internalScrollable = internalScrollable,
            maxHeight = maxHeight,
            links = links,
            modifier = modifier,
            top = top,
            bottom = bottom,
            triggerTop = triggerTop,
            triggerBottom = triggerBottom,
            position = position,
        )
    }
}
