/*
 * Supplies the shared pieces for anchor navigation on desktop Compose. Link text gets a color,
 * size, weight and derived line height, and links get a start padding chosen by anchor type, rail
 * and nesting level. A NativeAnchorState scrolls to a known href, and the active href is worked
 * out from measured target positions. Programmatic scrolls flip skipScrollHandling and the locked
 * fields in a set order. States reach content through two composition locals that are always set
 * together.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.isSpecified
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import xyz.valmevex.compose.nativeui.theme.NativeAnchorTokens
import kotlin.math.roundToInt

/**
 * Holds the first entry of LocalNativeAnchorStates, or null when the provided list is empty.
 */
private val LocalNativeAnchorState = staticCompositionLocalOf<NativeAnchorState?> { null }

private val LocalNativeAnchorStates = staticCompositionLocalOf<List<NativeAnchorState>> { emptyList() }

@Composable
private fun NativeAnchorTextProvider(
    tokens: NativeAnchorTokens,
    color: Color = tokens.linkTextColor,
    content: @Composable () -> Unit,
) {
    // Font size times a ratio floored at 1, so 14sp with ratio 1.5 gives 21sp, while ratio 0.8
    // gives 14sp.
    val lineHeight = nativeAnchorLineHeight(tokens.linkFontSize, tokens.linkLineHeightRatio)
    // The color goes into both LocalContentColor and the TextStyle, so content reading either one
    // sees the same color.
    CompositionLocalProvider(LocalContentColor provides color) {
        ProvideTextStyle(
            value = TextStyle(
                color = color,
                fontSize = tokens.linkFontSize,
                lineHeight = lineHeight,
                fontWeight = tokens.linkFontWeight,
            ),
        ) {
            content()
        }
    }
}

private fun nativeAnchorLinkStartPadding(
    type: NativeAnchorType,
    showRail: Boolean,
    level: Int,
    tokens: NativeAnchorTokens,
): Dp = when {
    // Block anchors use block padding whatever the rail or level, and only top-level links without
    // a rail get zero.
    type == NativeAnchorType.Block -> tokens.blockPaddingHorizontal
    !showRail && level <= 0 -> 0.dp
    else -> tokens.linkPaddingStart
}

private fun NativeAnchorState.scrollToAnchorHref(
    scope: CoroutineScope,
    href: String,
    updateTargetedHref: Boolean,
) {
    // An href missing from targetMap changes nothing and launches no scroll.
    val target = targetMap[href] ?: return
    if (updateTargetedHref) {
        targetedHref = href
    }
    scope.launch {
        // Programmatic navigation sets the active href directly and suspends
        // scroll handling; once the scroll ends, the href is locked at the
        // reached scroll position.
        skipScrollHandling = true
        lockedActiveHref = null
        lockedActiveScrollTop = null
        activeHref = href
        try {
            scrollState.animateScrollTo(
                // Exact snap target: no anchor offset is subtracted.
                target.scrollTop.roundToInt().coerceIn(0, scrollState.maxValue),
            )
        } finally {
            // Runs even if the animation is cancelled, so scroll handling is always re-enabled and
            // locked at the position actually reached.
            lockedActiveHref = href
            lockedActiveScrollTop = scrollState.value
            skipScrollHandling = false
        }
    }
}

/**
 * Turns a content-space top into a viewport-relative one; content top 500 with scroll 120 gives
 * top 380 and scrollTop 500.
 */
public fun nativeAnchorTargetInfoFromContentPosition(
    href: String,
    targetTopInContent: Float,
    targetHeight: Float,
    currentScrollTop: Int,
): NativeAnchorTargetInfo = NativeAnchorTargetInfo(
    href = href,
    top = targetTopInContent - currentScrollTop,
    height = targetHeight,
    scrollTop = targetTopInContent,
)

public fun nativeAnchorResolveActiveHref(
    targets: List<NativeAnchorTargetInfo>,
    currentActiveHref: String?,
    boundPx: Float,
    ignoreGap: Boolean,
): String? {
    // Sorted by top ascending, with taller targets first when tops tie.
    val sortedTargets = targets.sortedWith(
        compareBy<NativeAnchorTargetInfo> { it.top }
            .thenByDescending { it.height },
    )
    var validTarget: NativeAnchorTargetInfo? = null
    for (target in sortedTargets) {
        validTarget = when {
            // A target whose bottom is above the viewport is taken only when ignoreGap is set,
            // otherwise the earlier pick stands.
            target.top + target.height < 0f ->
                when {
                    ignoreGap -> target
                    else -> validTarget
                }

            // Among targets at or above the bound, the lowest wins; with tops -50, 30 and 200 and
            // bound 100, the result is 30.
            target.top <= boundPx ->
                when {
                    validTarget == null -> target
                    // On an equal top, the current active href is kept to avoid switching between
                    // tied targets.
                    target.top == validTarget.top && target.href == currentActiveHref -> target
                    target.top > validTarget.top -> target
                    else -> validTarget
                }

            else -> validTarget
        }
    }
    return validTarget?.href
}

/**
 * Depth-first with each parent before its children; null hrefs are skipped and the others
 * normalized.
 */
private fun NativeAnchorLinkSpec.flattenHrefs(): List<String> =
    listOfNotNull(href?.let(::nativeAnchorNormalizeHref)) +
        children.flatMap { it.flattenHrefs() }

/**
 * " intro " becomes "#intro", and "#intro" stays unchanged.
 */
internal fun nativeAnchorNormalizeHref(href: String): String =
    href.trim().let { trimmed -> if (trimmed.startsWith("#")) trimmed else "#$trimmed" }

private fun nativeAnchorLineHeight(
    fontSize: androidx.compose.ui.unit.TextUnit,
    ratio: Float,
) = if (fontSize.isSpecified) {
    (fontSize.value * ratio.coerceAtLeast(1f)).sp
} else {
    // An unspecified font size leaves line height unspecified rather than multiplying an undefined
    // value.
    androidx.compose.ui.unit.TextUnit.Unspecified
}

@Composable
internal fun ProvideNativeAnchorState(
    state: NativeAnchorState,
    content: @Composable () -> Unit,
) {
    ProvideNativeAnchorStates(
        states = listOf(state),
        content = content,
    )
}

@Composable
private fun ProvideNativeAnchorStates(
    states: List<NativeAnchorState>,
    content: @Composable () -> Unit,
) {
    CompositionLocalProvider(
        LocalNativeAnchorState provides states.firstOrNull(),
        LocalNativeAnchorStates provides states,
        content = content,
    )
}
