/*
 * Shows a floating back-to-top button driven by a scroll state the caller owns, either a
 * ScrollState or a LazyListState, and shows or hides it by scroll distance unless `show` is
 * passed. Each public overload converts visibilityHeight to pixels and derives autoShow from it.
 * It reports changes of autoShow through NativeBackTopAutoShowEffect, then hands a visibility flag
 * and a scroll-to-top click handler to NativeBackTopCore. The core places the button with
 * NativeBackTopPositionBox and animates it in and out with AnimatedVisibility. NativeBackTopButton
 * animates hover and press feedback and passes the icon colour to NativeBackTopDefaultIcon through
 * a composition local.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import xyz.valmevex.compose.nativeui.theme.NativeBackTopTokens
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * These are gaps from the container's right and bottom edges to the visible button body, not to
 * its shadow, because the placement adds the shadow inset back.
 */
private val NativeBackTopDefaultRight = 40.dp
private val NativeBackTopDefaultBottom = 40.dp
/**
 * This is the scroll distance that auto mode needs before the button appears.
 */
private val NativeBackTopDefaultVisibilityHeight = 180.dp

/**
 * 回到顶部按钮，用于页面或列表容器可滚动容器，底部右侧定位。
 *
 * NativeBackTop 不重新发明滚动容器，只负责监听外部传入的 ScrollState 或 LazyListState
 * 并区分两条滚动状态管线：
 * - `scrollState: ScrollState`：监听 Modifier.verticalScroll 绑定的普通可滚动容器。
 * - `lazyListState: LazyListState`：监听可滚动 LazyColumn / LazyRow。
 *
 * @param scrollState 页面或普通可滚动内容容器的滚动状态。
 * @param modifier 应用于包裹层的修饰器。
 * @param right 浮动回到顶部按钮距离容器右边的距离。
 * @param bottom 浮动回到顶部按钮距离容器底边的距离。
 * @param visibilityHeight 滚动过这个距离后显示按钮，避免顶部附近产生冗余的回顶入口。
 * @param show 受控显示状态；为 null 时按滚动距离自动显示或隐藏。
 * @param onUpdateShow 自动模式下显示状态发生变化时通知宿主。
 * @param onClick 点击按钮时通知使用方，随后 [scrollState] 平滑回到顶部。
 * @param position 按钮定位方式；Relative 时按内容自身尺寸布局，其余模式在有界容器内靠右下角定位。
 * @param accessibilityLabel 无障碍标签（contentDescription）。
 * @param content 按钮内容，默认使用 NativeUI 回到顶部图标。
 */
@Composable
fun NativeBackTop(
    scrollState: ScrollState,
    modifier: Modifier = Modifier,
    right: Dp = NativeBackTopDefaultRight,
    bottom: Dp = NativeBackTopDefaultBottom,
    visibilityHeight: Dp = NativeBackTopDefaultVisibilityHeight,
    show: Boolean? = null,
    onUpdateShow: ((Boolean) -> Unit)? = null,
    onClick: (() -> Unit)? = null,
    position: NativeBackTopPosition = NativeBackTopPosition.Fixed,
    accessibilityLabel: String = NativeThemeDefaults.locale.backTopLabelText,
    content: @Composable BoxScope.() -> Unit = { NativeBackTopDefaultIcon() },
) {
    val density = LocalDensity.current
    // Keying on density recomputes the pixels when density changes. For example, 180dp at density
    // 2.0 gives 360px. A negative height clamps to 0, so `value >= 0` is already true at the top
    // and the button shows at once.
    val visibilityHeightPx = remember(visibilityHeight, density) {
        with(density) { visibilityHeight.roundToPx() }.coerceAtLeast(0)
    }
    // derivedStateOf makes readers recompose only when the boolean flips, not on every scrolled
    // pixel. The keys rebuild it for a new state object or threshold.
    val autoShow by remember(scrollState, visibilityHeightPx) {
        derivedStateOf { scrollState.value >= visibilityHeightPx }
    }
    val coroutineScope = rememberCoroutineScope()
    // The effect receives autoShow even when `show` is non-null, so onUpdateShow still fires while
    // visibility is controlled.
    NativeBackTopAutoShowEffect(autoShow, onUpdateShow)
    NativeBackTopCore(
        modifier = modifier,
        right = right,
        bottom = bottom,
        visible = show ?: autoShow,
        onClick = {
            onClick?.invoke()
            coroutineScope.launch {
                // The launch belongs to this composable's scope, so leaving composition cancels
                // the scroll. onClick has already run before the scroll starts.
                scrollState.animateScrollTo(0, NativeBackTopScrollSpec)
            }
        },
        position = position,
        accessibilityLabel = accessibilityLabel,
        content = content,
    )
}

