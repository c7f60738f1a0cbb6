/*
 * Drives a mention-suggestion menu for a text field, with all state held in Compose holders that
 * the caller passes in and these functions share. deriveMenu reads the text and collapsed cursor
 * and asks deriveMentionContext for an active prefix and pattern. With no context it closes the
 * menu; otherwise it stores the context, repositions the anchor, opens the menu and searches once
 * per distinct prefix/pattern pair. selectOption writes the chosen option into the text field and
 * value callbacks, then refocuses and closes. setShowMenu is the one place that toggles
 * visibility.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntRect

private fun setShowMenu(
    onUpdateShow: ((Boolean) -> Unit)?,
    showMenu: MutableState<Boolean>,
    activeContext: MutableState<NativeMentionContext?>,
    lastSearchKey: MutableState<Pair<String, String>?>,
    pendingIndex: MutableIntState,
    pendingScrollSignal: MutableLongState,
    next: Boolean,
) {
    // onUpdateShow fires only on a real change, so repeated calls with the same value do not
    // notify again.
    if (showMenu.value != next) {
        showMenu.value = next
        onUpdateShow?.invoke(next)
    }
    // Closing the menu drops the active mention and resets the pending highlight.
    if (!next) {
        activeContext.value = null
        lastSearchKey.value = null
        pendingIndex.intValue = -1
        // This cleanup runs on every close call, even when already hidden, so the counter still
        // moves each time. Clearing lastSearchKey makes the next opening search again, even for
        // the same pattern.
        pendingScrollSignal.longValue += 1L
    }
}

private fun doUpdateValue(
    isControlled: Boolean,
    onUpdateValue: ((String) -> Unit)?,
    formFieldState: NativeFormFieldState,
    uncontrolledValue: MutableState<String>,
    next: String,
) {
    // In controlled mode the owner stores the value through onUpdateValue, so only uncontrolled
    // mode keeps a local copy.
    if (!isControlled) {
        uncontrolledValue.value = next
    }
    onUpdateValue?.invoke(next)
    // The form field is notified of input before change.
    formFieldState.triggerInput()
    formFieldState.triggerChange()
}

private fun activeSelection(textState: TextFieldState): TextRange = textState.selection

internal fun updateAnchor(
    currentText: String,
    density: androidx.compose.ui.unit.Density,
    multiline: Boolean,
    textScrollState: ScrollState,
    textLayoutResult: MutableState<TextLayoutResult?>,
    horizontalPadding: Dp,
    verticalPadding: Dp,
    anchorRect: MutableState<IntRect?>,
    selectionEnd: Int,
) {
    val layout = textLayoutResult.value ?: return
    // Clamping keeps getCursorRect within the text; a selectionEnd of 12 on a 10-character text
    // resolves to 10.
    val offset = selectionEnd.coerceIn(0, currentText.length)
    // Anchoring is best-effort: skip this update if the cursor rect can't be resolved.
    val rect = try {
        layout.getCursorRect(offset)
    } catch (_: Throwable) {
        return
    }
    val horizontalPaddingPx = with(density) { horizontalPadding.toPx() }
    val verticalPaddingPx = with(density) { verticalPadding.toPx() }
    // Single-line fields scroll horizontally and multiline fields vertically, so only one axis
    // receives the scroll offset and the other stays 0.
    val horizontalScrollPx = if (multiline) 0 else textScrollState.value
    val verticalScrollPx = if (multiline) textScrollState.value else 0
    anchorRect.value = nativeMentionAnchorRect(
        cursorRect = rect,
        horizontalPaddingPx = horizontalPaddingPx,
        verticalPaddingPx = verticalPaddingPx,
        horizontalScrollPx = horizontalScrollPx,
        verticalScrollPx = verticalScrollPx,
    )
}

private fun deriveMenu(
    currentText: String,
    resolvedDisabled: Boolean,
    sanitizedSeparator: String,
    sanitizedPrefixes: List<String>,
    onSearch: ((String, String) -> Unit)?,
    textState: TextFieldState,
    focusedActual: State<Boolean>,
    onUpdateShow: ((Boolean) -> Unit)?,
    showMenu: MutableState<Boolean>,
    activeContext: MutableState<NativeMentionContext?>,
    lastSearchKey: MutableState<Pair<String, String>?>,
    pendingIndex: MutableIntState,
    pendingScrollSignal: MutableLongState,
    density: androidx.compose.ui.unit.Density,
    multiline: Boolean,
    textScrollState: ScrollState,
    textLayoutResult: MutableState<TextLayoutResult?>,
    horizontalPadding: Dp,
    verticalPadding: Dp,
    anchorRect: MutableState<IntRect?>,
    text: String = currentText,
    selection: TextRange = activeSelection(textState),
) {
    // A range selection, lost focus or a disabled field hides the menu.
    if (!focusedActual.value || resolvedDisabled || !selection.collapsed) {
        setShowMenu(onUpdateShow, showMenu, activeContext, lastSearchKey, pendingIndex, pendingScrollSignal, false)
        return
    }

    val context = deriveMentionContext(
        text = text,
        selectionEnd = selection.end,
        separator = sanitizedSeparator,
        prefixes = sanitizedPrefixes,
    )

    if (context == null) {
        setShowMenu(onUpdateShow, showMenu, activeContext, lastSearchKey, pendingIndex, pendingScrollSignal, false)
        return
    }

    // The context is stored before the menu opens, and the anchor follows context.end, the end of
    // the mention, rather than the raw cursor.
    activeContext.value = context
    updateAnchor(
        currentText,
        density,
        multiline,
        textScrollState,
        textLayoutResult,
        horizontalPadding,
        verticalPadding,
        anchorRect,
        context.end,
    )
    setShowMenu(onUpdateShow, showMenu, activeContext, lastSearchKey, pendingIndex, pendingScrollSignal, true)

    // onSearch receives pattern first and prefix second. For example, after "@jo" has searched
    // once, another pass with the same "@" and "jo" does not search again.
    val key = context.prefix to context.pattern
    if (key != lastSearchKey.value) {
        lastSearchKey.value = key
        onSearch?.invoke(context.pattern, context.prefix)
    }
}

private fun selectOption(
    currentText: String,
    sanitizedSeparator: String,
    textState: TextFieldState,
    onSelect: ((NativeMentionOption, String) -> Unit)?,
    focusRequester: FocusRequester,
    activeContext: MutableState<NativeMentionContext?>,
    syncingTextState: MutableState<Boolean>,
    isControlled: Boolean,
    onUpdateValue: ((String) -> Unit)?,
    formFieldState: NativeFormFieldState,
    uncontrolledValue: MutableState<String>,
    onUpdateShow: ((Boolean) -> Unit)?,
    showMenu: MutableState<Boolean>,
    lastSearchKey: MutableState<Pair<String, String>?>,
    pendingIndex: MutableIntState,
    pendingScrollSignal: MutableLongState,
    option: NativeMentionOption,
) {
    // Selection is ignored when no mention is active.
    val context = activeContext.value ?: return

    if (option.disabled) return

    val result = nativeMentionSelectionResult(
        text = currentText,
        context = context,
        optionValue = option.value,
        separator = sanitizedSeparator,
    )
    // The flag is raised before the programmatic rewrite of textState and is not lowered here.
    syncingTextState.value = true
    textState.edit {
        // The whole text is replaced and the cursor is collapsed at result.selectionEnd.
        replace(0, length, result.value)
        selection = TextRange(result.selectionEnd)
    }
    doUpdateValue(isControlled, onUpdateValue, formFieldState, uncontrolledValue, result.value)
    onSelect?.invoke(option, context.prefix)
    focusRequester.requestFocus()
    // Closing clears activeContext, which is why the context was read into a local first and used
    // for onSelect.
    setShowMenu(onUpdateShow, showMenu, activeContext, lastSearchKey, pendingIndex, pendingScrollSignal, false)
}
