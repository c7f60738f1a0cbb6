/*
 * Shows a LazyColumn of caller-supplied items in a fixed-size box, with a vertical scrollbar on
 * its right edge, both driven by one LazyListState. Pointer enter and exit on the box set a hover
 * flag passed to the scrollbar. The list jumps to a requested index whenever the key or index
 * changes.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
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
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.unit.Dp

@Composable
fun NativePickerColumnFrame(
    width: Dp,
    height: Dp,
    modifier: Modifier = Modifier,
    listModifier: Modifier = Modifier,
    verticalArrangement: Arrangement.Vertical = Arrangement.Top,
    listState: LazyListState = rememberLazyListState(),
    scrollToKey: Any? = null,
    scrollToIndex: Int? = null,
    scrollbarItemSize: Dp? = null,
    content: LazyListScope.() -> Unit,
) {
    // Starts false, so the scrollbar is first drawn as not hovered until the pointer enters.
    var isHovered by remember { mutableStateOf(false) }

    // Restarts when either key changes, so a new scrollToKey with the same index scrolls again. A
    // null index leaves the position alone, and a negative one such as -3 is clamped to 0.
    LaunchedEffect(scrollToKey, scrollToIndex) {
        scrollToIndex?.let { listState.scrollToItem(it.coerceAtLeast(0)) }
    }

    Box(
        modifier =
            modifier
                .width(width)
                .height(height)
                .onPointerEvent(PointerEventType.Enter) { isHovered = true }
                .onPointerEvent(PointerEventType.Exit) { isHovered = false },
        contentAlignment = Alignment.TopStart,
    ) {
        LazyColumn(
            modifier = Modifier
                .width(width)
                .height(height)
                .then(listModifier),
            state = listState,
            verticalArrangement = verticalArrangement,
        ) {
            content()
        }

        // Placed after the list so it draws on top at the end edge. Without an item size,
        // Dp.Unspecified is passed on.
        NativeLazyVerticalScrollbar(
            state = listState,
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .fillMaxHeight(),
            isHovered = isHovered,
            itemSize = scrollbarItemSize ?: Dp.Unspecified,
        )
    }
}
