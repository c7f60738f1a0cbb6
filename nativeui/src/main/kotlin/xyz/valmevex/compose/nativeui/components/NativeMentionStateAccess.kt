/*
 * Drives a mention-suggestion menu for a text field through Compose state holders that the caller
 * owns and passes in. deriveMenu checks focus, the disabled flag and a collapsed selection, then
 * looks for a mention context at the cursor. It places an anchor rect from the text layout, opens
 * or closes the menu through setShowMenu, and calls onSearch only when the prefix and pattern pair
 * changes. selectOption splices the chosen option into the text, writes it to whichever editor
 * state is active, reports the new value and closes the menu. movePending cycles the highlighted
 * index over enabled options, and every close or move increments a scroll-signal counter.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntRect

/**
 * The scroll signal is a counter that is only ever incremented, so each write produces a new value
 * that observers can react to, even when the index itself is unchanged.
 */
private fun readPendingScrollSignal(pendingScrollSignal: MutableLongState) = pendingScrollSignal.longValue
private fun writePendingScrollSignal(pendingScrollSignal: MutableLongState, value: Long) {
    pendingScrollSignal.longValue = value
}

private fun readMenuMounted(menuMounted: MutableState<Boolean>) = menuMounted.value
private fun writeMenuMounted(menuMounted: MutableState<Boolean>, value: Boolean) {
    menuMounted.value = value
}

private fun readMenuAnimatingIn(menuAnimatingIn: MutableState<Boolean>) = menuAnimatingIn.value
private fun writeMenuAnimatingIn(menuAnimatingIn: MutableState<Boolean>, value: Boolean) {
    menuAnimatingIn.value = value
}

private fun readTextLayoutResult(textLayoutResult: MutableState<TextLayoutResult?>) = textLayoutResult.value
private fun writeTextLayoutResult(textLayoutResult: MutableState<TextLayoutResult?>, result: TextLayoutResult?) {
    textLayoutResult.value = result
}

private fun readAnchorRect(anchorRect: MutableState<IntRect?>) = anchorRect.value
private fun writeAnchorRect(anchorRect: MutableState<IntRect?>, rect: IntRect?) {
    anchorRect.value = rect
}

private fun readWrapperWidthPx(wrapperWidthPx: MutableState<Int>) = wrapperWidthPx.value
private fun writeWrapperWidthPx(wrapperWidthPx: MutableState<Int>, value: Int) {
    wrapperWidthPx.value = value
}

private fun readFocusAlpha(focusAlpha: State<Float>) = focusAlpha.value
private fun readHoverAlpha(hoverAlpha: State<Float>) = hoverAlpha.value
private fun readResizedHeight(resizedHeight: MutableState<Dp?>) = resizedHeight.value
private fun writeResizedHeight(resizedHeight: MutableState<Dp?>, value: Dp?) {
    resizedHeight.value = value
}

/**
 * onUpdateShow fires only on a real open or closed transition, but the reset block below runs on
 * every close, including when the menu is already closed.
 */
internal fun setShowMenu(
    onUpdateShow: ((Boolean) -> Unit)?,
    showMenu: MutableState<Boolean>,
    activeContext: MutableState<NativeMentionContext?>,
    lastSearchKey: MutableState<String?>,
    pendingIndex: MutableIntState,
    pendingScrollSignal: MutableLongState,
    next: Boolean,
) {
    if (showMenu.value != next) {
        showMenu.value = next
        onUpdateShow?.invoke(next)
    }
    if (!next) {
        activeContext.value = null
        lastSearchKey.value = null
        pendingIndex.value = -1
        // Bumped on each close so that anything watching the signal re-runs even if pendingIndex
        // was already -1.
        writePendingScrollSignal(pendingScrollSignal, readPendingScrollSignal(pendingScrollSignal) + 1)
    }
}

/**
 * A null value means the field is uncontrolled, so the local copy is updated only in that case.
 * The callback and both form triggers always fire, input before change.
 */