/**
 * 回到顶部按钮，用于 LazyColumn 或 LazyRow 等懒列表的滚动容器。
 *
 * 该 overload 直接接收 [LazyListState]，不要求额外包一层 container state。
 *
 * @param lazyListState 页面或列表内容容器的懒列表滚动状态。
 * @param modifier 应用于包裹层的修饰器。
 * @param right 浮动回到顶部按钮距离容器右边的距离。
 * @param bottom 浮动回到顶部按钮距离容器底边的距离。
 * @param visibilityHeight 滚动过这个距离后显示按钮，避免顶部附近产生冗余的回顶入口。
 * 对 [LazyListState] 来说，这是第一个可见项的 scrollOffset 阈值；第一个可见项不是首项时总是显示。
 * @param show 受控显示状态；为 null 时按滚动距离自动显示或隐藏。
 * @param onUpdateShow 自动模式下显示状态发生变化时通知宿主。
 * @param onClick 点击按钮后通知使用方。
 * @param position 按钮定位方式；Relative 时按内容自身尺寸布局，其余模式在有界容器内靠右下角定位。
 * @param accessibilityLabel 无障碍标签（contentDescription）。
 * @param content 按钮内容，默认使用 NativeUI 回到顶部图标。
 */
@Composable
fun NativeBackTop(
    lazyListState: LazyListState,
    modifier: Modifier = Modifier,
    right: Dp = NativeBackTopDefaultRight,
    bottom: Dp = NativeBackTopDefaultBottom,
    visibilityHeight: Dp = NativeBackTopDefaultVisibilityHeight,
    show: Boolean? = null,
    onUpdateShow: ((Boolean) -> Unit)? = null,
    onClick: (() -> Unit)? = null,
    position: NativeBackTopPosition = NativeBackTopPosition.Fixed,
    accessibilityLabel: String = NativeThemeDefaults.locale.backTopLabelText,
    content: @Composable BoxScope.() -> Unit = { NativeBackTopDefaultIcon() },
) {
    val density = LocalDensity.current
    val visibilityHeightPx = remember(visibilityHeight, density) {
        with(density) { visibilityHeight.roundToPx() }.coerceAtLeast(0)
    }
    // The list counts as scrolled past the threshold in two cases: any first visible index above
    // 0, or item 0 scrolled by at least the threshold. With a 360px threshold, item 0 at offset
    // 400 shows the button, and item 1 at offset 0 also shows it.
    val autoShow by remember(lazyListState, visibilityHeightPx) {
        derivedStateOf {
            lazyListState.firstVisibleItemIndex > 0 ||
                lazyListState.firstVisibleItemScrollOffset >= visibilityHeightPx
        }
    }
    val coroutineScope = rememberCoroutineScope()
    NativeBackTopAutoShowEffect(autoShow, onUpdateShow)
    NativeBackTopCore(
        modifier = modifier,
        right = right,
        bottom = bottom,
        visible = show ?: autoShow,
        onClick = {
            onClick?.invoke()
            coroutineScope.launch {
                // This uses animateScrollToItem's own animation. NativeBackTopScrollSpec only
                // applies to the ScrollState overload.
                lazyListState.animateScrollToItem(0)
            }
        },
        position = position,
        accessibilityLabel = accessibilityLabel,
        content = content,
    )
}

/**
 * 在真实滚动状态发生变化时同步受控显示回调。
 *
 * 首次组合只记录初始派生值，不通知宿主。
 */
@Composable
private fun NativeBackTopAutoShowEffect(
    autoShow: Boolean,
    onUpdateShow: ((Boolean) -> Unit)?,
) {
    // Both values are remembered across recompositions. previousAutoShow is seeded from the first
    // autoShow value seen.
    var initialized by remember { mutableStateOf(false) }
    var previousAutoShow by remember { mutableStateOf(autoShow) }
    // The effect restarts only when autoShow changes, and each restart captures the onUpdateShow
    // from that composition. The first run only records the value, so a page that opens already
    // scrolled does not notify the host.
    LaunchedEffect(autoShow) {
        if (!initialized) {
            initialized = true
            previousAutoShow = autoShow
            return@LaunchedEffect
        }
        if (previousAutoShow != autoShow) {
            previousAutoShow = autoShow
            onUpdateShow?.invoke(autoShow)
        }
    }
}

