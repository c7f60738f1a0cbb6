/*
 * Offers a builder-style NativeAnchor entry point that runs the content lambda to gather links and
 * forwards every setting to the list-based overload. A private binding connects a
 * NativeAnchorController's scroll callbacks to a NativeAnchorState while that pair stays in
 * composition.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

// Collects the links declared in content, then delegates to the link-list overload.
@Composable
public fun NativeAnchor(
    state: NativeAnchorState,
    modifier: Modifier = Modifier,
    type: NativeAnchorType? = NativeAnchorType.Rail,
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
    position: NativeAffixPosition? = NativeAffixPosition.Fixed,
    controller: NativeAnchorController? = null,
    content: NativeAnchorScope.() -> Unit,
) {
    // A new scope is built on every recomposition, so the links always come from the current
    // content lambda.
    val scope = NativeAnchorScope().apply(content)
    // Passing null for type or position acts the same as omitting it, since null becomes Rail or
    // Fixed here.
    NativeAnchor(
        state = state,
        modifier = modifier,
        type = type ?: NativeAnchorType.Rail,
        showRail = showRail,
        showBackground = showBackground,
        bound = bound,
        ignoreGap = ignoreGap,
        internalScrollable = internalScrollable,
        maxHeight = maxHeight,
        affix = affix,
        top = top,
        bottom = bottom,
        triggerTop = triggerTop,
        triggerBottom = triggerBottom,
        position = position ?: NativeAffixPosition.Fixed,
        controller = controller,
        links = scope.links,
    )
}

// Wires the controller's callbacks to the state while both stay the same.
@Composable
private fun NativeAnchorControllerBinding(controller: NativeAnchorController, state: NativeAnchorState) {
    // Coroutines launched from this scope are cancelled when the binding leaves composition.
    val scope = rememberCoroutineScope()
    // If either key changes, the old effect is disposed before the new callbacks are installed, so
    // the controller never keeps a callback bound to an old state.
    DisposableEffect(controller, state) {
        // scrollTo is called directly in the caller's context.
        controller.onScrollTo = { href, behavior ->
            state.scrollTo(href, behavior)
        }
        // scrollToTop runs inside a launched coroutine, so this callback returns without waiting
        // for the scroll.
        controller.onScrollToTop = { behavior ->
            scope.launch { state.scrollToTop(behavior) }
        }
        // Clearing both callbacks stops the controller from reaching this state once the binding
        // is gone.
        onDispose {
            controller.onScrollTo = null
            controller.onScrollToTop = null
        }
    }
}
