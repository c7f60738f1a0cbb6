/*
 * Builds a content area that fills the available space on root-layer colors. Unlike the root
 * container, it has no border or rounding and aligns to the top-start corner. Its own scroll state
 * is saved under stateKey (default "content") and shared with the controller and with
 * contentScrollBody. Padding and scrollbars are handled inside that scroll body.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

// Lays out the root layer, binds the scroll state and scroll controller,
// and hosts the caller's content inside a clipped box.
@Composable
fun NativeLayoutContent(
  modifier: Modifier = Modifier,
  padded: Boolean = false,
  padding: Dp = 16.dp,
  embedded: Boolean = false,
  inverted: Boolean = false,
  position: NativeLayoutPosition = NativeLayoutPosition.Static,
  scrollable: Boolean = false,
  scrollbarMode: NativeLayoutScrollbarMode = NativeLayoutScrollbarMode.Native,
  onScroll: ((Int) -> Unit)? = null,
  controller: NativeLayoutScrollController? = null,
  state: NativeLayoutState? = null,
  stateKey: String = "content",
  content: @Composable BoxScope.() -> Unit,
) {
  val scrollState = rememberScrollState()
  // The position modifier is applied to the caller's modifier before fillMaxSize is added below.
  val contentModifier = modifier.layoutPositionModifier(position)
  val colors = layoutLayerColors(NativeLayoutLayer.Root, embedded, inverted)

  // The binders and contentScrollBody all receive this one scrollState, so saved and controlled
  // positions match what is shown.
  BindNativeLayoutScrollState(
    scrollState = scrollState,
    scrollable = scrollable,
    state = state,
    stateKey = stateKey,
    onScroll = onScroll,
  )
  BindNativeLayoutScrollController(
    controller = controller,
    scrollable = scrollable,
    scrollState = scrollState,
  )

  // The background here is rectangular, and clipToBounds keeps scrolled content inside the area.
  Box(
    modifier = contentModifier
      .fillMaxSize()
      .background(colors.background)
      .clipToBounds(),
    contentAlignment = Alignment.TopStart,
  ) {
    CompositionLocalProvider(LocalContentColor provides colors.text) {
      // padded and padding are passed on rather than applied here, so the padding sits inside the
      // scroll body.
      contentScrollBody(scrollable, scrollbarMode, scrollState, padded, padding, inverted, content)
    }
  }
}