/**
 * 组装回到顶部按钮的定位与显示/隐藏动画，供两个公开 overload 共用。
 */
@Composable
private fun NativeBackTopCore(
    modifier: Modifier,
    right: Dp,
    bottom: Dp,
    visible: Boolean,
    onClick: () -> Unit,
    position: NativeBackTopPosition,
    accessibilityLabel: String,
    content: @Composable BoxScope.() -> Unit,
) {
    // One token read feeds both the placement inset and the button padding, so the offset that
    // positioning adds back equals the padding the button reserves.
    val backTopTokens = NativeThemeDefaults.semantic.backTop
    NativeBackTopPositionBox(
        modifier = modifier,
        position = position,
        placement = NativeBackTopPlacement(
            right = right,
            bottom = bottom,
            visualInset = backTopTokens.shadowInset(),
        ),
    ) {
        // Entering fades and scales up from 0.9 with ease-out over 200ms. Exiting uses ease-in
        // back to 0.9 at the same duration.
        AnimatedVisibility(
            visible = visible,
            enter = fadeIn(animationSpec = tween(NativeBackTopTransitionMillis, easing = NativeBackTopEaseOut)) +
                scaleIn(
                    animationSpec = tween(NativeBackTopTransitionMillis, easing = NativeBackTopEaseOut),
                    initialScale = 0.9f,
                ),
            exit = fadeOut(animationSpec = tween(NativeBackTopTransitionMillis, easing = NativeBackTopEaseIn)) +
                scaleOut(
                    animationSpec = tween(NativeBackTopTransitionMillis, easing = NativeBackTopEaseIn),
                    targetScale = 0.9f,
                ),
        ) {
            NativeBackTopButton(
                tokens = backTopTokens,
                onClick = onClick,
                accessibilityLabel = accessibilityLabel,
                content = content,
            )
        }
    }
}

/**
 * 绘制回到顶部按钮本体、尺寸、hover、pressed 语义和普通点击入口。
 */
@Composable
private fun NativeBackTopButton(
    tokens: NativeBackTopTokens,
    onClick: () -> Unit,
    accessibilityLabel: String,
    content: @Composable BoxScope.() -> Unit,
) {
    // A single interaction source is shared by hoverable and clickable, so hover and press state
    // are collected from one stream.
    val interactionSource = remember { MutableInteractionSource() }
    val hovered by interactionSource.collectIsHoveredAsState()
    val pressed by interactionSource.collectIsPressedAsState()
    // Pressed is checked before hovered, so pressing while the pointer hovers shows the pressed
    // colour.
    val targetIconColor = when {
        pressed -> tokens.iconColorPressed
        hovered -> tokens.iconColorHover
        else -> tokens.iconColor
    }
    // Blur has only two levels. Hover and press both use shadowBlurHover, while colour has three
    // states.
    val targetShadowElevation = if (!pressed && !hovered) {
        tokens.shadowBlur
    } else {
        tokens.shadowBlurHover
    }
    val targetShadowColor = when {
        pressed -> tokens.shadowColorPressed
        hovered -> tokens.shadowColorHover
        else -> tokens.shadowColor
    }
    // Colours and blur approach their targets over 300ms with ease-in-out, so a quick hover in and
    // out reverses mid-animation instead of snapping.
    val iconColor by animateColorAsState(
        targetValue = targetIconColor,
        animationSpec = NativeBackTopHoverColorSpec,
        label = "native-back-top-icon-color",
    )
    val shadowColor by animateColorAsState(
        targetValue = targetShadowColor,
        animationSpec = NativeBackTopHoverColorSpec,
        label = "native-back-top-shadow-color",
    )
    val shadowElevation by animateDpAsState(
        targetValue = targetShadowElevation,
        animationSpec = NativeBackTopHoverDpSpec,
        label = "native-back-top-shadow-elevation",
    )
    // The outer box pads by the inset, which is shadowBlurHover plus 2dp. The body therefore sits
    // that far inside the measured size, and the same value goes to nativeBackTopCompactShadow as
    // its spread.
    val shadowInset = tokens.shadowInset()
    val borderRadius = tokens.borderRadius
    val shape = RoundedCornerShape(borderRadius)
    Box(
        modifier = Modifier
            .nativeBackTopCompactShadow(
                elevation = shadowElevation,
                color = shadowColor,
                borderRadius = borderRadius,
                spread = shadowInset,
            )
            .padding(shadowInset),
        contentAlignment = Alignment.TopStart,
    ) {
        // Both modifiers only set minimums, so wider content grows the button past tokens.width
        // instead of being squeezed.
        Box(
            modifier = Modifier
                .widthIn(min = tokens.width)
                .defaultMinSize(
                    minWidth = tokens.width,
                    minHeight = tokens.height,
                )
                .background(tokens.color, shape)
                .hoverable(interactionSource = interactionSource)
                .pointerHoverIcon(nativeClickablePointerIcon(enabled = true))
                .semantics { contentDescription = accessibilityLabel }
                .clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    onClick = onClick,
                ),
            contentAlignment = Alignment.Center,
        ) {
            // Text content gets tokens.textColor through LocalContentColor. The animated icon
            // colour travels on its own local, so the default icon follows hover and press while
            // text does not.
            CompositionLocalProvider(
                LocalContentColor provides tokens.textColor,
                LocalNativeBackTopIconColor provides iconColor,
            ) {
                val baseTextStyle = LocalTextStyle.current
                // Merging onto the inherited style keeps the fields it does not set, such as font
                // family, and overrides only colour, size and centring.
                ProvideTextStyle(
                    value = baseTextStyle.merge(
                        TextStyle(
                            color = tokens.textColor,
                            fontSize = tokens.fontSize,
                            textAlign = TextAlign.Center,
                        ),
                    ),
                ) {
                    content()
                }
            }
        }
    }
}

