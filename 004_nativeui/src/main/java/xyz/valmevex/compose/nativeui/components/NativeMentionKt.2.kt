package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

// Mention menu: scrolls the list to the pending option, tracks whether the
// pointer is over the menu, and lays out the option list with its scrollbar.
@OptIn(ExperimentalComposeUiApi::class)
@Composable
private fun NativeMentionMenu(
    options: List<NativeMentionOption>,
    pendingIndex: Int,
    pendingScrollSignal: Long,
    itemHeight: Dp,
    itemFontSize: TextUnit,
    maxHeight: Dp,
    scrollConfig: NativeMentionMenuScrollConfig,
    renderLabel: @Composable (NativeMentionRenderState) -> Unit,
    onPendingChange: (Int) -> Unit,
    onOptionSelect: (NativeMentionOption) -> Unit,
) {
    // Menu height is every row plus padding above and below, capped at maxHeight. For example, 3
    // options at 32dp with 4dp padding give 104dp; with 20 options the cap applies and the list
    // scrolls.
    NativeThemeDefaults.semantic.select.let { selectTokens ->
        rememberLazyListState().let { listStateValue ->
            (itemHeight * options.size + selectTokens.menuVerticalPadding * 2).coerceAtMost(maxHeight).also { menuHeight ->
                LaunchedEffect(options, pendingScrollSignal) {
                    // A negative pendingIndex means no pending option, so the list is not
                    // scrolled. The effect reruns when options or pendingScrollSignal change, so
                    // bumping the signal scrolls to the same index again.
                    if (pendingIndex >= 0) {
                        // The index is clamped to the last option in case the list has shrunk. For
                        // example, index 7 with 5 options scrolls to item 4.
                        listStateValue.scrollToItem(pendingIndex.coerceAtMost(options.lastIndex))
                    }
                }
                // Hover is remembered across recompositions so the scrollbar shows only while the
                // pointer is over the menu.
                remember { mutableStateOf(false) }.let { menuHoveredState ->
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(menuHeight)
                            .onPointerEvent(PointerEventType.Enter) { menuHoveredState.value = true }
                            .onPointerEvent(PointerEventType.Exit) { menuHoveredState.value = false },
                    ) {
                        LazyColumn(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(menuHeight)
                                .padding(
                                    top = selectTokens.menuVerticalPadding,
                                    bottom = selectTokens.menuVerticalPadding,
                                ),
                            state = listStateValue,
                        ) {
                            // Rows are keyed by option.key, so keys must be unique within options.
                            // Hovering a row makes it the pending option.
                            itemsIndexed(
                                items = options,
                                key = { _, option -> option.key },
                            ) { index, option ->
                                NativeMentionOptionRow(
                                    option = option,
                                    active = index == pendingIndex,
                                    rowHeight = itemHeight,
                                    fontSize = itemFontSize,
                                    renderLabel = renderLabel,
                                    onHoverStart = { onPendingChange(index) },
                                    onClick = { onOptionSelect(option) },
                                )
                            }
                        }
                        NativeLazyVerticalScrollbar(
                            state = listStateValue,
                            modifier = Modifier.align(Alignment.CenterEnd).fillMaxHeight(),
                            width = scrollConfig.width,
                            visible = scrollConfig.enabled && menuHoveredState.value,
                            reservedEdgePadding = itemHeight,
                        )
                    }
                }
            }
        }
    }
}
