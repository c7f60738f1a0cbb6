/*
 * Holds the pane-level helpers for a tabbed view. One draws a one-dp border on a chosen edge of
 * the navigation area. Several plain indexed lookups read from the pane and key lists. The rest
 * builds the horizontal slide-and-fade transition used when the selected index changes, with the
 * direction taken from comparing the old and new index.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.runtime.Composable
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.theme.NativePalette

/**
 * Shared by all four 200 ms tweens, so the enter and exit halves stay in step.
 */
private val NaiveTabsEasing = CubicBezierEasing(0.4f, 0f, 0.2f, 1f)

// Draws a one-dp border line along the given edge of the tab navigation area.
internal fun DrawScope.drawTabsNavEdge(
    edge: TabsNavEdge,
    palette: NativePalette,
) {
    // Converted with the draw scope's density. Bottom and End subtract this width from the size so
    // the line stays inside the bounds; for a 48 px tall area and a 2 px line, Bottom starts at y
    // = 46.
    val line = 1.dp.toPx()
    when (edge) {
        TabsNavEdge.Top -> drawRect(palette.border, Offset.Zero, Size(size.width, line))
        TabsNavEdge.Bottom -> drawRect(palette.border, Offset(0f, size.height - line), Size(size.width, line))
        TabsNavEdge.Start -> drawRect(palette.border, Offset.Zero, Size(line, size.height))
        TabsNavEdge.End -> drawRect(palette.border, Offset(size.width - line, 0f), Size(line, size.height))
    }
}

/**
 * Like the other indexed lookups here, this expects an index within the list and throws
 * IndexOutOfBoundsException otherwise.
 */
private fun paneDisplayDirective(
    panes: List<NativeTabPane>,
    index: Int,
) = panes[index].displayDirective

private fun paneName(
    panes: List<NativeTabPane>,
    index: Int,
) = panes[index].name

@Composable
private fun paneContent(
    content: @Composable (NativeTabPane) -> Unit,
    panes: List<NativeTabPane>,
    index: Int,
) {
    content(panes[index])
}

/**
 * The key is the index itself, so equal indices count as the same content.
 */
private fun indexKey(index: Int) = index

// Slides toward the direction of the index change while cross-fading.
private fun animatedContentTransform(animatedContent: AnimatedContentTransitionScope<Int>): ContentTransform {
    // Going from index 1 to 3 gives 1; going from 3 to 1, or staying on the same index, gives -1.
    val direction = if (animatedContent.targetState > animatedContent.initialState) 1 else -1
    return (
        slideInHorizontally(
            animationSpec = tween(200, easing = NaiveTabsEasing),
        ) { slideInOffset(direction = direction) } +
            fadeIn(
                animationSpec = tween(200, easing = NaiveTabsEasing),
                initialAlpha = 0f,
            )
    ) togetherWith
        (
            slideOutHorizontally(
                animationSpec = tween(200, easing = NaiveTabsEasing),
            ) { slideOutOffset(direction = direction) } +
                fadeOut(
                    animationSpec = tween(200, easing = NaiveTabsEasing),
                    targetAlpha = 0f,
                )
        )
}

/**
 * Pixels, not dp, and the width passed to the slide lambda is ignored. With direction 1, new
 * content starts 32 px to the right, while the old content leaves 32 px to the left.
 */
private fun slideInOffset(
    direction: Int,
): Int = 32 * direction

private fun slideOutOffset(
    direction: Int,
): Int = -32 * direction

private fun itemKey(
    itemKeys: List<Any>,
    index: Int,
) = itemKeys[index]
