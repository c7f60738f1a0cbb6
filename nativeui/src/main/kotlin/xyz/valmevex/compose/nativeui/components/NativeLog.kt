/*
 * Renders a read-only, selectable log panel. Its viewport height comes from a row count, each line
 * is drawn through NativeCode, and a loading pill fades in at the top-right. Scrolling drives
 * callbacks by two routes: the NativeScrollbar onScroll callback fires top/bottom callbacks within
 * the configured pixel offsets, and a pointer Scroll handler fires throttled requireMore while the
 * wheel keeps pushing past an edge. While the panel is composed, it installs a scrollAction on the
 * NativeLogController so callers can scroll it programmatically. A silent request sets a one-shot
 * flag that both scroll routes check, so the next scroll event is swallowed.
 */
@file:OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)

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
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.takeOrElse
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.isUnspecified
import androidx.compose.ui.unit.sp
import kotlin.math.roundToInt
import kotlin.time.TimeSource
import kotlinx.coroutines.launch
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

// 滚轮停在边界时连续触发 requireMore 的节流间隔（毫秒）。
private const val BoundaryWheelThrottleMillis = 300L

/**
 * remember keeps one controller instance across the caller's recompositions, so the scrollAction
 * that NativeLog installs stays on the object the caller holds.
 */
@Composable
fun rememberNativeLogController(): NativeLogController = remember { NativeLogController() }

/**
 * 只读日志面板，基于 NativeCode 逐行渲染，支持原生滚动条、接近顶部/底部时继续触发日志请求，
 * 以及 scrollTo 静默模式。
 *
 * - 日志内容支持传 [log] 全文或 [lines] 列表，二选一即可；[log] 非空时优先使用 [log]。
 * - 视口按 [rows]*[fontSize]*[lineHeight] 自动计算高度，无需手动传 height。
 * - [language] 未指定时回退为纯文本。
 * - [onRequireMore]：触顶或触底时携带方向回调，
 * 桌面端在鼠标滚轮仍向越界方向时继续触发，但连发会受节流控制。
 * - [offsetTop]/[offsetBottom] 表示视口距顶/底多少像素时触发补日志、[onReachTop]/[onReachBottom] 仍用于兼容旧用法。
 */
