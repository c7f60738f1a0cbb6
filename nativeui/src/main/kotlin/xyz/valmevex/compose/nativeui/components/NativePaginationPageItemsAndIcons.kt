/*
 * Computes which page buttons and jump markers a pagination bar shows, and draws its arrow,
 * double-arrow and three-dot icons on a Canvas. Page size resolves first, then the page count, and
 * both feed nativePaginationCreatePageItemsInfo, which returns the ordered item list with the jump
 * targets. The icon helpers describe shapes on a fixed 20-unit grid, or 16 units for the dots, and
 * scale them to whatever size the Canvas gets, so one path serves every NativeSize. The size
 * extensions map Tiny onto the Small tokens.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.min
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.theme.NativePaginationTokens
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * Draws a single chevron using the current content color, so it follows whatever color the
 * enclosing button provides.
 */
@Composable
internal fun NativePaginationArrow(forward: Boolean, size: NativeSize) {
    val color = LocalContentColor.current
    Canvas(Modifier.size(NativeThemeDefaults.semantic.pagination.buttonIconSize(size))) {
        val stroke = Stroke(
            width = 2.dp.toPx(),
            cap = StrokeCap.Round,
            join = StrokeJoin.Round,
        )
        val path = if (forward) nativePaginationForwardIconPath() else nativePaginationBackwardIconPath()
        drawPath(path = path, color = color, style = stroke)
    }
}

/**
 * When inactive, draws the three-dot ellipsis in the same box; the double chevron appears only
 * while active.
 */
@Composable
internal fun NativePaginationFastIcon(backward: Boolean, size: NativeSize, active: Boolean) {
    val color = LocalContentColor.current
    Canvas(Modifier.size(NativeThemeDefaults.semantic.pagination.buttonIconSize(size))) {
        val stroke = Stroke(
            width = 2.dp.toPx(),
            cap = StrokeCap.Round,
            join = StrokeJoin.Round,
        )
        if (active) {
            val path = if (backward) nativePaginationFastBackwardIconPath() else nativePaginationFastForwardIconPath()
            drawPath(path = path, color = color, style = stroke)
        } else {
            nativePaginationDrawMoreIcon(color)
        }
    }
}

/**
 * Resolution order is the explicit value, then the first option, then 10, and the result is never
 * below 1; with null and an empty list it returns 10.
 */
internal fun nativePaginationDefaultPageSize(
    defaultPageSize: Int?,
    pageSizes: List<NativePaginationSizeOption>,
): Int = (defaultPageSize ?: pageSizes.firstOrNull()?.value ?: 10).coerceAtLeast(1)

/**
 * Page count always stays at least 1 and never divides by zero, because pageSize is clamped to 1
 * first.
 */
internal fun nativePaginationPageCount(
    itemCount: Int?,
    pageCount: Int?,
    defaultPageCount: Int,
    pageSize: Int,
): Int {
    val safePageSize = pageSize.coerceAtLeast(1)
    return when {
        // An item count takes priority over pageCount: 25 items at size 10 give ceil(2.5) = 3, and
        // 0 items give 0, which is raised to 1.
        itemCount != null -> ceil(itemCount.coerceAtLeast(0).toDouble() / safePageSize).toInt().coerceAtLeast(1)
        pageCount != null -> pageCount.coerceAtLeast(1)
        else -> defaultPageCount.coerceAtLeast(1)
    }
}

/**
 * Builds the visible sequence: first page, a fast-backward marker or page 2, a window around the
 * current page, a fast-forward marker or the second-to-last page, and then the last page.
 */
