/*
 * Renders a fixed-size LazyColumn with a vertical scrollbar on top of it that shows only while the
 * pointer is over the frame. Enter and Exit pointer handlers on the outer Box write the hover
 * flag, and the scrollbar reads it. The caller can share a LazyListState and request a jump to an
 * item through scrollToIndex.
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
import androidx.compose.ui.unit.Dp
import xyz.valmevex.compose.nativeui.core.nativeOnPointerEvent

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
    content: LazyListScope.() -> Unit
) {
    // Starts false, so the scrollbar stays hidden until the first Enter event.
    var hovered by remember { mutableStateOf(false) }

    // Keying on scrollToKey as well lets a caller repeat a jump to the same index by changing the
    // key.
    LaunchedEffect(scrollToKey, scrollToIndex) {
        // A null index skips the jump. A negative one is clamped, so -3 scrolls to item 0.
        val index = scrollToIndex ?: return@LaunchedEffect
        listState.scrollToItem(index.coerceAtLeast(0))
    }

    // Track hover so the scrollbar can react to the pointer entering or leaving the frame
    val framedModifier = modifier
        .width(width)
        .height(height)
        .nativeOnPointerEvent(eventType = PointerEventType.Enter) { _, _ ->
            hovered = true
        }
        .nativeOnPointerEvent(eventType = PointerEventType.Exit) { _, _ ->
            hovered = false
        }

    Box(
        modifier = framedModifier,
        contentAlignment = Alignment.TopStart
    ) {
        // listModifier is chained after the frame size, so it can further restrict or decorate the
        // list.
        LazyColumn(
            modifier = Modifier.width(width).height(height).then(listModifier),
            state = listState,
            verticalArrangement = verticalArrangement,
            content = content
        )

        // Drawn after the list, so the Box places it over the list's right edge. Dp.Unspecified is
        // passed when no item size is given.
        NativeLazyVerticalScrollbar(
            state = listState,
            modifier = Modifier.align(Alignment.CenterEnd).fillMaxHeight(),
            visible = hovered,
            itemSize = scrollbarItemSize ?: Dp.Unspecified
        )
    }
}
