/*
 * Draws a vertical tab strip whose tabs sit in a scrolling column, with optional prefix and suffix
 * areas, an add button and per-tab close buttons. Each tab writes its measured top and height into
 * the `positions` map as it is laid out. The map then feeds two things: the animated selection
 * indicator, drawn over the scroll area, and the effect that scrolls the selected tab into view.
 * Clicks and hover-enter events do not change the selection directly; they go through the
 * requester built by `rememberTabChangeRequester`, which is given `beforeChange`,
 * `disabledIndices` and `onSelectedChange`. When the tabs overflow, the add button moves out of
 * the scroll area and is pinned below it.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * Cubic Bezier easing with control points (0.4, 0) and (0.2, 1), shared by the two 200 ms
 * animations that move the selection indicator.
 */
private val NaiveTabsEasing = CubicBezierEasing(0.4f, 0f, 0.2f, 1f)


/**
 * Only Line and Bar get the sliding indicator, Line and Card get the edge divider, and only
 * Segment paints hover and active backgrounds.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
internal fun VerticalTabs(
  items: List<String>,
  selectedIndex: Int,
  onSelectedChange: (Int) -> Unit,
  modifier: Modifier,
  type: NativeTabsType,
  size: NativeTabsSize,
  position: NativeTabsPosition,
  disabledIndices: Set<Int>,
  trigger: NativeTabsTrigger,
  beforeChange: (suspend (oldIndex: Int, newIndex: Int) -> Boolean)?,
  addable: Boolean,
  addableDisabled: Boolean,
  onAdd: (() -> Unit)?,
  closable: Boolean,
  closableIndices: Set<Int>?,
  onClose: ((Int) -> Unit)?,
  autoScrollToSelected: Boolean,
  autoScrollToEndOnAdd: Boolean,
  barWidth: Dp?,
  tabsPadding: Dp,
  tabModifier: Modifier,
  addTabModifier: Modifier,
  tabContent: (@Composable (index: Int, label: String, active: Boolean, disabled: Boolean) -> Unit)?,
  prefix: (@Composable () -> Unit)?,
  suffix: (@Composable () -> Unit)?,
) {
  val palette = NativeThemeDefaults.palette
  val tabsTokens = NativeThemeDefaults.semantic.tabs
  val metrics = tabsMetrics(size)
  // Card tabs use their own height from `cardTabHeight`; every other type uses the metric item
  // height, and the add button reuses this same value.
  val verticalTabHeight =
      if (type == NativeTabsType.Card) cardTabHeight(size) else metrics.itemHeight
  // The width is applied after the caller's modifier, so the column is always 112 dp (Card) or 132
  // dp (other types) wide.
  val verticalNavWidth = if (type == NativeTabsType.Card) 112.dp else 132.dp
  val verticalEdge = position
  val verticalCardLine = palette.border
  // The cover stripe goes on the start side only when the strip is on the Right; any other
  // position puts it on the end side.
  val verticalCoverAlignment =
      if (verticalEdge == NativeTabsPosition.Right) Alignment.CenterStart else Alignment.CenterEnd
  // The divider and the indicator share this alignment: the end side for a Left strip and the
  // start side otherwise, which is the opposite of the cover rule.
  val verticalBarEndAlignment =
      if (verticalEdge == NativeTabsPosition.Left) Alignment.CenterEnd else Alignment.CenterStart
  val verticalIndicatorEdge = verticalBarEndAlignment
  val verticalEdgeAlignment = verticalBarEndAlignment
  // Only Line and Card get an affix edge, End when on the Left and Start otherwise; Bar and
  // Segment get null.
  val verticalAffixEdge: TabsNavEdge? =
      when {
        type == NativeTabsType.Line && verticalEdge == NativeTabsPosition.Left -> TabsNavEdge.End
        type == NativeTabsType.Line -> TabsNavEdge.Start
        type == NativeTabsType.Card && verticalEdge == NativeTabsPosition.Left -> TabsNavEdge.End
        type == NativeTabsType.Card -> TabsNavEdge.Start
        else -> null
      }
  val verticalCardShape = verticalCardTabShape(position, metrics.radius)
  val trackShape = RoundedCornerShape(metrics.radius)

  // `verticalTabsPadding` returns a pair whose first value is the vertical padding and whose
  // second is the horizontal padding, both used for the prefix and suffix.
  val affix = verticalTabsPadding(type, size)
  val verticalVerticalPaddingDp = affix.first
  val verticalHorizontalPaddingDp = affix.second

  val scrollState = rememberScrollState()
  val density = LocalDensity.current
  // The map is keyed on `items`, so any change to the list starts an empty map; until the tabs
  // measure again, lookups return null and the indicator is hidden.
  val positions = remember(items) { mutableStateMapOf<Int, NativeTabVerticalTrack>() }
  // This is seeded once and then kept current by the add-detection effect below, so it always
  // holds the size seen on the previous run.
  var previousSize by remember { mutableIntStateOf(items.size) }
  // Once the content is taller than the viewport, the add button is pinned outside the scroll area
  // instead of scrolling with the tabs.
  val addFixed = addable && scrollState.maxValue > 0
  val showStartShadow = scrollState.value > 0
  // The end shadow appears only while more content remains below the current scroll offset.
  val showEndShadow = scrollState.maxValue > 0 && scrollState.value < scrollState.maxValue
  val requestChange = rememberTabChangeRequester(
      currentIndex = selectedIndex,
      items = items,
      disabledIndices = disabledIndices,
      beforeChange = beforeChange,
      onSelectedChange = onSelectedChange,
  )

  // Runs again whenever the selection, the list or the flag changes, and brings the selected tab
  // fully into view with an 8 px margin.
  LaunchedEffect(selectedIndex, items, autoScrollToSelected) {
    if (!autoScrollToSelected) return@LaunchedEffect
    if (selectedIndex !in items.indices) return@LaunchedEffect
    // Waits up to three frames for the selected tab to report a position; once it is found, the
    // remaining iterations skip the frame wait.
    repeat(3) { if (positions[selectedIndex] != null) return@repeat; withFrameNanos {} }
    val selected = positions[selectedIndex] ?: return@LaunchedEffect
    val view = scrollState.value.toFloat()
    val viewport = scrollState.viewportSize.toFloat()
    // A zero viewport means the scroll container has not been measured yet, so no target can be
    // computed.
    if (viewport <= 0f) return@LaunchedEffect
    val padding = 8f
    // Example: with view=100, viewport=200 and a tab at top 80, height 40, 80 < 108 gives a target
    // of 72. With the tab at top 280 instead, 320 > 292 gives 320-200+8=128. A tab already inside
    // the margins returns without scrolling.
    val target =
        when {
          selected.top < view + padding ->
              (selected.top - padding).coerceAtLeast(0f)
          selected.top + selected.height > view + viewport - padding ->
              (selected.top + selected.height - viewport + padding).coerceAtLeast(0f)
          else -> return@LaunchedEffect
        }
    // The float target is clamped to the scroll range, because the margin arithmetic can go past
    // `maxValue`.
    scrollState.animateScrollTo(target.toInt().coerceIn(0, scrollState.maxValue))
  }

  // Keyed on the list size, so it reacts to tabs being added or removed but not to relabelling.
  LaunchedEffect(items.size, autoScrollToEndOnAdd) {
    val added = items.size > previousSize
    // The size is recorded before the early return, so a removal or a disabled flag still resets
    // the baseline for the next comparison.
    previousSize = items.size
    if (!autoScrollToEndOnAdd || !added) return@LaunchedEffect
    // Waits two frames so the new tab is laid out and `maxValue` has grown before scrolling to it.
    repeat(2) { withFrameNanos {} }
    scrollState.animateScrollTo(scrollState.maxValue)
  }

  // This is null until the selected tab has been measured, or when `selectedIndex` is outside the
  // list.
  val selected = positions[selectedIndex]
  // The tab's content offset minus the scroll offset gives its position in the viewport, because
  // the indicator is drawn outside the scrolling column; scrolling therefore also animates the
  // indicator. Example: a tab at 120 with scroll 50 targets 70.
  val animatedSelectedTop by
      animateFloatAsState(
          targetValue = (selected?.top ?: 0f) - scrollState.value.toFloat(),
          animationSpec = tween(200, easing = NaiveTabsEasing),
          label = "verticalTabSelectedTop",
      )
  val animatedSelectedHeight by
      animateFloatAsState(
          targetValue = selected?.height ?: 0f,
          animationSpec = tween(200, easing = NaiveTabsEasing),
          label = "verticalTabSelectedHeight",
      )

  // The prefix goes at the top, then the weighted scroll area, then the pinned add button when the
  // tabs overflow, then the suffix.
  Column(
      modifier = modifier.width(verticalNavWidth),
      verticalArrangement = Arrangement.Top,
  ) {
    if (prefix != null) {
      TabsNavAffix(
          modifier = Modifier.fillMaxWidth(),
          edge = verticalAffixEdge,
          contentPadding =
              Modifier.padding(
                  horizontal = verticalHorizontalPaddingDp,
                  vertical = verticalVerticalPaddingDp,
              ),
          content = { prefix() },
      )
    }
    // `weight(1f)` gives the scroll area all the height left over after the affixes.
    // `clipToBounds` keeps the indicator and the shadows inside it.
    Box(
        modifier = Modifier.fillMaxWidth().weight(1f).clipToBounds(),
        contentAlignment = Alignment.TopStart,
    ) {
      if (type == NativeTabsType.Line || type == NativeTabsType.Card) {
        // A 1 dp divider along the strip's inner edge, drawn under the scrolling column.
        Box(
            modifier =
                Modifier.align(verticalEdgeAlignment)
                    .width(1.dp)
                    .fillMaxHeight()
                    .background(palette.border),
        )
      }
      Column(
          modifier = Modifier.fillMaxWidth().verticalScroll(scrollState),
          verticalArrangement = Arrangement.spacedBy(if (type == NativeTabsType.Card) 4.dp else 8.dp),
      ) {
        // Spacer of height `tabsPadding` before the first tab; a matching spacer follows the last
        // item.
        if (tabsPadding > 0.dp) {
          TabsNavAffix(
              modifier = Modifier.fillMaxWidth().height(tabsPadding),
              edge = verticalAffixEdge,
              content = {},
          )
        }
        items.forEachIndexed { index, _ ->
          val interactionSource = remember { MutableInteractionSource() }
          val isHover by interactionSource.collectIsHoveredAsState()
          val isDisabled = index in disabledIndices
          val isHoverAllowed = isHover && !isDisabled
          val active = selectedIndex == index
          // A tab shows a close button only when closing is enabled, a handler exists, the tab is
          // not disabled, and either no allow-list is given or the list contains its index.
          val itemCanClose = closable && onClose != null && !isDisabled && (closableIndices == null || index in closableIndices)
          val bg =
              when (type) {
                NativeTabsType.Bar -> Color.Transparent
                NativeTabsType.Line -> Color.Transparent
                NativeTabsType.Card -> if (active) palette.card else palette.cardAlt
                NativeTabsType.Segment -> when {
                  active -> tabsTokens.segmentPillBackground
                  isHoverAllowed -> tabsTokens.segmentHoverBackground
                  else -> Color.Transparent
                }
              }
          // Priority is disabled first, then active or hovered, then the normal text colour, so a
          // disabled tab never takes the primary colour.
          val textColor =
              when {
                isDisabled -> palette.textDisabled
                active || isHoverAllowed -> palette.primary
                else -> palette.text
              }
          val shape = if (type == NativeTabsType.Card) verticalCardShape else trackShape

          // Position is recorded before clipping and reads `positionInParent`. The code treats
          // that y as an offset into the scrolled content, independent of `scrollState.value`.
          val trackModifier =
              Modifier.fillMaxWidth()
                  .height(verticalTabHeight)
                  .then(tabModifier)
                  .onGloballyPositioned { coordinates ->
                    // Remember where the tab sits inside the scrolled content for the indicator and auto-scroll
                    positions[index] =
                        NativeTabVerticalTrack(
                            top = coordinates.positionInParent().y,
                            height = coordinates.size.height.toFloat(),
                        )
                  }
                  .clip(shape)
                  .background(bg, shape)
                  .then(
                      if (type == NativeTabsType.Card) {
                        // Card tabs get a 1 dp border in the palette border colour, following the
                        // card shape.
                        Modifier.border(1.dp, verticalCardLine, verticalCardShape)
                      } else {
                        Modifier
                      }
                  )
                  .clickable(
                      interactionSource = interactionSource,
                      indication = null,
                      enabled = !isDisabled && trigger == NativeTabsTrigger.Click,
                      onClick = { requestChange(index) },
                  )
                  .onPointerEvent(PointerEventType.Enter) {
                    // Hover-triggered tabs switch when the pointer enters
                    if (!isDisabled && trigger != NativeTabsTrigger.Click) {
                      requestChange(index)
                    }
                  }
                  .pointerHoverIcon(nativeClickablePointerIcon(interactive = !isDisabled))
          Box(modifier = trackModifier, contentAlignment = Alignment.Center) {
            // On the active card, a 1 dp stripe in the card colour is painted over the border on
            // the side given by `verticalCoverAlignment`, hiding the border on that edge.
            if (type == NativeTabsType.Card && active) {
              Box(
                  modifier =
                      Modifier.align(verticalCoverAlignment)
                          .width(1.dp)
                          .fillMaxHeight()
                          .background(palette.card),
              )
            }
            // With a close button, the row fills the width and pushes the button to the end with 8
            // dp end padding; otherwise the label is centred.
            Row(
                modifier =
                    (if (itemCanClose) Modifier.fillMaxWidth() else Modifier)
                        .padding(
                            start = verticalHorizontalPaddingDp,
                            end = if (itemCanClose) 8.dp else verticalHorizontalPaddingDp,
                        ),
                horizontalArrangement = if (itemCanClose) Arrangement.SpaceBetween else Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
              NativeTabLabel(
                  index = index,
                  label = items[index],
                  active = active,
                  disabled = isDisabled,
                  color = textColor,
                  fontSize = metrics.fontSize,
                  fontWeight = if (active) FontWeight.Medium else FontWeight.Normal,
                  tabContent = tabContent,
              )
              if (itemCanClose) {
                TabCloseButton(
                    onClick = { onClose?.invoke(index) },
                    modifier = Modifier.padding(start = 6.dp),
                )
              }
            }
          }
        }
        // The inline add button appears only while nothing overflows. Its 4 dp spacer is skipped
        // when there are no tabs, so the button then sits right after the top padding.
        if (addable && !addFixed) {
          if (items.isNotEmpty()) {
            TabsNavAffix(
                modifier = Modifier.fillMaxWidth().height(4.dp),
                edge = verticalAffixEdge,
                content = {},
            )
          }
          TabAddButton(
              onAdd = onAdd,
              size = size,
              modifier = addTabModifier,
              fullWidth = true,
              square = true,
              enabled = !addableDisabled,
              height = verticalTabHeight,
              shape = verticalCardShape,
          )
        }
        if (tabsPadding > 0.dp) {
          TabsNavAffix(
              modifier = Modifier.fillMaxWidth().height(tabsPadding),
              edge = verticalAffixEdge,
              content = {},
          )
        }
      }
      // The indicator is drawn only for Line and Bar, and only after the selected tab has a
      // measured, non-zero animated height.
      if ((type == NativeTabsType.Line || type == NativeTabsType.Bar) && selected != null && animatedSelectedHeight > 0f) {
        // barWidth limits the indicator length only when it fits into the selected tab
        val indicatorHeight =
            with(density) {
              val limitedHeight = barWidth?.toPx()?.takeIf { it <= animatedSelectedHeight }
              (limitedHeight ?: animatedSelectedHeight).toDp()
            }
        val indicatorTop =
            with(density) {
              val limitedHeight = barWidth?.toPx()?.takeIf { it <= animatedSelectedHeight }
              val centerOffset =
                  if (limitedHeight != null) (animatedSelectedHeight - limitedHeight) / 2f else 0f
              (animatedSelectedTop + centerOffset).toDp()
            }
        // The horizontal side follows the edge alignment, but the box is anchored at the top so
        // the y offset is measured from the top of the scroll area.
        Box(
            modifier =
                Modifier.align(if (verticalIndicatorEdge == Alignment.CenterEnd) Alignment.TopEnd else Alignment.TopStart)
                    .offset(y = indicatorTop)
                    .width(2.dp)
                    .height(indicatorHeight)
                    .background(tabsTokens.lineSelectedIndicator),
        )
      }
      // A 12% black gradient that fades downward, shown once the content has scrolled away from
      // the top.
      if (showStartShadow) {
        Box(
            modifier =
                Modifier.align(Alignment.TopCenter)
                    .fillMaxWidth()
                    .height(NaiveTabsScrollShadowSize)
                    .background(
                        brush =
                            Brush.verticalGradient(
                                listOf(
                                    Color.Black.copy(alpha = 0.12f),
                                    Color.Transparent,
                                ),
                            ),
                    ),
        )
      }
      // The mirror gradient at the bottom, fading upward, shown while more tabs lie below.
      if (showEndShadow) {
        Box(
            modifier =
                Modifier.align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .height(NaiveTabsScrollShadowSize)
                    .background(
                        brush =
                            Brush.verticalGradient(
                                listOf(
                                    Color.Transparent,
                                    Color.Black.copy(alpha = 0.12f),
                                ),
                            ),
                    ),
        )
      }
    }
    // Pinned add button below the scroll area, with a 4 dp spacer, used only while the content
    // overflows.
    if (addFixed) {
      TabsNavAffix(
          modifier = Modifier.fillMaxWidth().height(4.dp),
          edge = verticalAffixEdge,
          content = {},
      )
      TabAddButton(
          onAdd = onAdd,
          size = size,
          modifier = addTabModifier,
          fullWidth = true,
          square = true,
          enabled = !addableDisabled,
          height = verticalTabHeight,
          shape = verticalCardShape,
      )
    }
    // The suffix uses the same edge and padding as the prefix and always sits at the very bottom,
    // after any pinned add button.
    if (suffix != null) {
      TabsNavAffix(
          modifier = Modifier.fillMaxWidth(),
          edge = verticalAffixEdge,
          contentPadding =
              Modifier.padding(
                  horizontal = verticalHorizontalPaddingDp,
                  vertical = verticalVerticalPaddingDp,
              ),
          content = { suffix() },
      )
    }
  }
}