internal fun nativePaginationCreatePageItemsInfo(
    currentPage: Int,
    pageCount: Int,
    pageSlot: Int,
    showQuickJumpDropdown: Boolean,
): NativePaginationPageItemsInfo {
    val safePageCount = pageCount.coerceAtLeast(1)
    val safeCurrentPage = currentPage.coerceIn(1, safePageCount)
    // Fewer than 5 slots cannot fit both endpoints, both neighbors or markers, and the current
    // page, so 5 is the floor.
    val safePageSlots = pageSlot.coerceAtLeast(5)

    // With one or two pages the window arithmetic below would produce inverted bounds, so these
    // cases return fixed lists.
    if (safePageCount == 1) {
        return NativePaginationPageItemsInfo(
            hasFastBackward = false,
            hasFastForward = false,
            fastBackwardTo = 1,
            fastForwardTo = 1,
            items = listOf(
                NativePaginationPageItem(
                    type = NativePaginationItemType.Page,
                    page = 1,
                    active = safeCurrentPage == 1,
                ),
            ),
        )
    }
    if (safePageCount == 2) {
        return NativePaginationPageItemsInfo(
            hasFastBackward = false,
            hasFastForward = false,
            fastBackwardTo = 1,
            fastForwardTo = 2,
            items = listOf(
                NativePaginationPageItem(
                    type = NativePaginationItemType.Page,
                    page = 1,
                    active = safeCurrentPage == 1,
                ),
                NativePaginationPageItem(
                    type = NativePaginationItemType.Page,
                    page = 2,
                    active = safeCurrentPage == 2,
                    mayBeFastBackward = true,
                ),
            ),
        )
    }

    // Window of page items around the current page, kept clear of the first and last two pages.
    val startPage = 1
    val endPage = safePageCount
    var pageItemStart = safeCurrentPage
    var pageItemEnd = safeCurrentPage
    // Extra slots beyond 5 are split around the current page, with any odd slot going after it.
    val offset = (safePageSlots - 5) / 2.0
    pageItemEnd += ceil(offset).toInt()
    // For 10 pages, current page 5 and 7 slots, the offset is 1, so the end is 6, raised to at
    // least 5 and capped at 8, giving 6.
    pageItemEnd = pageItemEnd.coerceAtLeast(startPage + safePageSlots - 3).coerceAtMost(endPage - 2)
    pageItemStart -= floor(offset).toInt()
    // Same example: 5 - 1 = 4, capped at 6 and raised to at least 3, giving a start of 4; a page
    // near either edge gets the window pushed inward so it keeps its full width.
    pageItemStart = pageItemStart.coerceAtMost(endPage - safePageSlots + 3).coerceAtLeast(startPage + 2)

    // In the example, 4 > 3 and 6 < 8, so the list is 1, fast-backward (2 to 3), 4, 5, 6,
    // fast-forward (7 to 9), 10.
    val hasFastPrev = pageItemStart > startPage + 2
    val hasFastNext = pageItemEnd < endPage - 2
    val pageItems = mutableListOf<NativePaginationPageItem>()
    pageItems +=
        NativePaginationPageItem(
            type = NativePaginationItemType.Page,
            page = startPage,
            active = safeCurrentPage == startPage,
        )

    if (hasFastPrev) {
        pageItems +=
            NativePaginationPageItem(
                type = NativePaginationItemType.FastBackward,
                options = if (showQuickJumpDropdown) {
                    ((startPage + 1) until pageItemStart).toList()
                } else {
                    null
                },
            )
    } else if (endPage >= startPage + 1) {
        pageItems +=
            NativePaginationPageItem(
                type = NativePaginationItemType.Page,
                page = startPage + 1,
                active = safeCurrentPage == startPage + 1,
                mayBeFastBackward = true,
            )
    }

    // With 3 pages the start becomes 3 and the end becomes 1, so this loop adds nothing and the
    // neighbor branches supply pages 2 and 3.
    for (page in pageItemStart..pageItemEnd) {
        pageItems +=
            NativePaginationPageItem(
                type = NativePaginationItemType.Page,
                page = page,
                active = safeCurrentPage == page,
            )
    }

    if (hasFastNext) {
        pageItems +=
            NativePaginationPageItem(
                type = NativePaginationItemType.FastForward,
                options = if (showQuickJumpDropdown) {
                    (pageItemEnd + 1 until endPage).toList()
                } else {
                    null
                },
            )
    } else if (pageItemEnd == endPage - 2 && pageItems.lastOrNull()?.page != endPage - 1) {
        pageItems +=
            NativePaginationPageItem(
                type = NativePaginationItemType.Page,
                page = endPage - 1,
                active = safeCurrentPage == endPage - 1,
                mayBeFastForward = true,
            )
    }

    // Adds the last page unless the list already ends with it.
    if (pageItems.lastOrNull()?.page != endPage) {
        pageItems +=
            NativePaginationPageItem(
                type = NativePaginationItemType.Page,
                page = endPage,
                active = safeCurrentPage == endPage,
            )
    }

    // Jump targets land on the page just outside the window, or on the first or last page when
    // there is no marker.
    return NativePaginationPageItemsInfo(
        hasFastBackward = hasFastPrev,
        hasFastForward = hasFastNext,
        fastBackwardTo = if (hasFastPrev) pageItemStart - 1 else 1,
        fastForwardTo = if (hasFastNext) pageItemEnd + 1 else endPage,
        items = pageItems,
    )
}