internal fun doUpdateValue(
    value: String?,
    onUpdateValue: ((String) -> Unit)?,
    formFieldState: NativeFormFieldState,
    uncontrolledValue: MutableState<String>,
    next: String,
) {
    if (value == null) uncontrolledValue.value = next
    onUpdateValue?.invoke(next)
    formFieldState.triggerInput()
    formFieldState.triggerChange()
}

/**
 * Multiline fields keep their selection in TextFieldState, while single-line fields keep it in the
 * TextFieldValue.
 */
internal fun activeSelection(
    multiline: Boolean,
    multilineState: TextFieldState,
    fieldValue: MutableState<TextFieldValue>,
): TextRange {
    return if (multiline) multilineState.selection else fieldValue.value.selection
}

/**
 * Leaves anchorRect unchanged if there is no layout yet or getCursorRect throws. The offset is
 * clamped, so a selectionEnd of 12 on a 10-character text asks for offset 10. Pixel values are
 * truncated by toInt.
 */
internal fun updateAnchor(
    currentText: String,
    density: Density,
    textLayoutResult: MutableState<TextLayoutResult?>,
    horizontalPadding: Dp,
    verticalPadding: Dp,
    anchorRect: MutableState<IntRect?>,
    selectionEnd: Int,
) {
    val layout = readTextLayoutResult(textLayoutResult) ?: return
    val offset = selectionEnd.coerceIn(0, currentText.length)
    val rect = runCatching { layout.getCursorRect(offset) }.getOrNull() ?: return
    val horizontalPaddingPx = with(density) { horizontalPadding.toPx() }
    val verticalPaddingPx = with(density) { verticalPadding.toPx() }
    // Cursor rect is relative to the text layout; shift it by the field padding.
    writeAnchorRect(
        anchorRect,
        IntRect(
            left = (rect.left + horizontalPaddingPx).toInt(),
            top = (rect.top + verticalPaddingPx).toInt(),
            right = (rect.right + horizontalPaddingPx).toInt(),
            bottom = (rect.bottom + verticalPaddingPx).toInt(),
        ),
    )
}

/**
 * text and selection default to the current field contents, but a caller can pass the values from
 * an edit that has not yet reached state.
 */
internal fun deriveMenu(
    currentText: String,
    resolvedDisabled: Boolean,
    sanitizedSeparator: String,
    sanitizedPrefixes: List<String>,
    onSearch: ((String, String) -> Unit)?,
    multiline: Boolean,
    multilineState: TextFieldState,
    fieldValue: MutableState<TextFieldValue>,
    focusedActual: State<Boolean>,
    onUpdateShow: ((Boolean) -> Unit)?,
    showMenu: MutableState<Boolean>,
    activeContext: MutableState<NativeMentionContext?>,
    lastSearchKey: MutableState<String?>,
    pendingIndex: MutableIntState,
    pendingScrollSignal: MutableLongState,
    density: Density,
    textLayoutResult: MutableState<TextLayoutResult?>,
    horizontalPadding: Dp,
    verticalPadding: Dp,
    anchorRect: MutableState<IntRect?>,
    text: String = currentText,
    selection: TextRange = activeSelection(multiline, multilineState, fieldValue),
) {
    // A ranged selection counts like losing focus, and each of these cases closes the menu and
    // clears the context.
    if (!focusedActual.value || resolvedDisabled || !selection.collapsed) {
        setShowMenu(onUpdateShow, showMenu, activeContext, lastSearchKey, pendingIndex, pendingScrollSignal, false)
        return
    }

    val context = deriveMentionContext(text, selection.end, sanitizedSeparator, sanitizedPrefixes)
    if (context == null) {
        setShowMenu(onUpdateShow, showMenu, activeContext, lastSearchKey, pendingIndex, pendingScrollSignal, false)
        return
    }

    // The context is stored before the anchor is computed from context.end and before the menu
    // opens, so a newly shown menu already has its context.
    activeContext.value = context
    updateAnchor(
        currentText = currentText,
        density = density,
        textLayoutResult = textLayoutResult,
        horizontalPadding = horizontalPadding,
        verticalPadding = verticalPadding,
        anchorRect = anchorRect,
        selectionEnd = context.end,
    )
    setShowMenu(onUpdateShow, showMenu, activeContext, lastSearchKey, pendingIndex, pendingScrollSignal, true)

    // Search only when the prefix or pattern changed since the last search.
    val searchKey = context.prefix + ":" + context.pattern
    if (searchKey != lastSearchKey.value) {
        lastSearchKey.value = searchKey
        onSearch?.invoke(context.pattern, context.prefix)
    }
}

