/*
 * Maps a tabs type, size and position to fixed heights, paddings, corner shapes and a row
 * arrangement for the tabs component, and adds a modifier that shows a hand cursor on hover. Each
 * helper is a pure lookup with no shared state. horizontalTabsNavHeight dispatches by type to the
 * per-type tables, so Line and Bar share one table through its bar flag.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

private val NaiveTabsEasing = CubicBezierEasing(0.4f, 0f, 0.2f, 1f)

private const val NaiveTabsBarDurationMillis = 200
private const val NaiveTabsContentDurationMillis = 200

internal val NaiveTabsScrollShadowSize = 10.dp
private const val NaiveTabsScrollShadowAlpha = 0.12f

/**
 * The bar flag selects the tighter variant, so Bar tabs are 4 to 8 dp shorter than Line tabs of
 * the same size; for example, Medium gives 34 dp against 42 dp.
 */
private fun lineTabsNavHeight(size: NativeTabsSize, bar: Boolean): Dp = when (size) {
    NativeTabsSize.Small -> if (bar) 30.dp else 34.dp
    NativeTabsSize.Medium -> if (bar) 34.dp else 42.dp
    NativeTabsSize.Large -> if (bar) 44.dp else 52.dp
}

/**
 * The padding shrinks with the bar flag in step with lineTabsNavHeight; for example, Large drops
 * from 14 dp to 10 dp.
 */
private fun lineTabVerticalPadding(size: NativeTabsSize, bar: Boolean): Dp = when (size) {
    NativeTabsSize.Small -> if (bar) 4.dp else 6.dp
    NativeTabsSize.Medium -> if (bar) 6.dp else 10.dp
    NativeTabsSize.Large -> if (bar) 10.dp else 14.dp
}

internal fun segmentTabHeight(size: NativeTabsSize): Dp = when (size) {
    NativeTabsSize.Small -> 29.dp
    NativeTabsSize.Medium -> 33.dp
    NativeTabsSize.Large -> 37.dp
}



internal fun cardTabHeight(size: NativeTabsSize): Dp = when (size) {
    NativeTabsSize.Small -> 39.dp
    NativeTabsSize.Medium -> 43.dp
    NativeTabsSize.Large -> 50.dp
}

internal fun cardTabHorizontalPadding(size: NativeTabsSize): Dp = when (size) {
    NativeTabsSize.Small -> 16.dp
    NativeTabsSize.Medium -> 20.dp
    NativeTabsSize.Large -> 24.dp
}

internal fun horizontalTabsNavHeight(type: NativeTabsType, size: NativeTabsSize): Dp = when (type) {
    NativeTabsType.Line -> lineTabsNavHeight(size, bar = false)
    NativeTabsType.Bar -> lineTabsNavHeight(size, bar = true)
    NativeTabsType.Card -> cardTabHeight(size)
    // The segment nav is 6 dp taller than its tab, so a Medium segment nav is 33 + 6 = 39 dp.
    NativeTabsType.Segment -> segmentTabHeight(size) + 6.dp
}

/**
 * Card tabs get 2 dp more in the first value of the pair than other types, while the second value
 * depends only on size: 12, 16 or 20 dp.
 */
internal fun verticalTabsPadding(type: NativeTabsType, size: NativeTabsSize): Pair<Dp, Dp> =
    when (type) {
        NativeTabsType.Card -> when (size) {
            NativeTabsSize.Small -> 8.dp to 12.dp
            NativeTabsSize.Medium -> 10.dp to 16.dp
            NativeTabsSize.Large -> 12.dp to 20.dp
        }
        else -> when (size) {
            NativeTabsSize.Small -> 6.dp to 12.dp
            NativeTabsSize.Medium -> 8.dp to 16.dp
            NativeTabsSize.Large -> 10.dp to 20.dp
        }
    }

/**
 * Only the corners on the side named by the position get the radius. Bottom rounds the bottom
 * corners, and every other position, including Left and Right, rounds the top corners.
 */
internal fun horizontalCardTabShape(position: NativeTabsPosition, radius: Dp) =
    when (position) {
        NativeTabsPosition.Bottom -> RoundedCornerShape(
            bottomStart = radius,
            bottomEnd = radius,
        )
        else -> RoundedCornerShape(
            topStart = radius,
            topEnd = radius,
        )
    }

/**
 * Right rounds the end corners, and any other position falls through to rounded start corners.
 */
internal fun verticalCardTabShape(position: NativeTabsPosition, radius: Dp) =
    when (position) {
        NativeTabsPosition.Right -> RoundedCornerShape(
            topEnd = radius,
            bottomEnd = radius,
        )
        else -> RoundedCornerShape(
            topStart = radius,
            bottomStart = radius,
        )
    }

private fun horizontalTabArrangement(
    fillEqual: Boolean,
    justifyContent: NativeTabsJustifyContent?,
    itemSpacing: Dp,
): Arrangement.Horizontal {
    // fillEqual takes precedence, so justifyContent and itemSpacing are both ignored when it is
    // set.
    if (fillEqual) return Arrangement.SpaceEvenly
    // Only Start, Center, End and null apply itemSpacing, while the Space variants spread free
    // room on their own and ignore it. A null justifyContent behaves like Start.
    return when (justifyContent) {
        NativeTabsJustifyContent.SpaceBetween -> Arrangement.SpaceBetween
        NativeTabsJustifyContent.SpaceAround -> Arrangement.SpaceAround
        NativeTabsJustifyContent.SpaceEvenly -> Arrangement.SpaceEvenly
        NativeTabsJustifyContent.Center -> Arrangement.spacedBy(itemSpacing, Alignment.CenterHorizontally)
        NativeTabsJustifyContent.End -> Arrangement.spacedBy(itemSpacing, Alignment.End)
        NativeTabsJustifyContent.Start, null -> Arrangement.spacedBy(itemSpacing)
    }
}

private fun Modifier.cursorPointer(pointerEnabled: Boolean): Modifier =
    if (pointerEnabled) {
        pointerHoverIcon(PointerIcon.Hand)
    } else {
        // Returning the receiver leaves the modifier chain unchanged when the pointer icon is
        // disabled.
        this
    }
