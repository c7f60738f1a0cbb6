/*
 * Shows a back-to-top button once a ScrollState or LazyListState has scrolled past a threshold,
 * and animates the content back to the top when clicked. Each public overload turns its scroll
 * source into an autoShow boolean through derivedStateOf and reports flips through
 * NativeBackTopAutoShowEffect. A non-null `show` overrides autoShow, and the click is wrapped so
 * that the scroll runs in a coroutine. NativeBackTopCore receives the resolved state, pins the
 * button to the container's bottom-right with a custom MeasurePolicy, fades and scales it in and
 * out, and draws the themed button with animated hover and press colors over a blurred Skia
 * shadow. The shadow needs room outside the button, so a fixed inset pads the button and is added
 * back when it is positioned.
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
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.skiaCanvas
import androidx.compose.ui.input.pointer.PointerIcon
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
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import org.jetbrains.skia.FilterBlurMode
import org.jetbrains.skia.MaskFilter
import org.jetbrains.skia.Paint
import org.jetbrains.skia.PaintMode
import org.jetbrains.skia.RRect
import xyz.valmevex.compose.nativeui.theme.NativeBackTopTokens
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * NativeBackTop 是回到顶部按钮。它的职责只是在内容容器滚动后显示一个固定在右下角的按钮，
 * 点击后平滑滚到顶部。
 *
 * - 不向全局 CompositionLocal 暴露滚动控制器；滚动目标由组件参数直接传入。
 *
 * 默认行为：
 * - `ScrollState.value` 到达 `visibilityHeight` 后自动显示。
 * - 点击后执行 `onClick`，随后用原生动画滚到顶部。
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
    // Converted once per threshold or density change. For example, 180.dp at density 2 gives
    // 360px. Clamping to 0 means a negative threshold behaves like 0, so the button shows at any
    // scroll value.
    val visibilityHeightPx = remember(visibilityHeight, density) {
        with(density) { visibilityHeight.roundToPx() }.coerceAtLeast(0)
    }
    // derivedStateOf makes readers recompose only when the boolean flips, not on every scrolled
    // pixel. The keys rebuild the derivation when the scroll state or the threshold changes.
    val autoShow by remember(scrollState, visibilityHeightPx) {
        derivedStateOf { scrollState.value >= visibilityHeightPx }
    }
    val coroutineScope = rememberCoroutineScope()

    // Runs even when `show` is supplied, so a caller controlling visibility still hears about
    // threshold crossings.
    NativeBackTopAutoShowEffect(
        autoShow = autoShow,
        onUpdateShow = onUpdateShow,
    )

    // A caller-supplied value wins. autoShow is still computed and reported, which lets the caller
    // decide from the callback.
    val effectiveShow = show ?: autoShow
    // Rebuilt when onClick changes so the latest callback is invoked. The caller's onClick runs
    // synchronously before the scroll animation is launched.
    val handleClick = remember(scrollState, coroutineScope, onClick) {
        {
            onClick?.invoke()
            // The scope belongs to this composition, so leaving composition cancels a scroll that
            // is still animating.
            coroutineScope.launch {
                scrollState.animateScrollTo(value = 0, animationSpec = NativeBackTopScrollSpec)
            }
            // Makes the lambda return Unit instead of the Job returned by launch, so it fits the
            // () -> Unit onClick parameter.
            Unit
        }
    }

    NativeBackTopCore(
        modifier = modifier,
        right = right,
        bottom = bottom,
        show = effectiveShow,
        onClick = handleClick,
        position = position,
        accessibilityLabel = accessibilityLabel,
        content = content,
    )
}

/**
 * NativeBackTop 的惰性列表版本。
 *
 * `visibilityHeight` 在该 API 中表示一个粗略的首项后滚动阈值：只要越过第一项，
 * 或第一项已经滚过指定距离，就认为内容已离开顶部。它保留同一份公共参数语义，
 * 但不承诺与普通 `ScrollState` 像素量完全等价，因为 `LazyList` 的首项偏移由
 * 列表虚拟化模型决定。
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
    val autoShow by remember(lazyListState, visibilityHeightPx) {
        derivedStateOf {
            // Any first item past index 0 counts as away from the top, and otherwise the offset
            // inside item 0 is compared. With a 360px threshold, index 0 at offset 200 stays
            // hidden, while index 1 at offset 0 shows.
            lazyListState.firstVisibleItemIndex > 0 ||
                lazyListState.firstVisibleItemScrollOffset >= visibilityHeightPx
        }
    }
    val coroutineScope = rememberCoroutineScope()

    NativeBackTopAutoShowEffect(
        autoShow = autoShow,
        onUpdateShow = onUpdateShow,
    )

    val effectiveShow = show ?: autoShow
    val handleClick = remember(lazyListState, coroutineScope, onClick) {
        {
            onClick?.invoke()
            coroutineScope.launch {
                // Uses the list's own default scroll animation rather than
                // NativeBackTopScrollSpec.
                lazyListState.animateScrollToItem(index = 0)
            }
            Unit
        }
    }

    NativeBackTopCore(
        modifier = modifier,
        right = right,
        bottom = bottom,
        show = effectiveShow,
        onClick = handleClick,
        position = position,
        accessibilityLabel = accessibilityLabel,
        content = content,
    )
}

/**
 * 把自动显示状态的变化回写给调用方；首次进入时只记录初始值，不触发 `onUpdateShow`。
 */
