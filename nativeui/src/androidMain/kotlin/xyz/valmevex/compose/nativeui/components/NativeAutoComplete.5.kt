/*
 * Holds the event handlers and list-building helpers for an autocomplete text field. The input,
 * focus and blur handlers update shared MutableState flags and then notify NativeFormFieldState
 * after the caller's callback. handleMenuKey sends the arrow keys to movePending, which moves a
 * pending-highlight key through the target list and bumps a scroll signal. It sends Enter to
 * selectPending, which looks up the pending key's option and passes it to select. The
 * canBeActivated flag is cleared by selection, Escape and blur, and set again by input or focus.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

/**
 * Returns the first target's key, or null when the target list is empty.
 */
private fun defaultPendingKey(pendingTargets: List<NativeAutoCompletePendingTarget>): String? =
    pendingTargets.firstOrNull()?.key

internal fun handleInput(
    onValueChange: (String) -> Unit,
    formFieldState: NativeFormFieldState,
    canBeActivated: MutableState<Boolean>,
    next: String
) {
    // Any typed change sets canBeActivated again, reversing a selection or Escape that cleared it.
    canBeActivated.value = true
    onValueChange(next)
    formFieldState.triggerInput()
}

internal fun handleFocus(
    onFocus: (() -> Unit)?,
    formFieldState: NativeFormFieldState,
    focused: MutableState<Boolean>,
    canBeActivated: MutableState<Boolean>
) {
    focused.value = true
    canBeActivated.value = true
    onFocus?.invoke()
    formFieldState.triggerFocus()
}

internal fun handleBlur(
    onBlur: (() -> Unit)?,
    formFieldState: NativeFormFieldState,
    focused: MutableState<Boolean>,
    canBeActivated: MutableState<Boolean>
) {
    // Blur clears both flags before running the caller's callback and the form field notification.
    focused.value = false
    canBeActivated.value = false
    onBlur?.invoke()
    formFieldState.triggerBlur()
}

private fun select(
    onSelect: ((String) -> Unit)?,
    onValueChange: (String) -> Unit,
    displayValue: String,
    append: Boolean,
    clearAfterSelect: Boolean,
    formFieldState: NativeFormFieldState,
    blurAfterSelect: Boolean,
    inputController: NativeInputController,
    canBeActivated: MutableState<Boolean>,
    option: NativeAutoCompleteOption
) {
    // A disabled option is ignored completely, so no callback runs, the value does not change and
    // no form events fire.
    if (option.disabled) return
    onSelect?.invoke(option.value)
    // The new text comes from nativeAutoCompleteSelectionValue using the current value, append and
    // clearAfterSelect, and a null result becomes an empty string.
    onValueChange(
        nativeAutoCompleteSelectionValue(
            currentValue = displayValue,
            option = option,
            append = append,
            clearAfterSelect = clearAfterSelect,
        ) ?: ""
    )
    // Input is reported before change, so form listeners see a selection as an edit that is then
    // committed.
    formFieldState.triggerInput()
    formFieldState.triggerChange()
    canBeActivated.value = false
    if (blurAfterSelect) inputController.blur()
}

private fun movePending(
    expanded: Boolean,
    pendingTargets: List<NativeAutoCompletePendingTarget>,
    pendingKey: MutableState<String?>,
    pendingTargetPositionsByKey: Map<String, Int>,
    pendingScrollSignal: MutableLongState,
    offset: Int
): Boolean {
    // A collapsed menu or an empty target list leaves the key unconsumed, so the text field can
    // handle the arrow key itself.
    if (!expanded || pendingTargets.isEmpty()) return false
    // Use -1 when nothing is pending or the pending key is no longer in the positions map, so the
    // next-index helper starts from outside the list.
    val current = pendingKey.value?.let(pendingTargetPositionsByKey::get) ?: -1
    val next = nativeAutoCompleteNextPendingIndex(
        currentIndex = current,
        offset = offset,
        targetCount = pendingTargets.size,
    )
    pendingKey.value = pendingTargets[next].key
    // The counter increases on every move, so observers can react even if pendingKey ends up equal
    // to its previous value.
    pendingScrollSignal.longValue = pendingScrollSignal.longValue + 1L
    return true
}

