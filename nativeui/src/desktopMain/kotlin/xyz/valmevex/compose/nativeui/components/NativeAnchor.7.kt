package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned

/**
 * Host content box that reports its layout coordinates to every given anchor state.
 */
@Composable
private fun nativeAnchorHostContent(
  modifier: Modifier,
  states: List<NativeAnchorState>,
  content: @Composable BoxScope.() -> Unit,
) {
  // Every state receives the same coordinates; an empty list records nothing.
  Box(
    modifier = modifier.onGloballyPositioned { coordinates ->
      states.forEach { it.contentCoordinates = coordinates }
    },
    contentAlignment = Alignment.TopStart,
  ) {
    content()
  }
}

/**
 * Scrollable viewport content: the scrollbar container records the viewport bounds in window
 * space, and the inner box records the content coordinates on the anchor state.
 */
@Composable
private fun nativeAnchorViewportContent(
  modifier: Modifier,
  state: NativeAnchorState,
  xScrollable: Boolean,
  trigger: NativeScrollbarTrigger,
  thickness: Float,
  content: @Composable BoxScope.() -> Unit,
) {
  // Viewport bounds are stored in window space, refreshed whenever the scrollbar container moves
  // or resizes.
  NativeScrollbar(
    modifier = modifier.onGloballyPositioned { coordinates ->
      state.viewportBounds = coordinates.boundsInWindow()
    },
    state = rememberNativeScrollbarState(scrollState = state.scrollState),
    xScrollable = xScrollable,
    trigger = trigger,
    thickness = thickness,
  ) {
    // The inner box gets a fresh Modifier, so its coordinates describe the scrolled content rather
    // than the viewport, which holds the caller's modifier.
    Box(
      modifier = Modifier.onGloballyPositioned { coordinates -> state.contentCoordinates = coordinates },
      contentAlignment = Alignment.TopStart,
    ) {
      content()
    }
  }
}
