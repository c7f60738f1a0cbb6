/*
 * Renders a fixed-height, scrollable log viewer whose lines come from either a single `log` string
 * or a `lines` list. The lines are shown as one plain text block when `language` is null, or as
 * one highlighted `NativeCode` row per line otherwise. A `DisposableEffect` installs a scroll
 * action on the controller that launches `scrollTo` on the shared scrollbar state. That action,
 * the wheel handler and the scroll-position callback share the `silentPending` flag, so a
 * programmatic scroll produces no user callbacks. Wheel events at either edge call `onRequireMore`
 * at most once per 300 ms, and a loader pill fades and scales in over the top-right corner while
 * `loading` is true.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.isUnspecified
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import kotlin.math.roundToInt
import kotlin.time.TimeSource
import xyz.valmevex.compose.nativeui.core.nativeOnPointerEvent
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/** 在组合树内创建 [NativeLogController]（不自动订阅滚动目标；须传给 [NativeLog] 的 `controller`）。 */
@Composable
fun rememberNativeLogController(): NativeLogController =
    remember { NativeLogController() }

/** 纯字符串解析：`log` 非空时按 `\n` 拆行，否则退回 `lines`。 */
fun nativeLogResolveLines(
    log: String?,
    lines: List<String>,
): List<String> =
    if (log.isNullOrEmpty()) lines else log.split('\n')

/** `trim` 时为每行 `trim()` 后用 `\n` 拼接；有行但结果为空时返回单个空格。 */
fun nativeLogPlainText(
    lines: List<String>,
    trim: Boolean,
): String {
    // Trimming happens per line before joining, so `["  a ", "b"]` with `trim` becomes `"a\nb"`.
    val text = lines.joinToString("\n") { line -> if (trim) line.trim() else line }
    // A non-empty list that joins to nothing, such as `[""]` or `["   "]` with `trim`, yields a
    // single space so the text block is never empty; an empty list still returns an empty string.
    return if (text.isEmpty() && lines.isNotEmpty()) " " else text
}

/** 视口像素高度（rows × 字号像素 × 行高），非有限值退回最小值，结果至少为 1。 */
fun nativeLogViewportHeightPx(
    rows: Int,
    fontSizePx: Float,
    lineHeight: Float,
): Int {
    // Each input is clamped on its own before multiplying, so zero or negative rows count as one
    // row.
    val safeRows = rows.coerceAtLeast(1)
    val safeFontSizePx = if (fontSizePx.isFinite()) fontSizePx.coerceAtLeast(1f) else 1f
    val safeLineHeight = if (lineHeight.isFinite()) lineHeight.coerceAtLeast(0.1f) else 0.1f
    // Example: 15 rows, 14sp at density 2 (28 px) and line height 1.25 give 15 × 28 × 1.25 = 525
    // px.
    return (safeRows * safeFontSizePx * safeLineHeight).roundToInt().coerceAtLeast(1)
}

/** 滚轮在顶部/底部边界触发 `onRequireMore` 的节流间隔（毫秒）。 */
private const val BoundaryWheelThrottleMillis = 300L

/** `top` 优先（限制在 0..maxValue 内），否则按 `position` 取顶部或底部；都未给出时返回 null。 */
internal fun nativeLogResolveScrollTop(
    options: NativeLogScrollOptions,
    maxValue: Int,
): Int? {
    val safeMaxValue = maxValue.coerceAtLeast(0)
    // An explicit `top` wins even when `position` is also set; with maxValue 500, top -5 gives 0
    // and top 900 gives 500. A negative maxValue is treated as 0.
    return options.top?.coerceIn(0, safeMaxValue) ?: when (options.position) {
        NativeLogScrollPosition.Top -> 0
        NativeLogScrollPosition.Bottom -> safeMaxValue
        null -> null
    }
}

/**
 * 日志视图：`log` 优先于 `lines`；`language` 为 null 时按纯文本渲染；`loading` 时在右上角叠加加载提示。
 * 滚轮在顶部/底部继续滚动时触发 [onRequireMore]（节流 300ms）；滚动进入 [offsetTop] / [offsetBottom] 范围时
 * 触发 [onRequireMore] 以及 [onReachTop] / [onReachBottom]。
 *
 * **高度**：视口为 `rows × fontSize × lineHeight` 像素。
 */
