/*
 * Shows a modal panel inside a Compose Popup and drives its enter and leave animation from the
 * `show` flag. A LaunchedEffect keyed on `show` mounts the content and waits for the panel size
 * before flipping `entered`; leaving reverses this and unmounts after the 250 ms exit. Alpha,
 * scale and mask alpha all animate from `show && entered`. With a mask, a full-window focusable
 * Popup hosts NativeModalOverlay; without one, a non-focusable Popup placed at the base offset
 * plus the drag offset hosts NativeModalPanel. Every close path ends in `onUpdateShow(false)`, and
 * the caller must pass that value back as `show`.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.requiredSize
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import kotlinx.coroutines.delay
import xyz.valmevex.compose.nativeui.core.NativeCardSize

/**
 * Starts fast and decelerates. It is used for panel fade-in and scale-up, and for the mask in both
 * directions.
 */
private val NativeModalEnterEasing = CubicBezierEasing(0f, 0f, 0.2f, 1f)
/**
 * Accelerates into the exit. It is used only for panel alpha and scale while the panel is not
 * visible.
 */
private val NativeModalLeaveEasing = CubicBezierEasing(0.4f, 0f, 1f, 1f)

/**
 * Compose 版模态框。
 *
 * @param show 控制模态框是否可见
 * @param modifier 容器自身的修饰符
 * @param preset 使用的预设样式
 * @param displayDirective 内容的渲染策略
 * @param showMask 当 false 时不渲染遮罩层，在面板浮动模式下以独立 Popup 方式展示内容
 * @param maskClosable 是否支持点击遮罩关闭（[showMask] 为 true 时有效）
 * @param closeOnEsc 是否允许按下 Esc 键关闭
 * @param transformOrigin 展开原点（默认依据最近一次鼠标点击位置）
 * @param width 面板宽度，默认 [Dp.Unspecified]
 * @param position 面板位置
 * @param autoFocus 是否自动聚焦
 * @param trapFocus 是否捕获焦点
 * @param blockScroll 是否锁定滚动
 * @param zIndex 渲染层级
 * @param closable 是否显示关闭按钮
 * @param draggable 面板是否允许拖拽
 * @param dragBounds 拖拽边界限制
 * @param title 标题
 * @param text Dialog 正文
 * @param positiveText Dialog 主按钮文案
 * @param negativeText Dialog 次按钮文案
 * @param dialogType Dialog 类型
 * @param showIcon Dialog 是否展示默认图标
 * @param cardSize 卡片尺寸
 * @param bordered 卡片是否带边框
 * @param segmented 卡片分段参数
 * @param contentScrollable [body] 内容区域是否可滚动
 * @param contentHeight [body] 内容区域高度（默认为 null）
 * @param onUpdateShow 请求更新可见状态时回调，关闭时参数为 false
 */
