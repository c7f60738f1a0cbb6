package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/** How the strip sizes its tabs: every tab takes an equal share of the width. */
enum class NativeUiTabSizeMode { EqualWidth }

/** Where a tab's icon and label sit inside the tab: centred. */
enum class NativeUiTabContentPosition { ContentCentered }

/** Spacing density of the strip's tabs. */
enum class NativeUiComponentDensity { Comfortable }

/** Shape overrides for the tab strip; the strip's corner comes from its caller. */
class NativeUiTabsShapes

/** Colour overrides for the tab strip; the strip takes its colours from the theme palette. */
class NativeUiTabsColors

/** A desktop window always has a pointer that can hover, so selection may follow focus. */
@Composable
internal fun rememberHoverForCursor(): Boolean = true

/**
 * The tab strip behind the tracker-style [NativeTabs]: equal-width tabs in one row, the selected
 * one filled with [indicatorColor] in [corner]. A click, or focus when [selectionFollowsFocus],
 * reports the index through [onSelected]. [pillFrame] wraps the strip in a bordered rim.
 */
@Composable
internal fun NativeUiTabStrip(
    items: List<String>,
    selectedIndex: Int,
    onSelected: (Int) -> Unit,
    modifier: Modifier,
    itemIcon: ((Int) -> ImageVector?)?,
    animated: Boolean,
    selectionFollowsFocus: Boolean,
    indicatorColor: Color,
    sizeMode: NativeUiTabSizeMode,
    itemContentPosition: NativeUiTabContentPosition,
    shapes: NativeUiTabsShapes,
    colors: NativeUiTabsColors,
    namespace: String,
    pillFrame: Boolean,
    corner: Shape,
    leadingClusterSlop: Dp,
    density: NativeUiComponentDensity,
    minHeight: Dp,
    maxHeight: Dp,
    itemKey: ((Int) -> Any?)?,
    itemContentType: ((Int) -> Any?)?,
    itemSemanticsTag: ((Int) -> String)?,
) {
    val palette = NativeThemeDefaults.palette
    val motion = NativeThemeDefaults.motion
    val frame = if (pillFrame) {
        Modifier.heightIn(min = 40.dp).border(1.dp, palette.border, corner).padding(4.dp)
    } else {
        Modifier
    }
    LazyRow(
        modifier = modifier.padding(start = leadingClusterSlop).then(frame).heightIn(min = minHeight, max = maxHeight),
        horizontalArrangement = if (sizeMode == NativeUiTabSizeMode.EqualWidth) Arrangement.Start else Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        items(
            count = items.size,
            key = itemKey?.let { key -> { index: Int -> key(index) ?: index } },
            contentType = { index -> itemContentType?.invoke(index) },
        ) { index ->
            val selected = index == selectedIndex
            val fill by animateColorAsState(
                targetValue = if (selected) indicatorColor else Color.Transparent,
                animationSpec = if (animated) tween(motion.durationMid) else snap(),
                label = "nativeUiTabFill",
            )
            val width = when (sizeMode) {
                NativeUiTabSizeMode.EqualWidth -> Modifier.fillParentMaxWidth(1f / items.size)
            }
            val padding = when (density) {
                NativeUiComponentDensity.Comfortable -> Modifier.padding(horizontal = 12.dp, vertical = 8.dp)
            }
            val alignment = when (itemContentPosition) {
                NativeUiTabContentPosition.ContentCentered -> Alignment.Center
            }
            Box(
                modifier = width
                    .fillMaxHeight()
                    .testTag(itemSemanticsTag?.invoke(index) ?: "$namespace-tab-$index")
                    .clip(corner)
                    .background(fill, corner)
                    .onFocusChanged { if (it.isFocused && selectionFollowsFocus && !selected) onSelected(index) }
                    .clickable { onSelected(index) }
                    .pointerHoverIcon(nativeClickablePointerIcon(true))
                    .then(padding),
                contentAlignment = alignment,
            ) {
                val tint = if (selected) palette.primary else palette.text
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                    itemIcon?.invoke(index)?.let { Icon(it, contentDescription = null, modifier = Modifier.size(16.dp), tint = tint) }
                    Text(items[index], color = tint, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
            }
        }
    }
}