@Composable
fun NativeLog(
    modifier: Modifier = Modifier,
    log: String? = null,
    lines: List<String> = emptyList(),
    loading: Boolean = false,
    trim: Boolean = false,
    /** 为 null 时按纯文本渲染。 */
    language: String? = null,
    rows: Int = 15,
    fontSize: Int = 14,
    lineHeight: Float = 1.25f,
    offsetTop: Int = 0,
    offsetBottom: Int = 0,
    highlighter: NativeCodeHighlighter? = null,
    hljs: NativeCodeHighlighter? = null,
    spinProps: NativeLogSpinProps? = null,
    controller: NativeLogController = rememberNativeLogController(),
    /** 滚动位置进入顶部 [offsetTop] 范围时触发。 */
    onReachTop: (() -> Unit)? = null,
    /** 滚动位置进入底部 [offsetBottom] 范围时触发。 */
    onReachBottom: (() -> Unit)? = null,
    /** 可选；触达边界或在边界处继续滚轮（节流 300ms）时触发，`position` 为 Top/Bottom。 */
    onRequireMore: ((NativeLogScrollPosition) -> Unit)? = null,
    onScroll: ((top: Int, max: Int) -> Unit)? = null,
) {
    NativeThemeDefaults.semantic
        .log
    val motion = NativeThemeDefaults.motion
    val scope = rememberCoroutineScope()
    val scrollbarState = rememberNativeScrollbarState()
    val mergedLines = remember(log, lines) { nativeLogResolveLines(log, lines) }
    val plainText = remember(mergedLines, trim) { nativeLogPlainText(mergedLines, trim) }
    // Clamping here means the `remember` keys and the line-height unit below always see valid
    // values.
    val safeFontSize = fontSize.coerceAtLeast(1)
    val safeLineHeight = lineHeight.coerceAtLeast(0.1f)
    val density = LocalDensity.current
    // The height is computed in whole pixels and then converted to Dp, and it is recomputed when
    // the density changes.
    val height =
        remember(safeFontSize, safeLineHeight, density, rows) {
            with(density) {
                nativeLogViewportHeightPx(
                    rows = rows,
                    fontSizePx = safeFontSize.sp.toPx(),
                    lineHeight = safeLineHeight,
                ).toDp()
            }
        }
    // Example: fontSize 14 with lineHeight 1.25 gives 17.5.sp.
    val lineHeightTextUnit = (safeFontSize * safeLineHeight).sp
    // Holds the current programmatic scroll job so that a newer request cancels one still running.
    val scrollJobHolder = remember { NativeLogScrollJobHolder() }
    // Elapsed milliseconds from this monotonic mark serve as the clock for the wheel throttle.
    val boundaryWheelClockStart = remember { TimeSource.Monotonic.markNow() }
    // This stays null until the first position report, so that first report only records a
    // baseline and fires no callbacks.
    val previousScrollValue = remember { mutableStateOf<Int?>(null) }
    // 程序触发的滚动会置位，下一次滚动/滚轮事件不再产生回调
    val silentPending = remember { mutableStateOf(false) }
    // Starting at -300 lets the first edge wheel pass the throttle even at elapsed time 0, because
    // 0 - (-300) = 300 ≥ 300.
    val lastBoundaryRequireMoreMillis = remember { mutableLongStateOf(-BoundaryWheelThrottleMillis) }

    // The pointer handler and scroll callbacks are created once, so they read these holders to
    // call the caller's latest lambdas.
    val latestOnReachTop = rememberUpdatedState(onReachTop)
    val latestOnReachBottom = rememberUpdatedState(onReachBottom)
    val latestOnRequireMore = rememberUpdatedState(onRequireMore)
    val latestOnScroll = rememberUpdatedState(onScroll)

    // Keyed on controller and scrollbar state, so a new controller gets the action reinstalled;
    // disposal cancels any running scroll and clears the action on the controller.
    DisposableEffect(controller, scrollbarState) {
        val doScroll: (NativeLogScrollOptions) -> Unit = { options ->
            scrollJobHolder.job?.cancel()
            scrollJobHolder.job =
                scope.launch {
                    val scroll = scrollbarState.verticalScrollState
                    // `maxValue` is read inside the coroutine, so the clamp uses the content size
                    // at launch time. Options with neither `top` nor `position` scroll nothing.
                    val targetTop = nativeLogResolveScrollTop(options, scroll.maxValue) ?: return@launch
                    // Set only after a target differing from the current position is resolved and
                    // before scrollTo, so the position change this scroll causes is swallowed and
                    // fires no onScroll, onReachTop, onReachBottom or onRequireMore.
                    if (targetTop != scroll.value) silentPending.value = true
                    // `scrollTo` suspends inside the job, so cancelling the job stops the scroll.
                    scroll.scrollTo(targetTop)
                }
        }
        controller.setScrollAction(doScroll)
        onDispose {
            scrollJobHolder.job?.cancel()
            controller.setScrollAction(null)
        }
    }

    // The caller's modifier comes first and is then fixed to the computed height; `clipToBounds`
    // keeps the taller scrolled content inside that viewport.
    val logPointer =
        modifier
            .fillMaxWidth()
            .height(height)
            .clipToBounds()
            .nativeOnPointerEvent(PointerEventType.Scroll) { event ->
                if (silentPending.value) {
                    // Whichever path sees the flag first clears it. If a wheel event arrives
                    // before the position report, that report is no longer silenced.
                    silentPending.value = false
                    return@nativeOnPointerEvent
                }
                // Only the first pointer change's vertical delta is used; a missing delta becomes
                // 0, which matches neither branch below.
                val dy = event.changes.firstOrNull()?.scrollDelta?.y ?: 0f
                if (dy < 0f) {
                    val st = scrollbarState.verticalScrollState.value
                    // A negative delta at scroll value 0 is treated as pushing past the top.
                    if (st <= 0) {
                        val now = boundaryWheelClockStart.elapsedNow().inWholeMilliseconds
                        // One timestamp serves both edges, so a Top request also throttles a
                        // Bottom request made within 300 ms.
                        if (now - lastBoundaryRequireMoreMillis.longValue >= BoundaryWheelThrottleMillis) {
                            lastBoundaryRequireMoreMillis.longValue = now
                            latestOnRequireMore.value?.invoke(NativeLogScrollPosition.Top)
                        }
                    }
                }
                if (dy > 0f) {
                    val st = scrollbarState.verticalScrollState.value
                    val maxScrollValue = scrollbarState.verticalScrollState.maxValue
                    // When the content fits the viewport, maxValue is 0, so a positive delta at
                    // value 0 counts as the bottom edge.
                    if (st >= maxScrollValue) {
                        val now = boundaryWheelClockStart.elapsedNow().inWholeMilliseconds
                        if (now - lastBoundaryRequireMoreMillis.longValue >= BoundaryWheelThrottleMillis) {
                            lastBoundaryRequireMoreMillis.longValue = now
                            latestOnRequireMore.value?.invoke(NativeLogScrollPosition.Bottom)
                        }
                    }
                }
            }

    // The scroll area and the loader overlay are stacked in this box, with the loader drawn on
    // top.
    Box(modifier = logPointer) {
        NativeScrollbar(
            modifier = Modifier.fillMaxSize(),
            state = scrollbarState,
            trigger = NativeScrollbarTrigger.Hover,
            onScrollPosition = { value, _ ->
                val prev = previousScrollValue.value
                previousScrollValue.value = value
                if (silentPending.value) {
                    silentPending.value = false
                } else if (prev != null && value != prev) {
                    // `prev` is updated on every report, silenced ones included, so the next
                    // comparison starts from the real position.
                    val maxScroll = scrollbarState.verticalScrollState.maxValue
                    latestOnScroll.value?.invoke(value, maxScroll)
                    // Fires on every position change inside the range, not just on entering it;
                    // e.g. offsetTop 20 and value 15 call both `onRequireMore(Top)` and
                    // `onReachTop`.
                    if (value <= offsetTop.coerceAtLeast(0)) {
                        latestOnRequireMore.value?.invoke(NativeLogScrollPosition.Top)
                        latestOnReachTop.value?.invoke()
                    }
                    // Example: max 500, value 490, offsetBottom 20 gives 10 ≤ 20, so the bottom
                    // callbacks fire. With a small max, the top and bottom callbacks can both fire
                    // in one report.
                    if (maxScroll - value <= offsetBottom.coerceAtLeast(0)) {
                        latestOnRequireMore.value?.invoke(NativeLogScrollPosition.Bottom)
                        latestOnReachBottom.value?.invoke()
                    }
                }
            },
        ) {
            // Plain mode renders the pre-joined text as one block. Otherwise each line gets its
            // own row so the highlighter runs line by line.
            if (language == null) {
                NativeLogPlainContent(
                    text = plainText,
                    fontSize = safeFontSize,
                    lineHeight = lineHeightTextUnit,
                )
            } else {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    for (line in mergedLines) {
                        NativeLogLine(
                            line = line,
                            trim = trim,
                            language = language,
                            highlighter = highlighter,
                            hljs = hljs,
                            fontSize = safeFontSize,
                            lineHeight = lineHeightTextUnit,
                        )
                    }
                }
            }
        }

        // The loader grows from 85% scale anchored at its top-right corner over `durationMid`. The
        // exit shrinks back toward that same corner over the shorter `durationFast`.
        val enter =
            fadeIn(
                animationSpec =
                    tween(
                        durationMillis = motion.durationMid,
                        easing = FastOutSlowInEasing,
                    ),
            ) + scaleIn(
                animationSpec =
                    tween(
                        durationMillis = motion.durationMid,
                        easing = FastOutSlowInEasing,
                    ),
                initialScale = 0.85f,
                transformOrigin = TransformOrigin(1f, 0f),
            )
        val exit =
            fadeOut(
                animationSpec =
                    tween(
                        durationMillis = motion.durationFast,
                        easing = FastOutSlowInEasing,
                    ),
            ) + scaleOut(
                animationSpec =
                    tween(
                        durationMillis = motion.durationFast,
                        easing = FastOutSlowInEasing,
                    ),
                targetScale = 0.85f,
                transformOrigin = TransformOrigin(1f, 0f),
            )

        // Sits at the top-end corner inside the 8 dp and 16 dp padding and stays in the
        // composition only while `loading` is true or its exit is still running.
        AnimatedVisibility(
            visible = loading,
            modifier =
                Modifier
                    .align(Alignment.TopEnd)
                    .padding(
                        top = 8.dp,
                        end = 16.dp,
                    ),
            enter = enter,
            exit = exit,
        ) {
            NativeLogLoader(
                spinProps = spinProps,
            )
        }
    }
}