@Composable
private fun NativeBackTopAutoShowEffect(
    autoShow: Boolean,
    onUpdateShow: ((Boolean) -> Unit)?,
) {
    // Together with lastAutoShow, this keeps the first value silent. The callback fires only on
    // later changes, so a caller must read the initial visibility some other way.
    var initialized by remember { mutableStateOf(false) }
    var lastAutoShow by remember { mutableStateOf(autoShow) }

    // Keyed on autoShow, so the block reruns exactly when the boolean changes. The first run only
    // records the value, and each later run forwards the new value.
    LaunchedEffect(autoShow) {
        if (!initialized) {
            initialized = true
            lastAutoShow = autoShow
        } else if (lastAutoShow != autoShow) {
            lastAutoShow = autoShow
            onUpdateShow?.invoke(autoShow)
        }
    }
}

/**
 * 两个 `NativeBackTop` 重载的共用核心。它只负责把已经解析好的显示状态和回调收敛到
 * 定位容器 + 可见性动画 + 按钮视觉，不关心滚动源是 `ScrollState` 还是
 * `LazyListState`。
 */
@Composable
private fun NativeBackTopCore(
    modifier: Modifier,
    right: Dp,
    bottom: Dp,
    show: Boolean,
    onClick: () -> Unit,
    position: NativeBackTopPosition,
    accessibilityLabel: String,
    content: @Composable BoxScope.() -> Unit,
) {
    val tokens = NativeThemeDefaults.semantic.backTop
    // The shadow inset is passed along so positioning can compensate for the padding reserved
    // around the button.
    val placement = NativeBackTopPlacement(
        right = right,
        bottom = bottom,
        visualInset = tokens.shadowInset(),
    )

    NativeBackTopPositionBox(
        modifier = modifier,
        position = position,
        placement = placement,
    ) {
        // Enter and exit both take 200ms and scale to or from 0.9. Enter eases out and exit eases
        // in.
        AnimatedVisibility(
            visible = show,
            enter = fadeIn(
                animationSpec = tween(
                    durationMillis = NativeBackTopTransitionMillis,
                    easing = NativeBackTopEaseOut,
                ),
            ) + scaleIn(
                initialScale = 0.9f,
                animationSpec = tween(
                    durationMillis = NativeBackTopTransitionMillis,
                    easing = NativeBackTopEaseOut,
                ),
            ),
            exit = fadeOut(
                animationSpec = tween(
                    durationMillis = NativeBackTopTransitionMillis,
                    easing = NativeBackTopEaseIn,
                ),
            ) + scaleOut(
                targetScale = 0.9f,
                animationSpec = tween(
                    durationMillis = NativeBackTopTransitionMillis,
                    easing = NativeBackTopEaseIn,
                ),
            ),
        ) {
            NativeBackTopButton(
                tokens = tokens,
                onClick = onClick,
                accessibilityLabel = accessibilityLabel,
                content = content,
            )
        }
    }
}

