/*
 * Provides shared helpers for anchor navigation: link text styling, a layout modifier driven by
 * animated sizes, indentation rules, composition locals that carry anchor state, programmatic
 * scrolling to an anchor, and resolving which anchor is active at a scroll position. Scrolling
 * writes lock and skip fields on NativeAnchorState, and a per-command serial ensures only the
 * newest scroll clears them. Active-anchor resolution works on target lists whose scrollTop values
 * are in content coordinates.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.State
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.layout
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.isSpecified
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.roundToInt
import xyz.valmevex.compose.nativeui.theme.NativeAnchorTokens

@Composable
internal fun NativeAnchorTextProvider(
    tokens: NativeAnchorTokens,
    color: Color = tokens.linkTextColor,
    content: @Composable () -> Unit
) {
    // The line height is the font size times the ratio, with the ratio floored at 1. For example,
    // 14sp with ratio 1.5 gives 21sp, and 14sp with ratio 0.8 gives 14sp.
    val lineHeight = tokens.linkFontSize.nativeAnchorLineHeight(tokens.linkLineHeightRatio)
    CompositionLocalProvider(LocalContentColor provides color) {
        ProvideTextStyle(
            value = TextStyle(
                fontSize = tokens.linkFontSize,
                lineHeight = lineHeight
            ),
            content = content
        )
    }
}

internal fun Modifier.nativeAnchorAnimatedSize(
    width: State<Dp>,
    height: State<Dp>
): Modifier = layout { measurable, constraints ->
    val widthPx = width.value.roundToPx().coerceAtLeast(0)
    val heightPx = height.value.roundToPx().coerceAtLeast(0)
    // The child is measured at exactly the animated size, ignoring the incoming constraints.
    val placeable = measurable.measure(
        Constraints.fixed(widthPx, heightPx)
    )
    layout(widthPx, heightPx) {
        placeable.placeRelative(0, 0)
    }
}

/**
 * Block anchors always use block horizontal padding. Other anchors are indented only when a rail
 * is shown or the link is nested; a top-level link with no rail gets 0.
 */
internal fun nativeAnchorLinkStartPadding(
    type: NativeAnchorType,
    showRail: Boolean,
    level: Int,
    tokens: NativeAnchorTokens
): Dp = if (type == NativeAnchorType.Block) {
    tokens.blockPaddingHorizontal
} else if (showRail || level > 0) {
    tokens.linkPaddingStart
} else {
    0.dp
}

/**
 * This is null when no state is provided.
 */
internal val LocalNativeAnchorState = staticCompositionLocalOf<NativeAnchorState?> {
    null
}

internal val LocalNativeAnchorStates = staticCompositionLocalOf<List<NativeAnchorState>> {
    emptyList()
}

internal fun NativeAnchorState.scrollToAnchorHref(
    scope: CoroutineScope,
    href: String,
    updateTargetedHref: Boolean
) {
    // An href missing from targetMap does nothing and changes no state.
    val target = targetMap[href] ?: return
    if (updateTargetedHref) {
        targetedHref = href
    }
    // Each call bumps the serial, so a coroutine can tell whether a newer command has superseded
    // it.
    scrollCommandSerial += 1
    val commandSerial = scrollCommandSerial
    scope.launch {
        // Scroll-driven updates are suppressed while the animation runs, and activeHref switches
        // immediately.
        skipScrollHandling = true
        lockedActiveHref = null
        lockedActiveScrollTop = null
        activeHref = href
        try {
            // The target offset is clamped to 0..maxValue so the animation never aims past the
            // scroll range.
            scrollState.animateScrollTo(
                target.scrollTop
                    .roundToInt()
                    .coerceIn(0, scrollState.maxValue)
            )
        } finally {
            // Only the latest scroll command may release the lock.
            if (scrollCommandSerial == commandSerial) {
                // The finally block also runs if the animation is cancelled, but only the newest
                // command records the landed href and position and re-enables scroll handling.
                lockedActiveHref = href
                lockedActiveScrollTop = scrollState.value
                skipScrollHandling = false
            }
        }
    }
}