@Composable
private fun NativeLogPlainContent(
    text: String,
    fontSize: Int,
    lineHeight: TextUnit,
) {
    // The combined text goes through in plain mode. The monospace style carries the scaled line
    // height computed by `NativeLog`.
    NativeCode(
        code = text,
        showLineNumber = false,
        trim = true,
        fontSize = fontSize,
        plain = true,
        lineHeight = fontSize.sp,
        style = TextStyle(fontFamily = FontFamily.Monospace, lineHeight = lineHeight),
    )
}

@Composable
private fun NativeLogLine(
    line: String,
    trim: Boolean,
    language: String?,
    highlighter: NativeCodeHighlighter?,
    hljs: NativeCodeHighlighter?,
    fontSize: Int,
    lineHeight: TextUnit,
) {
    // Trimming is applied per line here, because this path does not use the pre-joined plain text.
    val content = if (trim) line.trim() else line
    // A line that is empty after trimming becomes a space, so blank log lines still take up one
    // row.
    val lineText = content.ifEmpty { " " }
    NativeCode(
        code = lineText,
        language = language,
        showLineNumber = false,
        highlighter = highlighter,
        hljs = hljs,
        trim = true,
        fontSize = fontSize,
        plain = language == null,
        lineHeight = fontSize.sp,
        style = TextStyle(fontFamily = FontFamily.Monospace, lineHeight = lineHeight),
    )
}

