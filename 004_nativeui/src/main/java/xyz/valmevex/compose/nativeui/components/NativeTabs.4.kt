package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun NativeTabs(
    items: List<String>,
    selectedIndex: Int,
    onSelected: (Int) -> Unit,
    trackerTabs: Boolean,
    modifier: Modifier = Modifier,
    itemIcon: ((Int) -> ImageVector?)? = null,
    animated: Boolean = false,
    placement: NativeTabsPosition = NativeTabsPosition.Top,
    displayDirective: NativeTabsDisplayDirective = NativeTabsDisplayDirective.If,
    indicatorColor: Color = NativeUiMaterial.colorScheme().primary.copy(alpha = 0.18f),
    tabSizeMode: NativeUiTabSizeMode = NativeUiTabSizeMode.EqualWidth,
    tabContentPosition: NativeUiTabContentPosition = NativeUiTabContentPosition.ContentCentered,
    shapes: NativeUiTabsShapes = NativeUiTabsShapes(),
    colors: NativeUiTabsColors = NativeUiTabsColors(),
    /** Match overlay detail header (~40dp) + pill rim; set false for a flush tab strip. */
    pillFrame: Boolean = false,
    density: NativeUiComponentDensity = NativeUiComponentDensity.Comfortable,
    minHeight: Dp = Dp.Unspecified,
    maxHeight: Dp = Dp.Unspecified,
    itemKey: ((Int) -> Any?)? = null,
    itemContentType: ((Int) -> Any?)? = null,
    itemSemanticsTag: ((Int) -> String)? = null,
) {
    // An empty list or an out-of-range selection renders nothing at all, not even the tab strip.
    if (items.isEmpty() || selectedIndex !in items.indices) return
    val corner =
        if (placement == NativeTabsPosition.Left || placement == NativeTabsPosition.Right) {
            MaterialTheme.shapes.medium
        } else {
            // A 999dp radius is clamped to half the strip height, which gives horizontal strips a
            // full pill shape. Vertical placements use the theme's medium corners instead.
            RoundedCornerShape(999.dp)
        }
    // && short-circuits, so rememberHoverForCursor is only called while trackerTabs is true.
    // Toggling trackerTabs therefore changes which composable calls run here. When it is false,
    // selection never follows focus.
    val sel = trackerTabs && rememberHoverForCursor()
    NativeTabsPlacementLayout(
        placement = placement,
        modifier = modifier,
    ) {
        NativeUiTabStrip(
            items = items,
            selectedIndex = selectedIndex,
            onSelected = onSelected,
            modifier = Modifier,
            itemIcon = itemIcon,
            animated = animated,
            selectionFollowsFocus = sel,
            indicatorColor = indicatorColor,
            sizeMode = tabSizeMode,
            itemContentPosition = tabContentPosition,
            shapes = shapes,
            colors = colors,
            namespace = "overlay",
            pillFrame = pillFrame,
            corner = corner,
            leadingClusterSlop =
                if (pillFrame) {
                    8.dp
                } else {
                    46.dp
                },
            density = density,
            minHeight = minHeight,
            maxHeight = maxHeight,
            itemKey = itemKey,
            itemContentType = itemContentType,
            itemSemanticsTag = itemSemanticsTag,
        )
    }
}

@Composable
private fun NativeTabsPlacementLayout(
    placement: NativeTabsPosition,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // Top and Bottom build the same column, and Start and End the same row. Only the axis and the
    // gap (6dp or 8dp) depend on placement.
    when (placement) {
        NativeTabsPosition.Top -> Column(modifier, verticalArrangement = Arrangement.spacedBy(6.dp)) { content() }
        NativeTabsPosition.Bottom -> Column(modifier, verticalArrangement = Arrangement.spacedBy(6.dp)) { content() }
        NativeTabsPosition.Left -> Row(modifier, horizontalArrangement = Arrangement.spacedBy(8.dp)) { content() }
        NativeTabsPosition.Right -> Row(modifier, horizontalArrangement = Arrangement.spacedBy(8.dp)) { content() }
    }
}