private fun selectPending(
    pendingKey: MutableState<String?>,
    pendingTargetsByKey: Map<String, NativeAutoCompletePendingTarget>,
    onSelect: ((String) -> Unit)?,
    onValueChange: (String) -> Unit,
    displayValue: String,
    append: Boolean,
    clearAfterSelect: Boolean,
    formFieldState: NativeFormFieldState,
    blurAfterSelect: Boolean,
    inputController: NativeInputController,
    canBeActivated: MutableState<Boolean>
): Boolean {
    // Enter is not consumed when nothing is pending or the pending key no longer matches a target.
    val option = pendingKey.value?.let(pendingTargetsByKey::get)?.option ?: return false
    select(
        onSelect = onSelect,
        onValueChange = onValueChange,
        displayValue = displayValue,
        append = append,
        clearAfterSelect = clearAfterSelect,
        formFieldState = formFieldState,
        blurAfterSelect = blurAfterSelect,
        inputController = inputController,
        canBeActivated = canBeActivated,
        option = option,
    )
    return true
}

// Returns true when the key was consumed by the menu.
internal fun handleMenuKey(
    expanded: Boolean,
    pendingTargets: List<NativeAutoCompletePendingTarget>,
    pendingKey: MutableState<String?>,
    pendingTargetPositionsByKey: Map<String, Int>,
    pendingScrollSignal: MutableLongState,
    pendingTargetsByKey: Map<String, NativeAutoCompletePendingTarget>,
    onSelect: ((String) -> Unit)?,
    onValueChange: (String) -> Unit,
    displayValue: String,
    append: Boolean,
    clearAfterSelect: Boolean,
    formFieldState: NativeFormFieldState,
    blurAfterSelect: Boolean,
    inputController: NativeInputController,
    canBeActivated: MutableState<Boolean>,
    key: Key
): Boolean = when (key) {
    // Down passes an offset of +1 and Up passes -1; both return false when the menu is collapsed.
    Key.DirectionDown -> movePending(
        expanded, pendingTargets, pendingKey, pendingTargetPositionsByKey, pendingScrollSignal, 1
    )
    Key.DirectionUp -> movePending(
        expanded, pendingTargets, pendingKey, pendingTargetPositionsByKey, pendingScrollSignal, -1
    )
    // Enter selects only while the menu is expanded; otherwise it is left for the text field.
    Key.Enter, Key.NumPadEnter -> if (expanded) {
        selectPending(
            pendingKey = pendingKey,
            pendingTargetsByKey = pendingTargetsByKey,
            onSelect = onSelect,
            onValueChange = onValueChange,
            displayValue = displayValue,
            append = append,
            clearAfterSelect = clearAfterSelect,
            formFieldState = formFieldState,
            blurAfterSelect = blurAfterSelect,
            inputController = inputController,
            canBeActivated = canBeActivated,
        )
    } else {
        false
    }

    Key.Escape -> if (expanded) {
        // Escape only clears canBeActivated and leaves the pending key as it was.
        canBeActivated.value = false
        true
    } else {
        false
    }

    else -> false
}

/**
 * Sets listHovered true while the pointer is inside the list and false when it leaves.
 */
private fun Modifier.listHoverModifier(listHovered: MutableState<Boolean>): Modifier =
    this
        .nativeOnPointerEvent(PointerEventType.Enter) { listHovered.value = true }
        .nativeOnPointerEvent(PointerEventType.Exit) { listHovered.value = false }

private fun LazyListScope.addMenuItems(
    nodes: List<NativeAutoCompleteMenuNode>,
    itemHeight: Dp,
    pendingKey: String?,
    itemFontSize: TextUnit,
    renderLabel: NativeAutoCompleteRenderLabel?,
    renderOption: NativeAutoCompleteRenderOption?,
    onPendingChange: (String) -> Unit,
    onOptionSelect: (NativeAutoCompleteOption) -> Unit,
) {
    // Each node's lazy list key comes from nativeAutoCompleteMenuNodeKey, and Compose requires
    // these keys to be unique within the list.
    items(
        nodes,
        key = { nativeAutoCompleteMenuNodeKey(it) },
    ) { node ->
        NativeAutoCompleteMenuItem(
            node = node,
            itemHeight = itemHeight,
            pendingKey = pendingKey,
            itemFontSize = itemFontSize,
            renderLabel = renderLabel,
            renderOption = renderOption,
            onPendingChange = onPendingChange,
            onOptionSelect = onOptionSelect,
        )
    }
}
