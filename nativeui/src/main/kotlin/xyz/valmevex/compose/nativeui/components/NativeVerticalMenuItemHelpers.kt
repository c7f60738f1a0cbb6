/*
 * Private helpers for a vertical menu item. Extension readers unwrap State values for hover,
 * focus, sizes, label alpha and colors. A layout callback reports an item's top and bottom pixel
 * offsets relative to the menu content. Composable slots render an option's icon and label, with
 * the label drawn under the item's text color.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Each reader returns the State's current value, so a read inside composition or a draw lambda
 * subscribes that scope to changes.
 */
private fun State<Boolean>.NativeVerticalMenuItemHovered(): Boolean {
    return this.value
}
private fun State<Boolean>.NativeVerticalMenuItemFocused(): Boolean {
    return this.value
}
/**
 * These Dp readers return a dp count, not pixels: 16.dp gives 16f.
 */
private fun State<Dp>.NativeVerticalMenuItemPaddingStart(): Float {
    return this.value.value
}
private fun State<Dp>.NativeVerticalMenuItemIconSize(): Float {
    return this.value.value
}
private fun State<Dp>.NativeVerticalMenuItemIconMarginRight(): Float {
    return this.value.value
}
private fun State<Float>.NativeVerticalMenuItemLabelAlpha(): Float {
    return this.value
}
private fun State<Color>.NativeVerticalMenuItemOverlayColor(): Color {
    return this.value
}
private fun State<Color>.NativeVerticalMenuItemTextColor(): Color {
    return this.value
}
private fun State<Color>.NativeVerticalMenuItemIconColor(): Color {
    return this.value
}
private fun State<Color>.NativeVerticalMenuItemArrowColor(): Color {
    return this.value
}

// ═══ 垂直菜单项布局回调 ═══
private fun NativeVerticalMenuItemPositioned(
    menuContentCoordinates: LayoutCoordinates?,
    onPositioned: ((Int, Int) -> Unit)?,
    coordinates: LayoutCoordinates,
) {
    // Until the menu content has coordinates there is nothing to measure against, so the callback
    // is skipped.
    val content = menuContentCoordinates ?: return
    val offset = content.localPositionOf(coordinates, Offset.Zero)
    // The offset is truncated toward zero: a top of 48.7 px with a height of 40 reports (48, 88).
    val top = offset.y.toInt()
    onPositioned?.invoke(top, top + coordinates.size.height)
}

// ═══ 垂直菜单项的图标/文本插槽 ═══

@Composable
private fun NativeVerticalMenuItemRenderIcon(
    renderIcon: @Composable ((NativeMenuOption) -> Unit),
    option: NativeMenuOption,
) {
    renderIcon(option)
}

@Composable
private fun NativeVerticalMenuItemIcon(option: NativeMenuOption) {
    // An option without an icon emits nothing.
    option.icon?.invoke()
}

@Composable
private fun NativeVerticalMenuItemLabel(
    textColor: State<Color>,
    renderLabel: @Composable ((NativeMenuOption) -> Unit),
    option: NativeMenuOption,
) {
    // Children that read LocalContentColor take the text color unless they set their own.
    CompositionLocalProvider(
        LocalContentColor provides textColor.NativeVerticalMenuItemTextColor()
    ) {
        renderLabel(option)
    }
}
