/*
 * Renders an autocomplete dropdown as a lazy list of menu nodes, sized to fit its content up to a
 * maximum height, with a vertical scrollbar laid over its end edge. Whenever the pending target
 * index or the scroll signal changes, an effect scrolls the list so the pending option is fully
 * visible. Pointer enter and exit events track hover, and hover together with scroll progress
 * decides whether the scrollbar stays visible. Rendering, pending-key changes and selection are
 * passed through to nativeAutoCompleteMenuLazyContent.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import xyz.valmevex.compose.nativeui.core.nativeOnPointerEvent
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

@Composable
private fun NativeAutoCompleteMenu(
    nodes: List<NativeAutoCompleteMenuNode>,
    pendingKey: String?,
    pendingTargetIndex: Int?,
    pendingScrollSignal: Long,
    itemHeight: Dp,
    itemFontSize: TextUnit,
    maxHeight: Dp,
    renderLabel: @Composable (option: NativeAutoCompleteOption, isSelected: Boolean) -> Unit,
    renderOption: @Composable (
        option: NativeAutoCompleteOption,
        isSelected: Boolean,
        onClick: () -> Unit,
    ) -> Unit,
    onPendingChange: (String?) -> Unit,
    onOptionSelect: (NativeAutoCompleteOption) -> Unit,
) {
    val tokens = NativeThemeDefaults.semantic.select
    val listState = rememberLazyListState()
    // Every node counts as one itemHeight, plus vertical padding on both ends, capped at
    // maxHeight. With 5 nodes at 32dp and 4dp padding the menu is 168dp, or 120dp if maxHeight is
    // 120dp.
    val menuHeight = (itemHeight * nodes.size + tokens.menuVerticalPadding * 2).coerceAtMost(maxHeight)

    // Scroll only as far as needed to bring the pending option fully into view.
    LaunchedEffect(pendingTargetIndex, pendingScrollSignal) {
        // A null index means nothing is pending, so no scroll happens. The signal key lets the
        // same index trigger the scroll again.
        val targetIndex = pendingTargetIndex ?: return@LaunchedEffect
        val layout = listState.layoutInfo
        val target = layout.visibleItemsInfo.firstOrNull { it.index == targetIndex }
        if (target == null) {
            // The target is not laid out at all, so the list jumps straight to it instead of
            // scrolling by a measured distance.
            listState.scrollToItem(targetIndex)
            return@LaunchedEffect
        }
        val top = layout.viewportStartOffset
        val bottom = layout.viewportEndOffset
        if (target.offset < top) {
            // The delta is negative here, so the list scrolls back until the item's top meets the
            // viewport top. For example, offset -10 with top 0 gives scrollBy(-10).
            listState.scrollBy((target.offset - top).toFloat())
        } else if (target.offset + target.size > bottom) {
            // Scrolls forward just enough to align the item's bottom edge with the viewport's end.
            // For example, offset 100, size 32 and bottom 120 gives 12.
            listState.scrollBy(((target.offset + target.size) - bottom).toFloat())
        }
    }

    var listHovered by remember { mutableStateOf(false) }
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(menuHeight)
            .nativeOnPointerEvent(PointerEventType.Enter) {
                listHovered = true
            }
            .nativeOnPointerEvent(PointerEventType.Exit) {
                listHovered = false
            },
        contentAlignment = Alignment.TopStart,
    ) {
        // The padding sits inside the fixed height, which matches the padding already added to
        // menuHeight.
        LazyColumn(
            state = listState,
            modifier = Modifier
                .fillMaxWidth()
                .height(menuHeight)
                .padding(
                    top = tokens.menuVerticalPadding,
                    bottom = tokens.menuVerticalPadding,
                ),
        ) {
            nativeAutoCompleteMenuLazyContent(
                nodes = nodes,
                itemHeight = itemHeight,
                pendingKey = pendingKey,
                itemFontSize = itemFontSize,
                renderOption = renderOption,
                renderLabel = renderLabel,
                onPendingKeyChange = onPendingChange,
                onSelect = onOptionSelect,
            )
        }
        // The scrollbar is laid over the list at the end edge and fills the Box's height.
        NativeLazyVerticalScrollbar(
            state = listState,
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .fillMaxHeight(),
            alwaysVisible = nativeAutoCompleteScrollbarVisible(
                hovered = listHovered,
                scrollInProgress = listState.isScrollInProgress,
            ),
            itemHeightDp = itemHeight,
        )
    }
}