/**
 * 创建与内容坐标空间一致的目标信息。
 */
fun nativeAnchorTargetInfoFromContentPosition(
    href: String,
    targetTopInContent: Float,
    targetHeight: Float
): NativeAnchorTargetInfo = NativeAnchorTargetInfo(
    href = href,
    height = targetHeight,
    scrollTop = targetTopInContent
)

/**
 * 根据平台坐标或已换算到内容坐标的目标列表，解析当前滚动位置下的激活锚点。
 */
fun nativeAnchorResolveActiveHref(
    targets: List<NativeAnchorTargetInfo>,
    currentActiveHref: String?,
    currentScrollTop: Int,
    boundPx: Float,
    ignoreGap: Boolean
): String? {
    // Targets are sorted by top ascending, and taller targets come first when tops are equal.
    val sortedTargets = targets.sortedWith(
        compareBy<NativeAnchorTargetInfo> { it.scrollTop }
            .thenByDescending { it.height }
    )
    var activeTarget: NativeAnchorTargetInfo? = null
    var activeTop = Float.NEGATIVE_INFINITY
    sortedTargets.forEach { target ->
        val targetTop = target.scrollTop - currentScrollTop
        // A target is "before" when its bottom is above the viewport top. For example, scrollTop
        // 500 and a target at 0 with height 100 gives -400. With ignoreGap, the last such target
        // stays as a fallback.
        val isBeforePoint = targetTop + target.height < 0f
        if (isBeforePoint) {
            if (ignoreGap) {
                activeTarget = target
                activeTop = targetTop
            }
            return@forEach
        }
        // A target qualifies only if its top is at or above boundPx, measured from the viewport
        // top.
        val isCurrentPoint = targetTop <= boundPx
        if (!isCurrentPoint) {
            return@forEach
        }
        if (activeTarget == null) {
            activeTarget = target
            activeTop = targetTop
            return@forEach
        }
        // On equal tops the current active href is kept. Otherwise the lowest qualifying top wins:
        // with boundPx 10, tops -50 and 5 resolve to 5.
        val shouldReplace = if (targetTop == activeTop) {
            target.href == currentActiveHref
        } else {
            targetTop > activeTop
        }
        if (shouldReplace) {
            activeTarget = target
            activeTop = targetTop
        }
    }
    return activeTarget?.href
}

internal fun NativeAnchorLinkSpec.flattenHrefs(): List<String> {
    // The result lists this node's normalized href, then its children depth-first. Hrefs that fail
    // normalization are dropped.
    val current = listOfNotNull(href?.let(::nativeAnchorNormalizeHref))
    val children = children.flatMap { child -> child.flattenHrefs() }
    return current + children
}

/**
 * For example, " intro " becomes "#intro", while "#" and "a#b" both yield null.
 */
fun nativeAnchorNormalizeHref(href: String): String? {
    val trimmedHref = href.trim()
    if (trimmedHref.isEmpty()) {
        return null
    }
    val id = if (trimmedHref.startsWith("#")) {
        trimmedHref.drop(1)
    } else {
        trimmedHref
    }
    return if (id.isEmpty() || '#' in id) {
        null
    } else {
        "#$id"
    }
}

/**
 * An unspecified font size yields an unspecified line height.
 */
private fun TextUnit.nativeAnchorLineHeight(
    ratio: Float
): TextUnit = if (isSpecified) {
    (value * ratio.coerceAtLeast(1f)).sp
} else {
    TextUnit.Unspecified
}

@Composable
internal fun ProvideNativeAnchorState(
    state: NativeAnchorState,
    content: @Composable () -> Unit
) {
    ProvideNativeAnchorStates(listOf(state), content)
}

@Composable
internal fun ProvideNativeAnchorStates(
    states: List<NativeAnchorState>,
    content: @Composable () -> Unit
) {
    // The first state fills the single-state local, which is null for an empty list.
    CompositionLocalProvider(
        LocalNativeAnchorState provides states.firstOrNull(),
        LocalNativeAnchorStates provides states,
        content = content
    )
}