/**
 * Steps one size down, stopping at Tiny.
 */
internal fun NativeSize.smallerNativePaginationSize(): NativeSize = when (this) {
    NativeSize.Tiny, NativeSize.Small -> NativeSize.Tiny
    NativeSize.Medium -> NativeSize.Small
    NativeSize.Large -> NativeSize.Medium
}

/**
 * Returns the fallback when the color is fully transparent.
 */
internal fun nativePaginationTransparentEndpoint(color: Color, fallback: Color): Color = if (color.alpha <= 0f) fallback else color

/**
 * Coordinates are in the 20 by 20 grid of nativePaginationIconPath, so the chevron spans x 7 to 11
 * around the center line y = 10.
 */
internal fun DrawScope.nativePaginationForwardIconPath(): Path = nativePaginationIconPath {
    moveTo(7f, 14f)
    lineTo(11f, 10f)
    lineTo(7f, 6f)
}

internal fun DrawScope.nativePaginationBackwardIconPath(): Path = nativePaginationIconPath {
    moveTo(11f, 14f)
    lineTo(7f, 10f)
    lineTo(11f, 6f)
}

/**
 * Two chevrons offset by 6 units, each with the same shape as the single arrow.
 */
internal fun DrawScope.nativePaginationFastBackwardIconPath(): Path = nativePaginationIconPath {
    moveTo(15f, 14f)
    lineTo(11f, 10f)
    lineTo(15f, 6f)
    moveTo(9f, 14f)
    lineTo(5f, 10f)
    lineTo(9f, 6f)
}

internal fun DrawScope.nativePaginationFastForwardIconPath(): Path = nativePaginationIconPath {
    moveTo(5f, 14f)
    lineTo(9f, 10f)
    lineTo(5f, 6f)
    moveTo(11f, 14f)
    lineTo(15f, 10f)
    lineTo(11f, 6f)
}

/**
 * Dots sit at x 4, 8 and 12 on y 8 of a 16-unit grid; taking the smaller scale as the radius keeps
 * them circular on a non-square canvas.
 */
internal fun DrawScope.nativePaginationDrawMoreIcon(color: Color) {
    val scaleX = size.width / 16f
    val scaleY = size.height / 16f
    val radius = min(scaleX, scaleY)
    listOf(4f, 8f, 12f).forEach { x ->
        drawCircle(color, radius, Offset(x * scaleX, 8f * scaleY))
    }
}

/**
 * The builder receives the path plus separate x and y scale factors, so a 20-unit grid coordinate
 * becomes canvas pixels; on a 16 px canvas one unit is 0.8 px.
 */
internal fun DrawScope.nativePaginationIconPath(
    viewBoxWidth: Float = 20f,
    viewBoxHeight: Float = 20f,
    build: NativePaginationPathBuilder.() -> Unit,
): Path {
    val path = Path()
    NativePaginationPathBuilder(path, size.width / viewBoxWidth, size.height / viewBoxHeight).build()
    return path
}

/**
 * Tiny and Small share the small token, so only three item sizes exist.
 */
internal fun NativePaginationTokens.itemSize(size: NativeSize): Dp = when (size) {
    NativeSize.Tiny, NativeSize.Small -> itemSizeSmall
    NativeSize.Medium -> itemSizeMedium
    NativeSize.Large -> itemSizeLarge
}

internal fun NativePaginationTokens.itemFontSize(size: NativeSize): TextUnit = when (size) {
    NativeSize.Tiny, NativeSize.Small -> itemFontSizeSmall
    NativeSize.Medium -> itemFontSizeMedium
    NativeSize.Large -> itemFontSizeLarge
}