@Composable
fun NativeModal(
    show: Boolean,
    modifier: Modifier = Modifier,
    preset: NativeModalPreset? = NativeModalPreset.None,
    displayDirective: NativeModalDisplayDirective? = NativeModalDisplayDirective.If,
    showMask: Boolean = true,
    maskClosable: Boolean = true,
    closeOnEsc: Boolean = true,
    transformOrigin: NativeModalTransformOrigin? = NativeModalTransformOrigin.Mouse,
    width: Dp = Dp.Unspecified,
    position: NativeModalPosition? = null,
    autoFocus: Boolean = true,
    trapFocus: Boolean = true,
    blockScroll: Boolean = true,
    zIndex: Float? = null,
    closable: Boolean = true,
    draggable: Boolean = false,
    dragBounds: NativeModalDragBounds? = NativeModalDragBounds.Window,
    title: String? = null,
    text: String? = null,
    positiveText: String? = null,
    negativeText: String? = null,
    dialogType: NativeDialogType? = NativeDialogType.Default,
    showIcon: Boolean = true,
    cardSize: NativeCardSize? = NativeCardSize.Huge,
    bordered: Boolean = false,
    segmented: NativeCardSegmented? = NativeCardSegmented(),
    contentScrollable: Boolean = false,
    contentHeight: Dp? = null,
    onUpdateShow: ((Boolean) -> Unit)? = null,
    onAfterEnter: (() -> Unit)? = null,
    onBeforeLeave: (() -> Unit)? = null,
    onAfterLeave: (() -> Unit)? = null,
    onClose: (() -> Boolean)? = null,
    onPositiveClick: (() -> Boolean)? = null,
    onNegativeClick: (() -> Boolean)? = null,
    onMaskClick: (() -> Unit)? = null,
    onEsc: (() -> Unit)? = null,
    header: (@Composable RowScope.() -> Unit)? = null,
    headerExtra: (@Composable RowScope.() -> Unit)? = null,
    footer: (@Composable BoxScope.() -> Unit)? = null,
    action: (@Composable RowScope.() -> Unit)? = null,
    body: (@Composable NativeModalScope.() -> Unit)? = null,
) {
    // Each nullable parameter is rebound to its default, so passing null explicitly behaves the
    // same as omitting the argument.
    val preset = preset ?: NativeModalPreset.None
    val transformOrigin = transformOrigin ?: NativeModalTransformOrigin.Mouse
    val dragBounds = dragBounds ?: NativeModalDragBounds.Window
    val dialogType = dialogType ?: NativeDialogType.Default
    val cardSize = cardSize ?: NativeCardSize.Huge
    val segmented = segmented ?: NativeCardSegmented()
    // When no pointer state is provided this is null, and `mouseOriginInWindow` then stays null.
    val pointerState = LocalNativeModalPointerState.current
    // Holds the measured panel size and the drag offset across recompositions. The wait loop and
    // both positioning paths read it.
    val dragState = remember { NativeModalDragState() }
    // Starts equal to `show`, so a modal that is created open composes at once instead of waiting
    // for the effect.
    var mounted by remember { mutableStateOf(show) }
    var entered by remember { mutableStateOf(false) }
    // Only seeds the first composition; the effect refreshes it on every open.
    var mouseOriginInWindow by remember { mutableStateOf(if (show) pointerState?.recentPressPositionInWindow() else null) }

    // Because the effect is keyed on `show`, toggling cancels the running branch. For example,
    // hiding during the 250 ms enter delay drops `onAfterEnter` and starts the leave branch.
    LaunchedEffect(show) {
        if (show) {
            val mouseOrigin = pointerState?.recentPressPositionInWindow()
            mouseOriginInWindow = mouseOrigin
            mounted = true
            // Keeps the targets at hidden values (alpha 0, scale 0.5) so the animation has a state
            // to rise from.
            entered = false
            // Lets the popup compose one frame in the hidden state before any target changes.
            withFrameNanos { }
            if (transformOrigin == NativeModalTransformOrigin.Mouse && mouseOrigin != null) {
                // 最多等待几帧，让 Popup 布局阶段上报面板尺寸。
                var frames = 0
                // Runs only for a mouse origin with a known press. It waits up to 4 more frames
                // (at most 5 in total) for a nonzero panel size, and proceeds anyway if no size
                // arrives.
                while (dragState.panelSize == IntSize.Zero && frames < 4) {
                    frames++
                    withFrameNanos { }
                }
            }
            entered = true
            // Matches the 250 ms tween, so `onAfterEnter` fires about when the animation settles.
            delay(250)
            onAfterEnter?.invoke()
        } else if (mounted) {
            onBeforeLeave?.invoke()
            entered = false
            // Keeps the content composed while the 250 ms exit runs; unmounting earlier would cut
            // the animation short.
            delay(250)
            mounted = false
            // Clears the origin so the next open takes a fresh press position.
            mouseOriginInWindow = null
            onAfterLeave?.invoke()
        }
    }

    // Returning before the animate calls discards their state. On the next mount they restart from
    // the hidden targets, because `entered` is false at that point.
    if (!mounted) return

    // Requires both flags. `show` alone is true during the wait frames, and `entered` alone stays
    // true briefly after `show` turns false, so this starts hiding at once.
    val panelVisible = show && entered
    // The easing follows the current direction, so reversing mid-animation starts a new tween from
    // the current value.
    val alpha by animateFloatAsState(
        targetValue = if (panelVisible) 1f else 0f,
        animationSpec = tween(
            durationMillis = 250,
            easing = if (panelVisible) NativeModalEnterEasing else NativeModalLeaveEasing
        ),
        label = "nativeModalAlpha",
    )
    // Grows from 0.5 to 1 on enter and shrinks back to 0.5 on leave.
    val scale by animateFloatAsState(
        targetValue = if (panelVisible) 1f else 0.5f,
        animationSpec = tween(
            durationMillis = 250,
            easing = if (panelVisible) NativeModalEnterEasing else NativeModalLeaveEasing
        ),
        label = "nativeModalScale",
    )
    // Stays at 0 when `showMask` is false, and uses the enter easing even while fading out.
    val maskAlpha by animateFloatAsState(
        targetValue = if (panelVisible && showMask) 1f else 0f,
        animationSpec = tween(
            durationMillis = 250,
            easing = NativeModalEnterEasing,
        ),
        label = "nativeModalMaskAlpha",
    )

    // Is the single sink for close requests. With `onUpdateShow` null, no request can hide the
    // modal, because only the caller changes `show`.
    val requestShow = remember(onUpdateShow) { { value: Boolean -> onUpdateShow?.invoke(value) } }
    // A callback returning false vetoes the close; a null callback or true lets it close.
    val requestClose =
        remember(onClose, requestShow) { { if (onClose?.invoke() != false) requestShow(false) } }
    // Follows the same veto rule as `requestClose`.
    val requestPositive = remember(onPositiveClick, requestShow) {
        { if (onPositiveClick?.invoke() != false) requestShow(false) }
    }
    val requestNegative = remember(onNegativeClick, requestShow) {
        { if (onNegativeClick?.invoke() != false) requestShow(false) }
    }
    // Always notifies `onMaskClick`, but closes only when both `showMask` and `maskClosable` are
    // true.
    val requestMask = remember(onMaskClick, showMask, maskClosable, requestShow) {
        {
            onMaskClick?.invoke()
            if (showMask && maskClosable) requestShow(false)
        }
    }
    // Always notifies `onEsc`, but closes only when `closeOnEsc` is true.
    val requestEsc = remember(onEsc, closeOnEsc, requestShow) {
        {
            onEsc?.invoke()
            if (closeOnEsc) requestShow(false)
        }
    }

    val density = LocalDensity.current
    // Is in pixels. It sizes the overlay and the panel's maximum bounds.
    val windowSize = LocalWindowInfo.current.containerSize

    if (showMask) {
        // Back press dismisses only when `closeOnEsc` is set, and outside clicks are off because
        // the overlay covers the window and handles mask clicks itself. The popup is focusable if
        // any of `trapFocus`, `closeOnEsc` or `autoFocus` is true.
        Popup(
            popupPositionProvider = NativeModalWindowOriginPositionProvider,
            onDismissRequest = { if (closeOnEsc) requestEsc() },
            properties = PopupProperties(
                focusable = trapFocus || closeOnEsc || autoFocus,
                dismissOnBackPress = closeOnEsc,
                dismissOnClickOutside = false,
            ),
        ) {
            // `requiredSize` ignores incoming constraints so the overlay spans the whole window.
            // For example, a width of 1920 px at density 2 gives 960.dp.
            NativeModalOverlay(
                modifier = Modifier.requiredSize(
                    with(density) { windowSize.width.toDp() },
                    with(density) { windowSize.height.toDp() },
                ),
                panelModifier = modifier,
                preset = preset,
                maskAlpha = maskAlpha,
                panelAlpha = alpha,
                panelScale = scale,
                transformOrigin = transformOrigin,
                mouseOriginInWindow = mouseOriginInWindow,
                width = width,
                position = position,
                closable = closable,
                draggable = draggable,
                dragBounds = dragBounds,
                dragState = dragState,
                title = title,
                text = text,
                positiveText = positiveText,
                negativeText = negativeText,
                dialogType = dialogType,
                showIcon = showIcon,
                cardSize = cardSize,
                bordered = bordered,
                segmented = segmented,
                contentScrollable = contentScrollable,
                contentHeight = contentHeight,
                onMaskClick = requestMask,
                onClose = requestClose,
                onPositiveClick = requestPositive,
                onNegativeClick = requestNegative,
                onEsc = requestEsc,
                header = header,
                headerExtra = headerExtra,
                footer = footer,
                action = action,
                body = body,
            )
        }
    } else {
        // Derived from the window size, the measured panel size and `position`. Before the first
        // measurement `panelSize` can still be IntSize.Zero.
        val basePosition = resolveNativeModalBaseOffset(
            containerSize = windowSize,
            childSize = dragState.panelSize,
            position = position,
            density = density,
        )
        // Is rounded to whole pixels for the position provider.
        val popupShadowInsetPx = with(density) { NativeModalPopupShadowInset.roundToPx() }

        // Is never focusable and ignores back press, so `requestEsc` and `requestMask` are not
        // wired in this branch.
        Popup(
            popupPositionProvider = NativeModalFloatingPositionProvider(
                panelBase = basePosition,
                dragOffset = dragState.offset,
                contentInsetPx = popupShadowInsetPx,
            ),
            properties = PopupProperties(
                focusable = false,
                dismissOnBackPress = false,
                dismissOnClickOutside = false,
            ),
        ) {
            // The window offset is the base plus the rounded drag offset; for example, base (100,
            // 80) with drag (12.6, -3.4) gives (113, 77). The maximum size subtracts the viewport
            // inset on both sides.
            NativeModalPanel(
                modifier = modifier,
                preset = preset,
                panelAlpha = alpha,
                panelScale = scale,
                transformOrigin = transformOrigin,
                mouseOriginInWindow = mouseOriginInWindow,
                panelWindowOffset = basePosition + dragState.offset.round(),
                width = width,
                maxPanelWidth = with(density) { windowSize.width.toDp() } - NativeModalViewportInset * 2,
                maxPanelHeight = with(density) { windowSize.height.toDp() } - NativeModalViewportInset * 2,
                draggable = draggable,
                dragBounds = dragBounds,
                dragState = dragState,
                panelBase = basePosition,
                windowSize = windowSize,
                closable = closable,
                title = title,
                text = text,
                positiveText = positiveText,
                negativeText = negativeText,
                dialogType = dialogType,
                showIcon = showIcon,
                cardSize = cardSize,
                bordered = bordered,
                segmented = segmented,
                contentScrollable = contentScrollable,
                contentHeight = contentHeight,
                onClose = requestClose,
                onPositiveClick = requestPositive,
                onNegativeClick = requestNegative,
                header = header,
                headerExtra = headerExtra,
                footer = footer,
                action = action,
                body = body,
            )
        }
    }
}