@Composable
private fun NativeBackTopPositionBox(
    modifier: Modifier,
    position: NativeBackTopPosition,
    placement: NativeBackTopPlacement,
    content: @Composable () -> Unit,
) {
    // Remembered on position and placement, so the lambda is rebuilt when either changes.
    val policy = remember(position, placement) {
        MeasurePolicy { measurables, constraints ->
            val looseConstraints = constraints.copy(minWidth = 0, minHeight = 0)
            // Only the first child is measured. With no child, the box takes up 0×0.
            val placeable = measurables.firstOrNull()?.measure(looseConstraints)
                ?: return@MeasurePolicy layout(0, 0) {}

            // Relative placement, or a container with no bounded edge, puts the child at the
            // origin at its own size, because right and bottom have no edge to measure from.
            if (position == NativeBackTopPosition.Relative || !constraints.hasBoundedWidth || !constraints.hasBoundedHeight) {
                layout(placeable.width, placeable.height) {
                    placeable.place(0, 0)
                }
            } else {
                val visualInsetPx = placement.visualInset.roundToPx()
                val containerWidth = constraints.maxWidth
                val containerHeight = constraints.maxHeight
                // Adding the inset back makes right and bottom measure to the visible button
                // rather than to the shadow padding. For example, with container width 800, button
                // 40, inset 10 (placeable 60) and right 40, x = 800-60-40+10 = 710, so the
                // button's right edge sits at 760, 40px from the edge.
                val x = containerWidth - placeable.width - placement.right.roundToPx() + visualInsetPx
                val y = containerHeight - placeable.height - placement.bottom.roundToPx() + visualInsetPx
                // Takes the full container size. Clamping x and y at 0 keeps the button's top-left
                // corner on screen in a container too small for the offsets.
                layout(containerWidth, containerHeight) {
                    placeable.place(IntOffset(max(x, 0), max(y, 0)))
                }
            }
        }
    }

    Layout(
        content = content,
        modifier = modifier,
        measurePolicy = policy,
    )
}

