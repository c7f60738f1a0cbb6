/*
 * Renders an anchor navigation component for a state and a list of link specs. It binds an
 * optional controller to the state, then mirrors the state's scroll signal into a holder kept
 * across recompositions. It then provides the state to descendants and passes every layout and
 * affix option unchanged to NativeAnchorContent.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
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
    NativeAnchorControllerBinding(controller, state)
    // Remembered without keys, so the same holder is kept even when a different state is passed
    // in.
    val lazyScrollSignalHolder = remember { NativeLazyScrollSignalHolder() }
    // Forward the state's scroll signal into the holder used by lazy content.
    LaunchedEffect(state) {
        // The effect is keyed on state, so a new state cancels this collection and restarts it;
        // snapshotFlow skips consecutive equal values.
        snapshotFlow { state.scrollSignal }.collect {
            lazyScrollSignalHolder.value = it
        }
    }
    ProvideNativeAnchorState(state) {
        // Receives the state directly as well as through the provider wrapping it.
        NativeAnchorContent(
            affix = affix,
            state = state,
            lazyScrollSignalHolder = lazyScrollSignalHolder,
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