@Composable
fun NativeLog(
  modifier: Modifier = Modifier,
  log: String? = null,
  lines: List<String> = emptyList(),
  loading: Boolean = false,
  trim: Boolean = false,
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
  onReachTop: (() -> Unit)? = null,
  onReachBottom: (() -> Unit)? = null,
  onRequireMore: ((NativeLogScrollPosition) -> Unit)? = null,
) {
  val logTokens = NativeThemeDefaults.semantic.log
  val motion = NativeThemeDefaults.motion
  // The controller's scrollAction is a plain lambda, not a suspend function, so this scope is
  // needed to launch the suspending scrollTo.
  val coroutineScope = rememberCoroutineScope()
  val scrollbarState = rememberNativeScrollbarState()
  // Keyed on log and lines, so a new string or list recomputes it. A non-empty log wins and is
  // split on '\n'; for example "a\nb\n" gives ["a", "b", ""], and the trailing empty entry renders
  // as a blank line.
  val renderedLines by remember(log, lines) {
    derivedStateOf {
      when {
        !log.isNullOrEmpty() -> log.split('\n')
        else -> lines
      }
    }
  }
  // Clamping keeps both factors positive, so a fontSize of 0 becomes 1 and a lineHeight of 0
  // becomes 0.1.
  val safeFontSize = fontSize.coerceAtLeast(1)
  val safeLineHeight = lineHeight.coerceAtLeast(0.1f)
  // With the defaults, 15 rows × 14 × 1.25 = 262.5, which rounds to 263 dp; rows of 0 or below
  // count as 1.
  val viewportHeight = remember(rows, safeFontSize, safeLineHeight) {
    (rows.coerceAtLeast(1) * safeFontSize * safeLineHeight).roundToInt().dp
  }
  // This is the per-line height handed to each NativeCode, for example 14 × 1.25 = 17.5.sp.
  val lineHeightSp = (safeFontSize * safeLineHeight).sp
  // requireMore 节流的计时起点。
  val boundaryWheelClockStart = remember { TimeSource.Monotonic.markNow() }

  // Stays null until the first onScroll report, so that first report only records a position and
  // fires no boundary callback.
  var lastScrollValue by remember { mutableStateOf<Int?>(null) }
  // scrollTo 静默模式的一次性抑制标志：程序化滚动后收到的首个滚动事件被吸收，
  // 不触发 onReachTop/onReachBottom/onRequireMore。
  val silentPending = remember { mutableStateOf(false) }
  // 上次滚轮触边触发 requireMore 的时间（毫秒，相对计时起点）。
  val lastBoundaryRequireMoreMillis = remember { mutableLongStateOf(-BoundaryWheelThrottleMillis) }

  // The pointer handler and the scroll callbacks capture these once, and rememberUpdatedState
  // makes them invoke the newest lambdas the caller passed.
  val latestOnReachTop by rememberUpdatedState(onReachTop)
  val latestOnReachBottom by rememberUpdatedState(onReachBottom)
  val latestOnRequireMore by rememberUpdatedState(onRequireMore)

  // Keyed on controller and scrollbarState, so switching controllers runs onDispose on the old one
  // before the new one gets the action.
  DisposableEffect(controller, scrollbarState) {
    // An explicit top wins over position and is clamped to 0..maxValue; for example, top = -5
    // becomes 0. If neither top nor position resolves, the call does nothing.
    controller.scrollAction = { options: NativeLogScrollOptions ->
      val targetTop = when {
        options.top != null -> options.top.coerceIn(0, scrollbarState.verticalScrollState.maxValue)
        options.position == NativeLogScrollPosition.Top -> 0
        options.position == NativeLogScrollPosition.Bottom -> scrollbarState.verticalScrollState.maxValue
        else -> null
      }
      if (targetTop != null && targetTop != scrollbarState.verticalScrollState.value) {
        // The flag is set only when a scroll will really happen, because only a later scroll event
        // clears it. Without that guard, a no-op silent request would swallow the user's next
        // scroll.
        if (options.silent) {
          silentPending.value = true
        }
        // scrollTo suspends, so the new position is applied after scrollAction has already
        // returned.
        coroutineScope.launch { scrollbarState.verticalScrollState.scrollTo(targetTop) }
      }
    }
    // Clearing the action stops controller calls from launching scrolls into a panel that has left
    // composition.
    onDispose {
      controller.scrollAction = null
    }
  }

  // The fixed height and clipToBounds confine content to the computed viewport. The wheel handler
  // sits on this outer Box, so it sees scroll events even when the scroll position cannot change.
  Box(
    modifier = modifier
      .fillMaxWidth()
      .height(viewportHeight)
      .clipToBounds()
      .onPointerEvent(PointerEventType.Scroll) {
        // Whichever of this handler or onScroll sees the pending flag first absorbs it.
        if (consumeSilentPending(silentPending)) return@onPointerEvent
        // Only the first pointer change's vertical delta is read, and a negative value means
        // wheeling up. With no change the delta is 0, which matches neither branch.
        val dy = it.changes.firstOrNull()?.scrollDelta?.y ?: 0f
        // When content fits and maxValue is 0, position 0 satisfies both edge checks; the wheel
        // direction alone then picks Top or Bottom.
        if (dy < 0f &&
          scrollbarState.verticalScrollState.value <= 0
        ) {
          emitBoundaryRequireMore(
            boundaryWheelClockStart,
            lastBoundaryRequireMoreMillis,
            latestOnRequireMore,
            NativeLogScrollPosition.Top,
          )
        }
        if (dy > 0f &&
          scrollbarState.verticalScrollState.value >= scrollbarState.verticalScrollState.maxValue
        ) {
          emitBoundaryRequireMore(
            boundaryWheelClockStart,
            lastBoundaryRequireMoreMillis,
            latestOnRequireMore,
            NativeLogScrollPosition.Bottom,
          )
        }
      },
  ) {
    // Only scrollTop from this callback is used. Edge callbacks fire on every position change that
    // lands inside an offset band, so they can repeat while the user scrolls within it.
    NativeScrollbar(
      modifier = Modifier.fillMaxSize(),
      state = scrollbarState,
      trigger = NativeScrollbarTrigger.Hover,
      onScroll = { scrollTop, _ ->
        val previous = lastScrollValue
        lastScrollValue = scrollTop
        // 消费掉一次程序化静默滚动的首个事件。
        if (consumeSilentPending(silentPending)) return@NativeScrollbar
        // previous=null 表示此前没有记录过滚动位置，此时不触发边界回调。
        if (previous == null || scrollTop == previous) return@NativeScrollbar
        val maxScroll = scrollbarState.verticalScrollState.maxValue
        if (scrollTop <= offsetTop.coerceAtLeast(0)) {
          // Negative offsets count as 0. requireMore is invoked before the legacy onReachTop.
          latestOnRequireMore?.invoke(NativeLogScrollPosition.Top)
          latestOnReachTop?.invoke()
        }
        if ((maxScroll - scrollTop) <= offsetBottom.coerceAtLeast(0)) {
          // For example, with maxScroll 1000, offsetBottom 50 and scrollTop 960, the gap of 40 is
          // within 50, so Bottom fires. A short scroll range with large offsets can fire both Top
          // and Bottom on one event.
          latestOnRequireMore?.invoke(NativeLogScrollPosition.Bottom)
          latestOnReachBottom?.invoke()
        }
      },
    ) {
      // A single SelectionContainer wraps all lines, so a text selection can span several of them.
      SelectionContainer {
        Column(modifier = Modifier.fillMaxWidth()) {
          // Each entry of renderedLines is composed as its own NativeLogLine inside the Column.
          renderedLines.forEach { rawLine ->
            NativeLogLine(
              line = rawLine,
              trim = trim,
              language = language,
              highlighter = highlighter,
              hljs = hljs,
              fontSize = safeFontSize,
              lineHeightSp = lineHeightSp,
            )
          }
        }
      }
    }

    // 加载器从 scale(0.85)、以右上角为原点放大淡入。
    AnimatedVisibility(
      visible = loading,
      modifier = Modifier
        .align(Alignment.TopEnd)
        .padding(top = 8.dp, end = 16.dp),
      enter = fadeIn(tween(motion.durationMid, easing = FastOutSlowInEasing))
        + scaleIn(
          animationSpec = tween(motion.durationMid, easing = FastOutSlowInEasing),
          initialScale = 0.85f,
          transformOrigin = TransformOrigin(1f, 0f),
        ),
      exit = fadeOut(tween(motion.durationFast, easing = FastOutSlowInEasing))
        + scaleOut(
          animationSpec = tween(motion.durationFast, easing = FastOutSlowInEasing),
          targetScale = 0.85f,
          transformOrigin = TransformOrigin(1f, 0f),
        ),
    ) {
      NativeLogLoader(spinProps = spinProps)
    }
  }
}

