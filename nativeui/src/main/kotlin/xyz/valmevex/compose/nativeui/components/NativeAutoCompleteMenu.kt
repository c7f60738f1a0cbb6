/*
 * Renders the dropdown list of an autocomplete field and decides which option a confirm should
 * commit. The composable sizes a lazy list to fit its content, capped at maxHeight. It scrolls the
 * list to the pending key and passes item drawing to nativeAutoCompleteMenuItems, which reports
 * hover through onPendingChange. The pending key links both parts, because the scroll effect and
 * the candidate picker each find it by comparing nativeAutoCompleteMenuNodeKey results.
 */
package xyz.valmevex.compose.nativeui.components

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
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import kotlin.ranges.coerceAtMost
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

// Lays out the option list in a bounded-height box, keeps the list scrolled to the
// pending key, and passes the pointer-over-menu state to the scrollbar.
@OptIn(ExperimentalComposeUiApi::class)
@Composable
internal fun NativeAutoCompleteMenu(
    nodes: List<NativeAutoCompleteMenuNode>,
    pendingKey: String?,
    pendingScrollSignal: Long,
    itemHeight: Dp,
    itemFontSize: TextUnit,
    maxHeight: Dp,
    renderLabel: (@Composable (NativeAutoCompleteOption, Boolean) -> Unit)?,
    renderOption: (@Composable (NativeAutoCompleteOption, Boolean, () -> Unit) -> Unit)?,
    onPendingChange: (String?) -> Unit,
    onOptionSelect: (NativeAutoCompleteOption) -> Unit,
) {
    val tokens = NativeThemeDefaults.semantic.select
    val listState = rememberLazyListState()
    // Content height is the item rows plus padding on both ends. For example, 5 nodes at 32dp with
    // 4dp padding give 160 + 8 = 168dp, which becomes 150dp if maxHeight is 150dp.
    val height = (itemHeight * nodes.size.toFloat() + tokens.menuVerticalPadding * 2f).coerceAtMost(maxHeight)
    // Only the nodes and the signal restart this effect, so a caller can force a re-scroll by
    // changing the Long even when the pending key is unchanged.
    LaunchedEffect(nodes, pendingScrollSignal) {
        val index = nodes.indexOfFirst { nativeAutoCompleteMenuNodeKey(it) == pendingKey }
        // When no node's key matches, indexOfFirst gives -1 and the scroll position stays as it
        // was.
        if (index >= 0) {
            listState.scrollToItem(index)
        }
    }
    // The flag covers the whole box, so the scrollbar shows while the pointer is anywhere over the
    // menu.
    var listHovered by remember { mutableStateOf(false) }
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(height)
            .onPointerEvent(PointerEventType.Enter) { listHovered = true }
            .onPointerEvent(PointerEventType.Exit) { listHovered = false },
    ) {
        // The padding sits inside the fixed height, so the rows get the height minus twice the
        // menu padding.
        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .height(height)
                .padding(top = tokens.menuVerticalPadding, bottom = tokens.menuVerticalPadding),
            state = listState,
        ) {
            nativeAutoCompleteMenuItems(
                nodes = nodes,
                optionHeight = itemHeight,
                pendingKey = pendingKey,
                optionFontSize = itemFontSize,
                renderLabel = renderLabel,
                renderOption = renderOption,
                onHoverKeyChanged = onPendingChange,
                onOptionSelected = onOptionSelect,
            )
        }
        // The scrollbar is drawn over the list's right edge and reads the same listState, so it
        // follows the list's scrolling.
        NativeLazyVerticalScrollbar(
            state = listState,
            modifier = Modifier.align(Alignment.CenterEnd).fillMaxHeight(),
            itemSize = itemHeight,
            visible = listHovered,
        )
    }
}

// Picks the option to commit on confirm: none when custom values are allowed;
// otherwise the pending option, a single match, an exact label match (against all
// options if unfiltered, otherwise against the filtered ones), or the sole
// filtered candidate.
private fun nativeAutoCompleteSelectCandidate(
    all: List<NativeAutoCompleteOption>,
    filtered: List<NativeAutoCompleteOption>,
    pendingKey: String?,
    query: String,
    filtering: Boolean,
    allowCustom: Boolean,
): NativeAutoCompleteOption? =
    if (allowCustom) {
        // This returns null whatever the pending key or query is.
        null
    } else {
        // A pending option wins first, then a filtered list with exactly one option.
        filtered.firstOrNull { nativeAutoCompleteMenuNodeKey(NativeAutoCompleteMenuNode.Option(it)) == pendingKey }
            ?: filtered.singleOrNull()
            ?: if (!filtering) {
                // Without filtering, an exact label match is searched over every option, ignoring
                // case. For example, the query "paris" finds "Paris".
                all.firstOrNull { it.label.equals(query, ignoreCase = true) }
            } else {
                filtered.firstOrNull { it.label.equals(query, ignoreCase = true) }
                    ?: filtered.singleOrNull()
            }
    }