@Composable
private fun NativeLogLoader(
    spinProps: NativeLogSpinProps?,
) {
    val tokens = NativeThemeDefaults.semantic.log
    val shape = RoundedCornerShape(17.dp)
    // An unspecified theme text color falls back to the surrounding content color.
    val loaderTextColor =
        if (tokens.loaderTextColor != Color.Unspecified) {
            tokens.loaderTextColor
        } else {
            LocalContentColor.current
        }
    val content =
        Modifier
            .height(tokens.loaderHeight)
            .background(tokens.loaderColor, shape)
            .border(tokens.loaderBorderWidth, tokens.loaderBorderColor, shape)
            .padding(start = 12.dp, end = 20.dp)
    Row(
        content,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // When `spinProps` gives a stroke, that value is used as the colour as well as the stroke;
        // otherwise the theme's loading colour is used. Radius and scale default to 100f and
        // 0.85f.
        NativeSpin(
            size = 20.dp,
            color = spinProps?.stroke ?: tokens.loadingColor,
            stroke = spinProps?.stroke,
            strokeWidth = spinProps?.strokeWidth,
            radius = spinProps?.radius ?: 100f,
            scale = spinProps?.scale ?: 0.85f,
        )
        // The label comes from the theme locale.
        val loaderText = NativeThemeDefaults.locale.loadingText
        Text(
            text = loaderText,
            color = loaderTextColor,
            fontSize = if (tokens.loaderFontSize.isUnspecified) 14.sp else tokens.loaderFontSize,
        )
    }
}
