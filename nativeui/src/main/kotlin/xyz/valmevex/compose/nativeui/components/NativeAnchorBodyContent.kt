/*
 * Stacks up to three layers in the caller's box: the active background, the rail with its bar, and
 * the link column, with later children drawn above earlier ones. Animated values arrive as `State`
 * and are read inside offset lambdas, size modifiers and draw blocks rather than in the composable
 * body. The link column reports its pixel height through `linkColumnHeightPx`, while the rail's
 * height comes from the separate `linkColumnHeight` parameter.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.theme.NativeAnchorTokens

// Body content of the native anchor: the active background, the rail with its bar, and the
// link column, whose measured height is stored so the rail can match it.
@Composable
internal fun BoxScope.NativeAnchorBodyContent(
  showActualRail: Boolean,
  showBackground: Boolean,
  titleMetrics: NativeAnchorTitleMetrics?,
  tokens: NativeAnchorTokens,
  backgroundTop: State<Dp>,
  backgroundWidth: State<Dp>,
  backgroundHeight: State<Dp>,
  linkColumnHeight: Dp,
  railBarTop: State<Dp>,
  railWidthState: State<Dp>,
  railBarHeight: State<Dp>,
  railBarColor: State<Color>,
  linkColumnHeightPx: (Int) -> Unit,
  links: List<NativeAnchorLinkSpec>,
  state: NativeAnchorState,
  type: NativeAnchorType,
  onTitleCoordinates: (String, LayoutCoordinates) -> Unit,
) {
  // A null `titleMetrics` suppresses the background even when the rail and background are both
  // enabled.
  if (showActualRail && showBackground && titleMetrics != null) {
    Box(
      modifier =
        Modifier.offset { railBackgroundOffset(tokens, backgroundTop) }
          .nativeAnchorAnimatedSize(backgroundWidth, backgroundHeight)
          .clip(
            RoundedCornerShape(
              topEnd = tokens.activeBackgroundRadius,
              bottomEnd = tokens.activeBackgroundRadius,
            )
          )
          .background(tokens.linkColor)
    )
  }
  if (showActualRail) {
    // A corner radius of half the rail width fully rounds its ends, so a 2.dp rail gets 1.dp
    // corners.
    Box(
      modifier =
        Modifier.width(tokens.railWidth)
          .height(linkColumnHeight)
          .clip(RoundedCornerShape(tokens.railWidth / 2))
          .background(tokens.railColor)
    ) {
      // The bar sits inside the rail box, so its offset is measured from the rail's top and the
      // rail's rounded clip trims it.
      Box(
        modifier =
          Modifier.offset { railBarOffset(railBarTop) }
            .nativeAnchorAnimatedSize(railWidthState, railBarHeight)
            .drawBehind { drawRailBar(railBarColor) }
      )
    }
  }
  // The start padding equals the rail width only when the rail is shown, so the links begin just
  // past it; otherwise they start at 0.dp.
  Box(modifier = Modifier.padding(start = if (showActualRail) tokens.railWidth else 0.dp)) {
    // The height is reported in pixels, not Dp, and `onSizeChanged` fires only when the measured
    // size changes.
    Box(
      modifier =
        Modifier.onSizeChanged { size -> linkColumnHeightPx(size.height) }
    ) {
      NativeAnchorLinkColumn(
        links,
        state,
        tokens,
        type,
        showActualRail,
        0,
        onTitleCoordinates,
      )
    }
  }
}
