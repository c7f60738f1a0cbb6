/*
 * Supplies the pieces of an autocomplete dropdown menu: small setters for the pending
 * (highlighted) key and the list-hover flag, a forwarder for option selection, a lazy-list builder
 * for the menu rows, and the composable content of an option row. The builder emits one lazy item
 * per node. Each item's key, content type and content are resolved from the same node list by
 * index. Selection flows from the row content through a node-to-item mapping up to the caller's
 * onOptionSelected, which can route it to nativeAutoCompleteOptionSelected and from there to
 * select.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

// Called when the menu reports a new pending (highlighted) option key.
internal fun nativeAutoCompletePendingKeyChanged(pendingKey: MutableState<String?>, key: String?) {
    // Writing null clears the highlight; composables reading this shared state recompose when it
    // changes.
    pendingKey.value = key
}

/**
 * Adds no logic of its own and passes every argument to select by name, with canBeActivated going
 * to the canBeActivatedState parameter.
 */
internal fun nativeAutoCompleteOptionSelected(
    onSelect: ((String) -> Unit)?,
    clearAfterSelect: Boolean,
    onValueChange: (String) -> Unit,
    append: Boolean,
    displayValue: String,
    formFieldState: NativeFormFieldState,
    blurAfterSelect: Boolean,
    inputController: NativeInputController,
    canBeActivated: MutableState<Boolean>,
    option: NativeAutoCompleteOption,
) {
    select(
        option = option,
        onSelect = onSelect,
        clearAfterSelect = clearAfterSelect,
        onValueChange = onValueChange,
        append = append,
        displayValue = displayValue,
        formFieldState = formFieldState,
        blurAfterSelect = blurAfterSelect,
        inputController = inputController,
        canBeActivatedState = canBeActivated,
    )
}

/**
 * Reads the shared flag kept by the pointer enter and exit handlers below.
 */
private fun nativeAutoCompleteMenuHovered(listHovered: MutableState<Boolean>): Boolean {
    return listHovered.value
}

private fun nativeAutoCompleteMenuSetHovered(listHovered: MutableState<Boolean>, hovered: Boolean) {
    listHovered.value = hovered
}

/**
 * Pointer entry sets the flag to true and the exit handler sets it to false, so the flag shows
 * whether the pointer is over the list.
 */
private fun nativeAutoCompleteMenuPointerEnter(
    listHovered: MutableState<Boolean>,
    scope: androidx.compose.ui.input.pointer.AwaitPointerEventScope,
    event: androidx.compose.ui.input.pointer.PointerEvent,
) {
    nativeAutoCompleteMenuSetHovered(listHovered, true)
}

private fun nativeAutoCompleteMenuPointerExit(
    listHovered: MutableState<Boolean>,
    scope: androidx.compose.ui.input.pointer.AwaitPointerEventScope,
    event: androidx.compose.ui.input.pointer.PointerEvent,
) {
    nativeAutoCompleteMenuSetHovered(listHovered, false)
}

// Menu list content: one row per node (group headers and options), keyed by the node key.
internal fun LazyListScope.nativeAutoCompleteMenuItems(
    nodes: List<NativeAutoCompleteMenuNode>,
    optionHeight: Dp,
    pendingKey: String?,
    optionFontSize: TextUnit,
    renderLabel: (@Composable (NativeAutoCompleteOption, Boolean) -> Unit)?,
    renderOption: (@Composable (NativeAutoCompleteOption, Boolean, () -> Unit) -> Unit)?,
    onHoverKeyChanged: (String?) -> Unit,
    onOptionSelected: (NativeAutoCompleteOption) -> Unit,
) {
    // Because count is nodes.size, index i always refers to nodes[i]. The key and content-type
    // objects get the same list, so they resolve per index. The selection lambda passes node.item,
    // not the node, to the caller.
    items(
        count = nodes.size,
        key = NativeAutoCompleteMenuItemKey(::nativeAutoCompleteMenuNodeKey, nodes),
        contentType = NativeAutoCompleteMenuItemContentType(NativeAutoCompleteMenuDefaultKey, nodes),
        itemContent = nativeAutoCompleteItemContent(
            nodes, optionHeight, pendingKey, optionFontSize, renderLabel, renderOption,
            onHoverKeyChanged, { node -> onOptionSelected(node.item) },
        ),
    )
}

@Composable
private fun androidx.compose.foundation.layout.RowScope.nativeAutoCompleteOptionRowContent(
    renderOption: (@Composable (NativeAutoCompleteOption, Boolean, () -> Unit) -> Unit)?,
    renderLabel: (@Composable (NativeAutoCompleteOption, Boolean) -> Unit)?,
    option: NativeAutoCompleteOption,
    labelColor: Color,
    optionFontSize: TextUnit,
    onOptionSelect: () -> Unit,
) {
    // Renderer priority is renderOption first, then renderLabel, then plain Text. Each branch uses
    // weight(1f) to fill the row's remaining width, and both custom renderers receive false as
    // their Boolean argument here.
    if (renderOption != null) {
        Box(
            modifier = Modifier.weight(1f),
            contentAlignment = Alignment.TopStart,
        ) {
            renderOption(option, false, onOptionSelect)
        }
    } else if (renderLabel != null) {
        Box(
            modifier = Modifier.weight(1f),
            contentAlignment = Alignment.TopStart,
        ) {
            renderLabel(option, false)
        }
    } else {
        // A long label stays on one line and ends in an ellipsis instead of wrapping.
        Text(
            text = option.label,
            modifier = Modifier.weight(1f),
            color = labelColor,
            fontSize = optionFontSize,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