/**
 * Does nothing when there is no active context or the option is disabled.
 */
internal fun selectOption(
    currentText: String,
    sanitizedSeparator: String,
    multiline: Boolean,
    multilineState: TextFieldState,
    onSelect: ((NativeMentionOption, String) -> Unit)?,
    focusRequester: FocusRequester,
    activeContext: MutableState<NativeMentionContext?>,
    syncingMultilineState: MutableState<Boolean>,
    fieldValue: MutableState<TextFieldValue>,
    value: String?,
    onUpdateValue: ((String) -> Unit)?,
    formFieldState: NativeFormFieldState,
    uncontrolledValue: MutableState<String>,
    onUpdateShow: ((Boolean) -> Unit)?,
    showMenu: MutableState<Boolean>,
    lastSearchKey: MutableState<String?>,
    pendingIndex: MutableIntState,
    pendingScrollSignal: MutableLongState,
    option: NativeMentionOption,
) {
    val context = activeContext.value ?: return
    if (option.disabled) return

    val original = currentText
    // Example: original "hi @al there" with start 3, end 6, separator " " and value "alice". The
    // tail " there" already starts with the separator, so the result is "hi alice there" and the
    // cursor goes to 3+5+1=9. An empty separator always counts as present.
    val nextEndPart = original.substring(context.end)
    val alreadySeparated = nextEndPart.startsWith(sanitizedSeparator)
    val replacement = option.value + if (alreadySeparated) "" else sanitizedSeparator
    val nextValue = original.substring(0, context.start) + replacement + nextEndPart
    // Place the cursor after the separator, stepping over an existing one.
    val nextSelectionEnd = context.start + replacement.length + if (alreadySeparated) sanitizedSeparator.length else 0

    if (multiline) {
        // The flag is raised before the edit and left set here.
        syncingMultilineState.value = true
        multilineState.edit {
            // Replaces the whole buffer rather than just the mention range, and sets the cursor
            // inside the same edit.
            replace(0, length, nextValue)
            selection = TextRange(nextSelectionEnd)
        }
    } else {
        fieldValue.value = TextFieldValue(text = nextValue, selection = TextRange(nextSelectionEnd))
    }

    // The context was read into a local above, because setShowMenu at the end clears activeContext
    // after the value, onSelect and focus have been handled.
    doUpdateValue(value, onUpdateValue, formFieldState, uncontrolledValue, nextValue)
    onSelect?.invoke(option, context.prefix)
    focusRequester.requestFocus()
    setShowMenu(onUpdateShow, showMenu, activeContext, lastSearchKey, pendingIndex, pendingScrollSignal, false)
}

/**
 * Returns false without changing state when the menu is closed or every option is disabled.
 */
internal fun movePending(
    filteredOptions: List<NativeMentionOption>,
    showMenu: MutableState<Boolean>,
    pendingIndex: MutableIntState,
    pendingScrollSignal: MutableLongState,
    offset: Int,
): Boolean {
    val enabled = filteredOptions.mapIndexedNotNull { index, option -> if (option.disabled) null else index }
    if (!showMenu.value || enabled.isEmpty()) return false
    // A pending index that is not among the enabled ones is treated as position 0. Example: for
    // enabled indices [0, 2], a pendingIndex of -1 and an offset of 1 give floorMod(1, 2) = 1, so
    // pendingIndex becomes 2.
    val current = enabled.indexOfFirst { it == pendingIndex.value }.coerceAtLeast(0)
    // floorMod wraps in both directions. With two enabled options, position 0 and offset -1 give
    // floorMod(-1, 2) = 1.
    pendingIndex.value = enabled[Math.floorMod(current + offset, enabled.size)]
    writePendingScrollSignal(pendingScrollSignal, readPendingScrollSignal(pendingScrollSignal) + 1)
    return true
}
