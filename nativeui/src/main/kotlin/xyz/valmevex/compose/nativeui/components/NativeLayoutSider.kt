/*
 * Draws a side panel with a width that can be resized by dragging, a collapsed flag and optional
 * scrolling, border and trigger button. The collapsed flag comes from the caller, from a shared
 * NativeLayoutState or from local state. The width and the collapsed flag set an animated visible
 * width. The outer box takes that width and clips an inner box: in Width mode the inner box
 * shrinks with it, and in Transform mode it keeps its full width and, on the left, slides out of
 * view. Collapse can change through the trigger, through the container-width breakpoint or from
 * outside. Each change fires onAfterEnter or onAfterLeave once the animation time has passed.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import kotlinx.coroutines.delay
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

@Composable
fun NativeLayoutSider(
    modifier: Modifier = Modifier,
    width: Dp = 272.dp,
    minWidth: Dp = 140.dp,
    maxWidth: Dp = 420.dp,
    collapsedWidth: Dp = 48.dp,
    collapsed: Boolean? = null,
    defaultCollapsed: Boolean = false,
    /** 当布局容器宽度小于等于该阈值时自动折叠，宽度大于该阈值时自动展开。 */
    breakpointWidth: Dp? = null,
    resizable: Boolean = false,
    embedded: Boolean = true,
    inverted: Boolean = false,
    bordered: Boolean = false,
    position: NativeLayoutSiderPosition = NativeLayoutSiderPosition.Left,
    layoutPosition: NativeLayoutPosition = NativeLayoutPosition.Static,
    collapseMode: NativeLayoutSiderCollapseMode = NativeLayoutSiderCollapseMode.Transform,
    animationDurationMs: Int? = null,
    animationEasing: Easing = NativeLayoutEasing,
    showCollapsedContent: Boolean = true,
    showTrigger: NativeLayoutSiderTrigger = NativeLayoutSiderTrigger.None,
    triggerContent: (@Composable BoxScope.(Boolean) -> Unit)? = null,
    onUpdateCollapsed: ((Boolean) -> Unit)? = null,
    onAfterEnter: (() -> Unit)? = null,
    onAfterLeave: (() -> Unit)? = null,
    onUpdateWidth: ((Dp) -> Unit)? = null,
    scrollable: Boolean = false,
    scrollbarMode: NativeLayoutScrollbarMode = NativeLayoutScrollbarMode.Native,
    onScroll: ((Int) -> Unit)? = null,
    controller: NativeLayoutScrollController? = null,
    state: NativeLayoutState? = null,
    stateKey: String? = "sider",
    content: @Composable BoxScope.() -> Unit,
) {
    val motion = NativeThemeDefaults.motion
    val density = LocalDensity.current
    val colors = layoutLayerColors(NativeLayoutLayer.Sider, inverted = inverted)
    val scrollState = rememberScrollState()
    // Without resizing, the range is 0..width, so width is used as given. With resizing, a
    // minWidth above maxWidth is lowered: for example, 500 and 420 give the range 420..420.
    val resolvedMinWidth = if (resizable) minWidth.coerceAtMost(maxWidth) else 0.dp
    val resolvedMaxWidth = if (resizable) maxWidth.coerceAtLeast(resolvedMinWidth) else width.coerceAtLeast(0.dp)
    // Keyed on stateKey, so a new key restarts the local width from width clamped into the range.
    val uncontrolledWidthState = remember(stateKey) {
        mutableStateOf(width.coerceIn(resolvedMinWidth, resolvedMaxWidth))
    }
    var uncontrolledWidth by uncontrolledWidthState
    val resizingState = remember { mutableStateOf(false) }
    var resizing by resizingState
    // The drag adds each delta to this value without clamping it. Example: width 400, max 420, a
    // drag of +60 gives anchor 460 and width 420; a drag back of −30 gives anchor 430 and the
    // width stays 420.
    val resizingWidthAnchorState = remember { mutableStateOf(uncontrolledWidth) }
    var resizingWidthAnchor by resizingWidthAnchorState
    // Starts from the stored flag for the key and falls back to defaultCollapsed. A new key or a
    // new default reloads it.
    val uncontrolledCollapsedState = remember(stateKey, defaultCollapsed) {
        mutableStateOf(state?.collapsedOf(stateKey) ?: defaultCollapsed)
    }
    var uncontrolledCollapsed by uncontrolledCollapsedState
    val resolvedAnimationDuration = animationDurationMs ?: motion.durationMid
    // Writes defaultCollapsed into the shared state for a key that has no stored flag, so other
    // readers of the state see the same value.
    LaunchedEffect(state, stateKey, defaultCollapsed) {
        if (state?.collapsedOf(stateKey) == null) {
            state?.setCollapsed(stateKey, defaultCollapsed)
        }
    }
    // Adopts a new width or range, except during a drag, so an incoming width does not override
    // the drag. The anchor is reset as well, so the next drag starts from the new width.
    LaunchedEffect(width, resolvedMinWidth, resolvedMaxWidth) {
        if (!resizing) {
            uncontrolledWidth = width.coerceIn(resolvedMinWidth, resolvedMaxWidth)
            resizingWidthAnchor = uncontrolledWidth
        }
    }
    // When the sider is not resizable, the local width is ignored and width is used directly.
    val effectiveWidth = if (resizable) uncontrolledWidth.coerceIn(resolvedMinWidth, resolvedMaxWidth) else width.coerceAtLeast(0.dp)
    // Order of precedence: the collapsed argument, then the state's flag for the key, then the
    // local state.
    val isCollapsed = collapsed ?: state?.collapsedOf(stateKey) ?: uncontrolledCollapsed
    // Example: a collapsedWidth of 48 with an effective width of 40 gives 40, so collapsing never
    // widens the sider.
    val actualCollapsedWidth = collapsedWidth.coerceAtLeast(0.dp).coerceAtMost(effectiveWidth)
    // 5 响应式折叠：由布局容器宽度驱动 Sider 折叠态。
    val layoutContainerWidthPx = LocalNativeLayoutContainerWidthPx.current
    val breakpointWidthPx = remember(breakpointWidth, density) {
        breakpointWidth?.let { with(density) { it.roundToPx() } }
    }
    val shouldCollapseByBreakpoint = remember(layoutContainerWidthPx, breakpointWidthPx) {
        if (
            layoutContainerWidthPx != null && breakpointWidthPx != null
        ) {
            // A 600px container with a 600px breakpoint collapses, and a 601px container expands.
            // The result is null when either value is missing.
            layoutContainerWidthPx <= breakpointWidthPx
        } else {
            null
        }
    }
    // Also keyed on isCollapsed. If the sider is expanded while the container is still at or below
    // the breakpoint, this effect collapses it again.
    LaunchedEffect(shouldCollapseByBreakpoint, collapsed, isCollapsed) {
        if (collapsed != null) return@LaunchedEffect
        val target = shouldCollapseByBreakpoint ?: return@LaunchedEffect
        if (target != isCollapsed) {
            siderUpdateCollapsed(collapsed, state, stateKey, onUpdateCollapsed, uncontrolledCollapsedState, target)
        }
    }

    // 4 折叠动画：回调必须等过渡播放完后执行，初始化阶段不触发回调。
    var afterTransitionInitialized by remember { mutableStateOf(false) }
    // Each change of isCollapsed cancels a pending delay, so after quick toggles only the last one
    // fires a callback.
    LaunchedEffect(isCollapsed, resolvedAnimationDuration) {
        // The first run only marks the effect as started, because the value at first composition
        // is not a transition.
        if (!afterTransitionInitialized) {
            afterTransitionInitialized = true
            return@LaunchedEffect
        }
        // The wait uses the same duration as the width and alpha tweens below.
        delay(resolvedAnimationDuration.toLong())
        if (isCollapsed) {
            onAfterLeave?.invoke()
        } else {
            onAfterEnter?.invoke()
        }
    }
    // 1 滚动：内容滚动通过本地 scrollState 承载，并绑定到 state 与 controller。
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

    // Both modes animate the outer width between the same two values. They differ only in how the
    // content box follows that width.
    val visibleWidthTarget = when (collapseMode) {
        NativeLayoutSiderCollapseMode.Width -> if (isCollapsed) actualCollapsedWidth else effectiveWidth
        NativeLayoutSiderCollapseMode.Transform -> if (isCollapsed) actualCollapsedWidth else effectiveWidth
    }
    // Snapping during a drag makes the width follow the pointer at once instead of animating each
    // step.
    val visibleWidth = animateDpAsState(
        targetValue = visibleWidthTarget,
        animationSpec = if (resizing) snap() else tween(
            durationMillis = resolvedAnimationDuration,
            easing = animationEasing,
        ),
        label = "nativeLayoutSiderVisibleWidth",
    )
    // The content fades only when it is collapsed and showCollapsedContent is off.
    val contentAlpha = animateFloatAsState(
        targetValue = if (isCollapsed && !showCollapsedContent) 0f else 1f,
        animationSpec = tween(
            durationMillis = resolvedAnimationDuration,
            easing = animationEasing,
        ),
        label = "nativeLayoutSiderContentAlpha",
    )
    // Width mode squeezes the content to the animated width. Transform keeps the full width and
    // lets the clip hide the overflow.
    val contentWidth = when (collapseMode) {
        NativeLayoutSiderCollapseMode.Width -> visibleWidth.value
        NativeLayoutSiderCollapseMode.Transform -> effectiveWidth
    }
    val transformTranslationX = when (collapseMode) {
        NativeLayoutSiderCollapseMode.Width -> 0f
        NativeLayoutSiderCollapseMode.Transform -> {
            if (position == NativeLayoutSiderPosition.Left) {
                // Example: a full width of 272dp and a visible width of 48dp give −224dp, which
                // shifts the content left so that only its right part shows. The value is capped
                // at 0, so the content never moves right. A right-side sider is not shifted, and
                // the clip cuts its end side.
                with(density) { (visibleWidth.value - effectiveWidth).toPx() }
                    .coerceAtMost(0f)
            } else {
                0f
            }
        }
    }

    // The zIndex is 1 only when a trigger is shown, so the sider then draws above siblings that
    // have the default index.
    Box(
        modifier = modifier.layoutPositionModifier(layoutPosition)
            .zIndex(if (showTrigger != NativeLayoutSiderTrigger.None) 1f else 0f)
            .width(visibleWidth.value)
            .fillMaxHeight()
            .background(colors.background),
        contentAlignment = Alignment.TopStart,
    ) {
        // This clip hides whatever part of the content lies beyond the animated width, in both
        // modes.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clipToBounds(),
        ) {
            Box(
                modifier = Modifier
                    .width(contentWidth)
                    .fillMaxHeight()
                    .graphicsLayer {
                        translationX = transformTranslationX
                    }
                    .alpha(contentAlpha.value),
            ) {
                // Only Width mode tells the content that it is collapsed, because in Transform
                // mode the content keeps its full width.
                CompositionLocalProvider(
                    LocalContentColor provides colors.text,
                    LocalNativeLayoutSiderCollapsed provides if (
                        collapseMode == NativeLayoutSiderCollapseMode.Width
                    ) {
                        isCollapsed
                    } else {
                        null
                    },
                ) {
                    siderScrollBody(
                        scrollable = scrollable,
                        scrollbarMode = scrollbarMode,
                        scrollState = scrollState,
                        inverted = inverted,
                        content = content,
                    )
                }
            }
        }
        // The handle is hidden while the sider is collapsed, so a drag never starts from the
        // collapsed width.
        if (resizable && !isCollapsed) {
            // Each drag is anchored at the current effective width. Drag deltas and steps add to
            // that anchor, and reset returns the width to width clamped into the range.
            NativeLayoutSiderResizeHandle(
                modifier = Modifier
                    .align(
                        if (position == NativeLayoutSiderPosition.Left) {
                            Alignment.CenterEnd
                        } else {
                            Alignment.CenterStart
                        },
                    ),
                position = position,
                onResizeStart = {
                    siderResizeStart(effectiveWidth, resizingState, resizingWidthAnchorState)
                },
                onResizeEnd = { resizing = false },
                onResizeDelta = { delta ->
                    siderDragDelta(resizingWidthAnchorState, resolvedMinWidth, resolvedMaxWidth, onUpdateWidth, uncontrolledWidthState, delta)
                },
                onResizeStep = { step ->
                    siderStepDelta(resizingWidthAnchorState, resolvedMinWidth, resolvedMaxWidth, onUpdateWidth, uncontrolledWidthState, step)
                },
                onReset = {
                    siderResizeEnd(width, resolvedMinWidth, resolvedMaxWidth, onUpdateWidth, uncontrolledWidthState, resizingWidthAnchorState)
                },
            )
        }
        if (bordered) {
            Canvas(modifier = Modifier.matchParentSize().zIndex(1f)) {
                drawSiderBorder(position, colors)
            }
        }
        if (showTrigger != NativeLayoutSiderTrigger.None) {
            // Toggling goes through siderToggleCollapsed, so a controlled sider only reports the
            // new value through onUpdateCollapsed.
            NativeLayoutSiderTriggerButton(
                modifier = Modifier
                    .align(
                        if (position == NativeLayoutSiderPosition.Left) {
                            Alignment.CenterEnd
                        } else {
                            Alignment.CenterStart
                        },
                    ),
                collapsed = isCollapsed,
                position = position,
                trigger = showTrigger,
                inverted = inverted,
                triggerContent = triggerContent,
                onClick = {
                    siderToggleCollapsed(isCollapsed, collapsed, state, stateKey, onUpdateCollapsed, uncontrolledCollapsedState)
                },
            )
        }
    }
}

/** NativeLayout 动画默认使用的缓动。 */
private val NativeLayoutEasing = CubicBezierEasing(0.4f, 0f, 0.2f, 1f)