// 阴影在按钮外侧占用的内缩距离：悬停阴影模糊半径加纵向偏移。
private fun NativeBackTopTokens.shadowInset(): Dp = shadowBlurHover + NativeBackTopShadowOffsetY

/**
 * Relative 模式或约束无界时按内容自身尺寸布局；否则占满容器，
 * 将按钮放在右下角，并用阴影内缩抵消外侧阴影占位。
 */
@Composable
private fun NativeBackTopPositionBox(
    modifier: Modifier,
    position: NativeBackTopPosition,
    placement: NativeBackTopPlacement,
    content: @Composable () -> Unit,
) {
    // The policy is rebuilt when position or placement changes, so new offsets take effect on the
    // next measure.
    val measurePolicy = remember(position, placement) {
        MeasurePolicy { measurables, constraints ->
            val measuredConstraints = constraints.copy(minWidth = 0, minHeight = 0)
            // Only the first child is measured. With no child the layout is 0x0.
            val placeable = measurables.firstOrNull()?.measure(measuredConstraints)
            if (placeable == null) {
                layout(0, 0) {}
            } else if (position != NativeBackTopPosition.Relative &&
                constraints.hasBoundedWidth && constraints.hasBoundedHeight
            ) {
                val visualInset = placement.visualInset.roundToPx()
                val containerSize = IntSize(constraints.maxWidth, constraints.maxHeight)
                // Take a 400x800px container, a 100x100px button with a 10px inset, and right =
                // bottom = 80px. Then x = 400-100-80+10 = 230 and y = 800-100-80+10 = 630. The
                // body then ends at 320 and 720, exactly 80px from each edge.
                val x = containerSize.width - placeable.width -
                    placement.right.roundToPx() + visualInset
                val y = containerSize.height - placeable.height -
                    placement.bottom.roundToPx() + visualInset
                layout(containerSize.width, containerSize.height) {
                    // Clamping at 0 keeps the button from going past the top or left in a small
                    // container. In that case it can overflow the right or bottom edge instead.
                    placeable.place(
                        IntOffset(
                            x = x.coerceAtLeast(0),
                            y = y.coerceAtLeast(0),
                        ),
                    )
                }
            } else {
                // Relative mode takes the button's size, shadow inset included, and places it at
                // the origin. right and bottom are ignored here.
                layout(placeable.width, placeable.height) {
                    placeable.place(0, 0)
                }
            }
        }
    }

    Layout(
        content = content,
        modifier = modifier,
        measurePolicy = measurePolicy,
    )
}

