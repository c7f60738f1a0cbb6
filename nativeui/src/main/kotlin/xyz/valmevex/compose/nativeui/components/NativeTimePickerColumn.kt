/*
 * Renders one scrollable column of a time picker inside a fixed-height frame and keeps the
 * selected entry scrolled into view. Theme tokens and the platform's hover capability are read
 * here and passed to the item builder, which reports taps through onSelect.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.Dp
import xyz.valmevex.compose.nativeui.core.LocalNativePlatformInfo
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

@Composable
internal fun NativeTimePickerColumn(
    items: List<NativeTimeColumnItem>,
    selected: Int?,
    width: Dp,
    firstColumn: Boolean,
    invalidActive: Boolean = false,
    onSelect: (Int) -> Unit,
) {
    val palette = NativeThemeDefaults.palette
    val selectTokens = NativeThemeDefaults.semantic.select
    val metrics = NativeThemeDefaults.metrics
    val motion = NativeThemeDefaults.motion
    val supportsMouseHover = LocalNativePlatformInfo.current.capabilities.supportsMouseHover
    val itemHoverBackground = selectTokens.optionHover
    // The rest background differs from the hover color only in alpha.
    val itemRestBackground = itemHoverBackground.copy(alpha = 0f)
    // If selected is null or absent, indexOfFirst gives -1, which coerceAtLeast turns into 0, so
    // the list starts at its first item.
    val initialIndex = remember(items, selected) {
        items.indexOfFirst { it.value == selected }.coerceAtLeast(0)
    }
    // The initial index applies only when the state is first created; the effect below handles
    // later changes.
    val listState = rememberLazyListState(initialIndex)

    // Keep the selected value scrolled into view.
    LaunchedEffect(selected, items) {
        val selectedIndex = items.indexOfFirst { it.value == selected }.coerceAtLeast(0)
        // An empty list still yields index 0, but there is no item to scroll to.
        if (items.isNotEmpty()) {
            listState.scrollToItem(selectedIndex)
        }
    }

    NativePickerColumnFrame(
        width = width,
        height = NativeTimePickerPanelHeight,
        listState = listState,
        scrollbarItemSize = NativeTimePickerItemHeight,
        content = {
            nativeTimePickerColumnItems(
                items = items,
                selected = selected,
                itemHoverBackground = itemHoverBackground,
                itemRestBackground = itemRestBackground,
                motion = motion,
                palette = palette,
                supportsMouseHover = supportsMouseHover,
                onSelect = onSelect,
                firstColumn = firstColumn,
                metrics = metrics,
                invalidActive = invalidActive,
            )
        },
    )
}
