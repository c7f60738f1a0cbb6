/*
 * Provides a builder-style overload of the anchor component and a helper that links a controller
 * to anchor state. The overload runs the content lambda against a fresh scope to gather links,
 * then forwards everything to the list-based overload. The binding helper ties the controller to
 * the state through a disposable effect.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

// Collects the links declared in content and passes them on to the internal anchor layout.
@Composable
fun NativeAnchor(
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
    content: NativeAnchorScope.() -> Unit,
) {
    // A new scope is built on each recomposition, so the links always match the current content.
    val scope = NativeAnchorScope().apply(content)
    // Every other argument is passed on unchanged.
    NativeAnchor(
        state = state,
        links = scope.links,
        modifier = modifier,
        type = type,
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
        position = position,
        controller = controller,
    )
}

// Binds the controller to the anchor state while it is in composition.
@Composable
internal fun NativeAnchorControllerBinding(
    controller: NativeAnchorController?,
    state: NativeAnchorState,
) {
    // This scope is cancelled when the binding leaves composition.
    val coroutineScope = rememberCoroutineScope()

    // A new controller or state instance disposes the old binding before the new one starts.
    DisposableEffect(controller, state) {
        // The effect scope is passed on so the helper can return the required dispose result.
        bindingDisposableEffect(controller, state, coroutineScope, this)
    }
}