/**
 * 默认图标：在 24x24 的坐标系中绘制向上箭头和下方横线，按画布尺寸等比缩放并居中。
 */
@Composable
internal fun NativeBackTopDefaultIcon() {
    val backTopTokens = NativeThemeDefaults.semantic.backTop
    // The icon uses the button's animated colour inside NativeBackTopButton and otherwise the
    // ambient content colour.
    val iconColor = LocalNativeBackTopIconColor.current ?: LocalContentColor.current
    Canvas(Modifier.size(backTopTokens.iconSize)) {
        val sourceSize = 24f
        // Scaling by the smaller axis keeps the glyph's proportions on a non-square canvas. A
        // 32x24 canvas gives scale 1 and originX 4, centring the glyph horizontally.
        val scale = minOf(size.width / sourceSize, size.height / sourceSize)
        val originX = (size.width - sourceSize * scale) / 2f
        val originY = (size.height - sourceSize * scale) / 2f
        // Stroke width is 2.1 grid units, scaled with the glyph so it stays proportional at any
        // icon size.
        val strokeWidth = 2.1f * scale

        // This maps a point in the 24-unit grid to canvas pixels.
        fun point(x: Float, y: Float): Offset = Offset(originX + x * scale, originY + y * scale)

        // This is the arrow shaft, from (12, 17) up to the tip at (12, 5.5).
        drawLine(
            color = iconColor,
            start = point(12f, 17f),
            end = point(12f, 5.5f),
            strokeWidth = strokeWidth,
            cap = StrokeCap.Round,
        )
        // The left arm of the arrowhead ends at the tip, and round caps hide the joint with the
        // shaft.
        drawLine(
            color = iconColor,
            start = point(7f, 10.5f),
            end = point(12f, 5.5f),
            strokeWidth = strokeWidth,
            cap = StrokeCap.Round,
        )
        // This is the right arm, mirroring the left about x = 12.
        drawLine(
            color = iconColor,
            start = point(17f, 10.5f),
            end = point(12f, 5.5f),
            strokeWidth = strokeWidth,
            cap = StrokeCap.Round,
        )
        // This is the base bar across y = 19, below the arrow.
        drawLine(
            color = iconColor,
            start = point(5f, 19f),
            end = point(19f, 19f),
            strokeWidth = strokeWidth,
            cap = StrokeCap.Round,
        )
    }
}

/**
 * The show and hide transition lasts 200ms.
 */
private val NativeBackTopTransitionMillis = 200
/**
 * The hover and press colour and blur animation lasts 300ms.
 */
private val NativeBackTopHoverTransitionMillis = 300
/**
 * The ScrollState return to the top lasts 420ms.
 */
private val NativeBackTopScrollMillis = 420
private val NativeBackTopShadowOffsetY = 2.dp
/**
 * Ease-out starts fast for entering, ease-in accelerates for exiting, and ease-in-out is used for
 * hover feedback and scrolling.
 */
private val NativeBackTopEaseOut = CubicBezierEasing(0f, 0f, 0.2f, 1f)
private val NativeBackTopEaseIn = CubicBezierEasing(0.4f, 0f, 1f, 1f)
private val NativeBackTopEaseInOut = CubicBezierEasing(0.4f, 0f, 0.2f, 1f)
// 为 null 时图标回退到 LocalContentColor。
private val LocalNativeBackTopIconColor = staticCompositionLocalOf<Color?> { null }
/**
 * These are separate typed specs because animateColorAsState and animateDpAsState each take a spec
 * for their own value type.
 */
private val NativeBackTopHoverColorSpec = tween<Color>(
    durationMillis = NativeBackTopHoverTransitionMillis,
    easing = NativeBackTopEaseInOut,
)
private val NativeBackTopHoverDpSpec = tween<Dp>(
    durationMillis = NativeBackTopHoverTransitionMillis,
    easing = NativeBackTopEaseInOut,
)
/**
 * This Float spec matches ScrollState.animateScrollTo and is used only by the ScrollState
 * overload.
 */
private val NativeBackTopScrollSpec: AnimationSpec<Float> = tween<Float>(
    durationMillis = NativeBackTopScrollMillis,
    easing = NativeBackTopEaseInOut,
)
