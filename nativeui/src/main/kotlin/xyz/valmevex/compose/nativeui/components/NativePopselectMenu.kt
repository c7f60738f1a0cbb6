/*
 * Renders the popup menu of a select control from a flat list of nodes, each drawn by
 * NativePopselectMenuNode with the same selection, sizing, label and callback arguments. There are
 * three layouts: a lazily composed list when virtualScroll is set, a plain column when scrolling
 * is off, and an eagerly composed scrolling column otherwise. A single remembered hover flag is
 * set and cleared by pointer enter and exit on the outer box and is passed to the scrollbar as its
 * visibility.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

// Lays out the option list either as a lazy list (virtualScroll) or as a column that scrolls
// up to maxHeight; pointer hover over the menu drives the scrollbar's hovered state.
@OptIn(ExperimentalComposeUiApi::class)
@Composable
internal fun NativePopselectMenu(
    nodes: List<NativePopselectMenuNode>,
    selectedValues: Set<String>,
    itemHeight: Dp,
    itemFontSize: TextUnit,
    maxHeight: Dp,
    scrollable: Boolean,
    virtualScroll: Boolean,
    showCheckmark: Boolean,
    renderLabel: (@Composable (NativeSelectOption, Boolean) -> Unit)?,
    nodeProps: ((NativeSelectOption) -> NativePopselectNodeProps)?,
    onOptionSelect: (NativeSelectOption) -> Unit
) {
    // The select tokens supply menuVerticalPadding, which every branch applies above and below the
    // options.
    val tokens = NativeThemeDefaults.semantic.select
    // Remembered so the flag survives recomposition; it starts false, so the scrollbar stays
    // hidden until the pointer first enters the menu.
    val menuHovered = remember { mutableStateOf(false) }

    if (virtualScroll) {
        val listState = rememberLazyListState()
        // Gives the lazy list a definite height that shrinks for short lists. For example, with a
        // 32dp item height, a 4dp padding and 5 nodes, the height is 5*32 + 2*4 = 168dp. With 20
        // nodes it would be 648dp, which is cut down to maxHeight.
        val menuHeight = (itemHeight * nodes.size + tokens.menuVerticalPadding * 2).coerceAtMost(maxHeight)

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(menuHeight)
                .onPointerEvent(PointerEventType.Enter) { menuHovered.value = true }
                .onPointerEvent(PointerEventType.Exit) { menuHovered.value = false }
        ) {
            // Here the padding is contentPadding, so it scrolls with the items rather than staying
            // fixed at the edges.
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(menuHeight),
                state = listState,
                contentPadding = PaddingValues(vertical = tokens.menuVerticalPadding)
            ) {
                // No key is given, so each item's composition follows its position in nodes, not
                // its value.
                items(nodes) { node ->
                    NativePopselectMenuNode(
                        node = node,
                        selectedValues = selectedValues,
                        itemHeight = itemHeight,
                        itemFontSize = itemFontSize,
                        showCheckmark = showCheckmark,
                        renderLabel = renderLabel,
                        nodeProps = nodeProps,
                        onOptionSelect = onOptionSelect
                    )
                }
            }

            // Even without the scrollbar, the lazy list can still be scrolled; only the indicator
            // is left out.
            if (scrollable) {
                NativeLazyVerticalScrollbar(
                    state = listState,
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .fillMaxHeight(),
                    visible = menuHovered.value,
                    itemSize = itemHeight
                )
            }
        }
    } else {
        val scrollState = rememberScrollState()

        // With scrolling off, the column has no height cap and no hover tracking, so it grows with
        // the number of nodes.
        if (!scrollable) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = tokens.menuVerticalPadding)
            ) {
                // Every node is composed at once, unlike the lazy branch, which composes only the
                // rows in view.
                nodes.forEach { node ->
                    NativePopselectMenuNode(
                        node = node,
                        selectedValues = selectedValues,
                        itemHeight = itemHeight,
                        itemFontSize = itemFontSize,
                        showCheckmark = showCheckmark,
                        renderLabel = renderLabel,
                        nodeProps = nodeProps,
                        onOptionSelect = onOptionSelect
                    )
                }
            }
        } else {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = maxHeight)
                    .onPointerEvent(PointerEventType.Enter) { menuHovered.value = true }
                    .onPointerEvent(PointerEventType.Exit) { menuHovered.value = false }
            ) {
                // The padding comes before verticalScroll, so it stays fixed around the viewport
                // and does not scroll away with the content. The maxHeight cap includes that
                // padding.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(max = maxHeight)
                        .padding(vertical = tokens.menuVerticalPadding)
                        .verticalScroll(scrollState)
                ) {
                    nodes.forEach { node ->
                        NativePopselectMenuNode(
                            node = node,
                            selectedValues = selectedValues,
                            itemHeight = itemHeight,
                            itemFontSize = itemFontSize,
                            showCheckmark = showCheckmark,
                            renderLabel = renderLabel,
                            nodeProps = nodeProps,
                            onOptionSelect = onOptionSelect
                        )
                    }
                }

                // The scrollbar overlays the right edge of the column, inset by 2dp at the top and
                // bottom, and reads the same scrollState the column scrolls with.
                NativeScrollStateVerticalScrollbar(
                    state = scrollState,
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .fillMaxHeight()
                        .padding(vertical = 2.dp),
                    visible = menuHovered.value
                )
            }
        }
    }
}