@Composable
private fun NativeLogLine(
  line: String,
  trim: Boolean,
  language: String?,
  highlighter: NativeCodeHighlighter?,
  hljs: NativeCodeHighlighter?,
  fontSize: Int,
  lineHeightSp: TextUnit,
) {
  // An empty line, or one made empty by trim, is passed on as a single space, so NativeCode always
  // receives non-empty text.
  val lineText = if (trim) line.trim() else line
  // A null language turns highlighting off through internalNoHighlight. The font size is passed
  // both as sp and as the raw Int.
  NativeCode(
    code = lineText.ifEmpty { " " },
    language = language,
    internalNoHighlight = language == null,
    highlighter = highlighter,
    hljs = hljs,
    fontSize = fontSize.sp,
    internalFontSize = fontSize,
    wordWrap = true,
    style = TextStyle(
      fontFamily = FontFamily.Monospace,
      lineHeight = lineHeightSp,
    ),
  )
}

/**
 * 日志加载器：
 * - 形状：圆角 17dp。
 * - 背景、边框与高度取自日志主题 token。
 * - 左内边距 12 / 右内边距 20，图标与文字间距 8。
 * - 图标：20dp 加载动画。
 * - 文字：主题未指定字号时为 14sp。
 */
@Composable
private fun NativeLogLoader(spinProps: NativeLogSpinProps?) {
  val log = NativeThemeDefaults.semantic.log
  // Background and border share this shape, so they follow the same rounded corners.
  val shape = RoundedCornerShape(17.dp)
  Row(
    modifier = Modifier
      .height(log.loaderHeight)
      .background(log.loaderColor, shape)
      .border(log.loaderBorderWidth, log.loaderBorderColor, shape)
      .padding(start = 12.dp, end = 20.dp),
    horizontalArrangement = Arrangement.spacedBy(8.dp),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    // The spinner color is spinProps.stroke when given, otherwise the theme's loadingColor. Scale
    // and radius fall back to 0.85 and 100.
    NativeSpin(
      size = 20.dp,
      color = spinProps?.stroke ?: log.loadingColor,
      stroke = spinProps?.stroke,
      strokeWidth = spinProps?.strokeWidth,
      scale = spinProps?.scale ?: 0.85f,
      radius = spinProps?.radius ?: 100f,
    )
    // An unspecified theme text color falls back to LocalContentColor.
    Text(
      text = NativeThemeDefaults.locale.loadingText,
      color = log.loaderTextColor.takeOrElse { LocalContentColor.current },
      fontSize = if (log.loaderFontSize.isUnspecified) 14.sp else log.loaderFontSize,
    )
  }
}

// 若标记了程序化滚动待抑制，吸收掉这一次滚动事件并清除标记，返回 true。
private fun consumeSilentPending(silentPending: MutableState<Boolean>): Boolean {
  // This returns true at most once for each time the flag is set.
  if (!silentPending.value) return false
  silentPending.value = false
  return true
}

// 发出 requireMore 事件，距上次触发不足节流间隔时忽略。
private fun emitBoundaryRequireMore(
  boundaryWheelClockStart: TimeSource.Monotonic.ValueTimeMark,
  lastBoundaryRequireMoreMillis: MutableLongState,
  latestOnRequireMore: ((NativeLogScrollPosition) -> Unit)?,
  position: NativeLogScrollPosition,
) {
  // Elapsed time is measured from the mark taken on first composition, and the last fire time
  // starts at -300. A first edge hit at 0 ms therefore passes, since 0 - (-300) = 300 is not below
  // 300. Hits at 450 and 600 ms: the 600 ms hit is ignored (150 < 300), and the next accepted hit
  // comes at 750 ms or later. The timestamp moves only when an event fires.
  val nowMillis = boundaryWheelClockStart.elapsedNow().inWholeMilliseconds
  if (nowMillis - lastBoundaryRequireMoreMillis.longValue < BoundaryWheelThrottleMillis) return
  lastBoundaryRequireMoreMillis.longValue = nowMillis
  latestOnRequireMore?.invoke(position)
}