@Composable
private fun NativeBackTopButton(
    tokens: NativeBackTopTokens,
    onClick: () -> Unit,
    accessibilityLabel: String,
    content: @Composable BoxScope.() -> Unit,
) {
    // Shared by hoverable and clickable so hover and press feed the same state. Press takes
    // precedence over hover below.
    val interactionSource = remember { MutableInteractionSource() }
    val isHovered by interactionSource.collectIsHoveredAsState()
    val isPressed by interactionSource.collectIsPressedAsState()
    val iconColor = when {
        isPressed -> tokens.iconColorPressed
        isHovered -> tokens.iconColorHover
        else -> tokens.iconColor
    }
    // Pressed reuses the hover blur, so pressing changes only the colors.
    val shadowBlur = if (isPressed || isHovered) tokens.shadowBlurHover else tokens.shadowBlur
    val shadowColor = when {
        isPressed -> tokens.shadowColorPressed
        isHovered -> tokens.shadowColorHover
        else -> tokens.shadowColor
    }
    // Color and blur changes animate over 300ms with ease-in-out.
    val animatedIconColor by animateColorAsState(
        targetValue = iconColor,
        animationSpec = NativeBackTopHoverColorSpec,
        label = "native-back-top-icon-color",
    )
    val animatedShadowColor by animateColorAsState(
        targetValue = shadowColor,
        animationSpec = NativeBackTopHoverColorSpec,
        label = "native-back-top-shadow-color",
    )
    val animatedShadowBlur by animateDpAsState(
        targetValue = shadowBlur,
        animationSpec = NativeBackTopHoverDpSpec,
        label = "native-back-top-shadow-elevation",
    )
    // Equals the hover blur plus the 2.dp shadow offset. This reserves room for the largest
    // shadow, so the button's size does not change on hover.
    val visualInset = tokens.shadowInset()
    val buttonShape = RoundedCornerShape(tokens.borderRadius)

    // The outer box draws the shadow inside its padding, and the inner box is the button itself.
    Box(
        modifier = Modifier
            .nativeBackTopCompactShadow(
                blur = animatedShadowBlur,
                color = animatedShadowColor,
                radius = tokens.borderRadius,
                inset = visualInset,
            )
            .padding(visualInset),
        contentAlignment = Alignment.TopStart,
    ) {
        // widthIn enforces the minimum width, while defaultMinSize supplies minimums only where
        // the incoming constraints set none.
        Box(
            modifier = Modifier
                .widthIn(min = tokens.width)
                .defaultMinSize(minWidth = tokens.width, minHeight = tokens.height)
                .background(color = tokens.color, shape = buttonShape)
                .hoverable(interactionSource = interactionSource)
                .pointerHoverIcon(PointerIcon.Hand)
                .semantics { contentDescription = accessibilityLabel }
                .clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    onClick = onClick,
                ),
            contentAlignment = Alignment.Center,
        ) {
            // Caller content sees the text color as LocalContentColor. The hover and press color
            // goes through the private local, which only the default icon reads.
            CompositionLocalProvider(
                LocalContentColor provides tokens.textColor,
                LocalNativeBackTopIconColor provides animatedIconColor,
            ) {
                ProvideTextStyle(
                    value = LocalTextStyle.current.merge(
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

@Composable
internal fun NativeBackTopDefaultIcon() {
    val tokens = NativeThemeDefaults.semantic.backTop
    // Falls back to the ambient content color when drawn outside the button, where the private
    // local is null.
    val color = LocalNativeBackTopIconColor.current ?: LocalContentColor.current

    Canvas(modifier = Modifier.size(tokens.iconSize)) {
        // The arrow is designed on a 24-unit square, scaled uniformly and centered. For example, a
        // 32×24 canvas gives scale 1, left 4 and top 0.
        val base = 24f
        val scale = min(size.width / base, size.height / base)
        val left = (size.width - base * scale) / 2f
        val top = (size.height - base * scale) / 2f

        fun point(x: Float, y: Float): Offset = Offset(left + x * scale, top + y * scale)

        val stroke = 2.1f * scale
        // Draws a vertical shaft, two arrowhead strokes meeting at (12, 5.5), and a bar along y =
        // 19.
        drawLine(color, point(12f, 17f), point(12f, 5.5f), stroke, StrokeCap.Round)
        drawLine(color, point(7f, 10.5f), point(12f, 5.5f), stroke, StrokeCap.Round)
        drawLine(color, point(17f, 10.5f), point(12f, 5.5f), stroke, StrokeCap.Round)
        drawLine(color, point(5f, 19f), point(19f, 19f), stroke, StrokeCap.Round)
    }
}

private fun Modifier.nativeBackTopCompactShadow(
    blur: Dp,
    color: Color,
    radius: Dp,
    inset: Dp,
): Modifier = drawBehind {
    // Nothing is drawn for zero blur, a fully transparent color, or an empty node.
    if (blur <= 0.dp || color.alpha <= 0f || size.width <= 0f || size.height <= 0f) {
        return@drawBehind
    }

    val insetPx = inset.toPx()
    // The node size includes the padding inset on both sides. Subtracting it twice recovers the
    // visible button rectangle.
    val buttonWidth = size.width - insetPx * 2f
    val buttonHeight = size.height - insetPx * 2f
    if (buttonWidth <= 0f || buttonHeight <= 0f) return@drawBehind

    val blurPx = blur.toPx()
    // 投影只由 blur 半径、颜色和很轻的向下偏移控制，不做外扩。
    val offsetYPx = NativeBackTopShadowOffsetY.toPx()
    // Capped at half the shorter side so opposite corners cannot overlap.
    val buttonRadius = radius.toPx().coerceAtMost(min(buttonWidth, buttonHeight) / 2f)
    val roundRect = RRect.makeXYWH(
        l = insetPx,
        t = insetPx,
        w = buttonWidth,
        h = buttonHeight,
        radius = buttonRadius,
    )
    // The contact shadow drops only 35% of the offset, so 2.dp becomes 0.7dp.
    val contactRoundRect = RRect.makeXYWH(
        l = insetPx,
        t = insetPx + offsetYPx * 0.35f,
        w = buttonWidth,
        h = buttonHeight,
        radius = buttonRadius,
    )

    // Two layers share one Paint, which `use` closes after drawing: a tight contact shadow, then a
    // wider main shadow.
    drawIntoCanvas { canvas ->
        Paint().use { paint ->
            paint.mode = PaintMode.FILL
            paint.isAntiAlias = true

            // 贴近按钮的窄投影。
            paint.color = color
                .copy(alpha = color.alpha * 0.72f)
                .toNativeBackTopSkiaColor()
            // Blurs with 32% of the radius but at least 0.5px, keeping this layer narrow.
            paint.maskFilter = MaskFilter.makeBlur(
                FilterBlurMode.NORMAL,
                MaskFilter.convertRadiusToSigma(max(blurPx * 0.32f, 0.5f)),
            )
            canvas.skiaCanvas.drawRRect(contactRoundRect, paint)

            // 主投影：单层 blur，整体向下偏移。
            paint.color = color
                .copy(alpha = color.alpha * 0.62f)
                .toNativeBackTopSkiaColor()
            paint.maskFilter = MaskFilter.makeBlur(
                FilterBlurMode.NORMAL,
                MaskFilter.convertRadiusToSigma(max(blurPx, 0.5f)),
            )
            // save and restore limit the translation to the main shadow.
            canvas.skiaCanvas.save()
            canvas.skiaCanvas.translate(dx = 0f, dy = offsetYPx)
            canvas.skiaCanvas.drawRRect(roundRect, paint)
            canvas.skiaCanvas.restore()

            paint.maskFilter = null
        }
    }
}

/**
 * Packs Compose's float channels into Skia's ARGB int.
 */
private fun Color.toNativeBackTopSkiaColor(): Int = org.jetbrains.skia.Color.makeARGB(
    channelToByte(alpha),
    channelToByte(red),
    channelToByte(green),
    channelToByte(blue),
)

/**
 * Clamps to 0..1, then scales and rounds. For example, 0.5 becomes 127.5, which rounds to 128.
 */
private fun channelToByte(value: Float): Int = (value.coerceIn(0f, 1f) * 255f).roundToInt().coerceIn(0, 255)

/**
 * Used both for button padding and for placement compensation, so the two always agree.
 */
private fun NativeBackTopTokens.shadowInset(): Dp = shadowBlurHover + NativeBackTopShadowOffsetY

/**
 * Default distances of the visible button from the container's right and bottom edges.
 */
private val NativeBackTopDefaultRight: Dp = 40.dp
private val NativeBackTopDefaultBottom: Dp = 40.dp
private val NativeBackTopDefaultVisibilityHeight: Dp = 180.dp

/**
 * Duration of the show and hide transition, while 300 applies to hover and press changes and 420
 * to the scroll back to the top.
 */
private const val NativeBackTopTransitionMillis = 200
private const val NativeBackTopHoverTransitionMillis = 300
private const val NativeBackTopScrollMillis = 420
private val NativeBackTopShadowOffsetY: Dp = 2.dp
private val NativeBackTopEaseOut = CubicBezierEasing(0f, 0f, 0.2f, 1f)
private val NativeBackTopEaseIn = CubicBezierEasing(0.4f, 0f, 1f, 1f)
private val NativeBackTopEaseInOut = CubicBezierEasing(0.4f, 0f, 0.2f, 1f)

/**
 * The null default lets the default icon detect that it is not inside the button.
 */
private val LocalNativeBackTopIconColor: ProvidableCompositionLocal<Color?> = staticCompositionLocalOf { null }

private val NativeBackTopHoverColorSpec = tween<Color>(
    durationMillis = NativeBackTopHoverTransitionMillis,
    easing = NativeBackTopEaseInOut,
)

private val NativeBackTopHoverDpSpec = tween<Dp>(
    durationMillis = NativeBackTopHoverTransitionMillis,
    easing = NativeBackTopEaseInOut,
)

/**
 * Used by the ScrollState overload's animateScrollTo.
 */
internal val NativeBackTopScrollSpec: AnimationSpec<Float> = tween(
    durationMillis = NativeBackTopScrollMillis,
    easing = NativeBackTopEaseInOut,
)
