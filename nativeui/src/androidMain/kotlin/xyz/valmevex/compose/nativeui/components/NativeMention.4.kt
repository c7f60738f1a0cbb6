/*
 * Renders the mention dropdown as a box holding a lazy list and a vertical scrollbar. The height
 * grows with the option count up to maxHeight. An effect scrolls the pending option into view when
 * its index or the scroll signal changes. Pointer enter and exit set a hover flag that feeds the
 * scrollbar's visibility, and nativeMentionMenuItems emits the rows with the passed callbacks.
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

// Menu of the native mention list: sizes the list, keeps the pending option in view,
// and hosts the scrollbar and hover tracking.
@Composable
private fun NativeMentionMenu(
    options: List<NativeMentionOption>,
    pendingIndex: Int,
    pendingScrollSignal: Long,
    itemHeight: Dp,
    itemFontSize: TextUnit,
    maxHeight: Dp,
    scrollbarEnabled: Boolean,
    scrollbarWidth: Dp,
    renderLabel: @Composable (NativeMentionRenderState) -> Unit,
    onPendingChange: (Int) -> Unit,
    onOptionSelect: (NativeMentionOption) -> Unit,
) {
    val select = NativeThemeDefaults.semantic.select
    val listState = rememberLazyListState()
    // With itemHeight 32dp, 3 options and 4dp padding the box is 96 + 8 = 104dp; 10 options give
    // 328dp, which is capped to a 240dp maxHeight.
    val height = (itemHeight * options.size + select.menuVerticalPadding * 2).coerceAtMost(maxHeight)
    // Brings the pending option into the viewport, scrolling only as far as needed.
    LaunchedEffect(pendingIndex, pendingScrollSignal) {
        // Changing pendingScrollSignal reruns this even if the index is unchanged; an out-of-range
        // index, including any index on an empty list, does nothing.
        if (pendingIndex in options.indices) {
            val targetIndex = pendingIndex
            val layoutInfo = listState.layoutInfo
            val target = layoutInfo.visibleItemsInfo.firstOrNull { it.index == targetIndex }
            // The target is not laid out, so jump straight to it, which places it at the top of
            // the list.
            if (target == null) {
                listState.scrollToItem(targetIndex)
                return@LaunchedEffect
            }
            // The item is cut off at the top. An offset of -10 against a start of 0 scrolls by
            // -10, moving it down into view.
            if (target.offset < layoutInfo.viewportStartOffset) {
                listState.scrollBy((target.offset - layoutInfo.viewportStartOffset).toFloat())
            } else {
                val end = target.offset + target.size
                // The item is cut off at the bottom. An end of 130 against a viewport end of 120
                // scrolls forward by 10.
                if (end > layoutInfo.viewportEndOffset) {
                    listState.scrollBy((end - layoutInfo.viewportEndOffset).toFloat())
                }
            }
        }
    }
    // The hover flag is held across recompositions and is set only by the box's enter and exit
    // events.
    var menuHovered by remember { mutableStateOf(false) }
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(height)
            .nativeOnPointerEvent(PointerEventType.Enter) { menuHovered = true }
            .nativeOnPointerEvent(PointerEventType.Exit) { menuHovered = false },
        contentAlignment = Alignment.TopStart,
    ) {
        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .height(height)
                .padding(top = select.menuVerticalPadding, bottom = select.menuVerticalPadding),
            state = listState,
        ) {
            nativeMentionMenuItems(options, pendingIndex, itemHeight, itemFontSize, renderLabel, onPendingChange, onOptionSelect)
        }
        // The scrollbar overlays the list's right edge at full height and is inset from the top by
        // one item height.
        NativeLazyVerticalScrollbar(
            state = listState,
            modifier = Modifier.align(Alignment.CenterEnd).fillMaxHeight(),
            width = scrollbarWidth,
            visible = nativeMentionScrollbarVisible(scrollbarEnabled, menuHovered, listState.isScrollInProgress),
            topInset = itemHeight,
        )
    }
}
