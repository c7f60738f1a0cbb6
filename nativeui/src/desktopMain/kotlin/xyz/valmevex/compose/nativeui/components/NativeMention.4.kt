/*
 * Private helpers that a mention input field plugs into its drawing, pointer, text and lifecycle
 * hooks. The press, value-change and layout handlers share one set of state holders: showMenu,
 * activeContext, lastSearchKey, pendingIndex, pendingScrollSignal, textLayoutResult and
 * anchorRect. The press and value-change handlers pass these holders, along with text and a
 * selection, to deriveMenu. The layout handlers first store the new TextLayoutResult and then call
 * updateAnchor with the caret end. The single-line and multiline paths differ mainly in their
 * source: fieldValue holds text and selection for single-line input, and multilineState holds them
 * for multiline input.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.core.NativeStatus
import xyz.valmevex.compose.nativeui.theme.NativeInputTokens
import xyz.valmevex.compose.nativeui.theme.NativeMetrics

/**
 * Draws the field content, then a 2dp rounded outline over it. Focus takes precedence over hover:
 * whenever the focus alpha is positive, the hover alpha is ignored. A non-default status tints the
 * focus ring with outlineColor at 0.24 of the focus alpha. For example, a focus alpha of 0.5 gives
 * that color an alpha of 0.12.
 */
private fun ContentDrawScope.drawFocusRing(
    activeStatus: NativeStatus,
    inputTokens: NativeInputTokens,
    outlineColor: Color,
    metrics: NativeMetrics,
    focusAlpha: State<Float>,
    hoverAlpha: State<Float>,
) {
    // The content is drawn first so that the ring paints on top of it and not underneath.
    drawContent()
    // At density 2 the stroke is 4px. The ring then starts at (2,2) and a 200px-wide field gets a
    // 196px-wide rectangle, so the outer stroke edge lands exactly on 0 and 200.
    val strokeWidth = 2.dp.toPx()
    val color: Color
    // Any focus alpha above zero selects the focus branch, including the frames of a fade-out, so
    // hover never blends with focus.
    if (focusAlphaOf(focusAlpha) > 0f) {
        color =
            if (activeStatus == NativeStatus.Default) {
                // Default field keeps the global primary-focus affordance.
                inputTokens.focusRing.copy(alpha = focusAlphaOf(focusAlpha))
            } else {
                // Status-focus ring echoes the active status color.
                outlineColor.copy(alpha = 0.24f * focusAlphaOf(focusAlpha))
            }
    } else {
        // With zero focus alpha and zero hover alpha, this still draws, but fully transparent.
        color = inputTokens.hoverOutline.copy(alpha = hoverAlphaOf(hoverAlpha))
    }
    // Inset by half the stroke so the ring stays inside the bounds.
    drawRoundRect(
        color = color,
        topLeft = Offset(strokeWidth / 2f, strokeWidth / 2f),
        size =
            Size(
                width = size.width - strokeWidth,
                height = size.height - strokeWidth,
            ),
        cornerRadius =
            CornerRadius(
                x = metrics.radiusSmall.toPx(),
                y = metrics.radiusSmall.toPx(),
            ),
        style = Stroke(width = strokeWidth),
    )
}

/**
 * Pressing a disabled field does nothing, so it neither takes focus nor changes any menu state.
 * When the field is enabled, the press gets the selection from activeSelection, which chooses
 * between multilineState and fieldValue by the multiline flag. currentText is passed as both value
 * and text.
 */
private fun AwaitPointerEventScope.onPressFocus(
    disabled: Boolean,
    focusRequester: FocusRequester,
    currentText: String,
    multiline: Boolean,
    multilineState: TextFieldState,
    fieldValue: MutableState<TextFieldValue>,
    separator: String,
    mentionPrefixes: List<Char>,
    onSearch: (String, Int) -> Unit,
    focused: State<Boolean>,
    onUpdateShow: (Boolean) -> Unit,
    showMenu: MutableState<Boolean>,
    activeContext: MutableState<NativeMentionContext?>,
    lastSearchKey: MutableState<String?>,
    pendingIndex: MutableIntState,
    pendingScrollSignal: MutableLongState,
    density: Density,
    textLayoutResult: MutableState<TextLayoutResult?>,
    horizontalPadding: Float,
    verticalPadding: Float,
    anchorRect: MutableState<Rect?>,
    event: PointerEvent,
) {
    if (!disabled) {
        // Focus is requested before deriveMenu runs, so a press both focuses the field and
        // re-derives the menu from the current selection.
        focusRequester.requestFocus()
        deriveMenu(
            value = currentText,
            disabled = disabled,
            separator = separator,
            mentionPrefixes = mentionPrefixes,
            onSearch = onSearch,
            multiline = multiline,
            multilineState = multilineState,
            fieldValue = fieldValue,
            focused = focused,
            onUpdateShow = onUpdateShow,
            showMenu = showMenu,
            activeContext = activeContext,
            lastSearchKey = lastSearchKey,
            pendingIndex = pendingIndex,
            pendingScrollSignal = pendingScrollSignal,
            density = density,
            textLayoutResult = textLayoutResult,
            inputPaddingEnd = horizontalPadding,
            inputPaddingBottom = verticalPadding,
            anchorRect = anchorRect,
            text = currentText,
            selection = activeSelection(multiline, multilineState, fieldValue),
        )
    }
}

/**
 * Multiline press handler. Unlike onPressFocus, it requests no focus and has no early return;
 * disabled is only forwarded to deriveMenu. Text and selection are read live from multilineState
 * at the moment of the press, while value still receives currentText.
 */
private fun AwaitPointerEventScope.onMultilinePress(
    multilineState: TextFieldState,
    currentText: String,
    disabled: Boolean,
    separator: String,
    mentionPrefixes: List<Char>,
    onSearch: (String, Int) -> Unit,
    multiline: Boolean,
    fieldValue: MutableState<TextFieldValue>,
    focused: State<Boolean>,
    onUpdateShow: (Boolean) -> Unit,
    showMenu: MutableState<Boolean>,
    activeContext: MutableState<NativeMentionContext?>,
    lastSearchKey: MutableState<String?>,
    pendingIndex: MutableIntState,
    pendingScrollSignal: MutableLongState,
    density: Density,
    textLayoutResult: MutableState<TextLayoutResult?>,
    horizontalPadding: Float,
    verticalPadding: Float,
    anchorRect: MutableState<Rect?>,
    event: PointerEvent,
) {
    deriveMenu(
        value = currentText,
        disabled = disabled,
        separator = separator,
        mentionPrefixes = mentionPrefixes,
        onSearch = onSearch,
        multiline = multiline,
        multilineState = multilineState,
        fieldValue = fieldValue,
        focused = focused,
        onUpdateShow = onUpdateShow,
        showMenu = showMenu,
        activeContext = activeContext,
        lastSearchKey = lastSearchKey,
        pendingIndex = pendingIndex,
        pendingScrollSignal = pendingScrollSignal,
        density = density,
        textLayoutResult = textLayoutResult,
        inputPaddingEnd = horizontalPadding,
        inputPaddingBottom = verticalPadding,
        anchorRect = anchorRect,
        text = multilineState.text.toString(),
        selection = multilineState.selection,
    )
}

/**
 * Multiline layout callback. It calls getResult once, stores the result (which may be null) in
 * textLayoutResult, and then recomputes the anchor at multilineState.selection.end. The explicit
 * density argument is what gets forwarded, not the receiver.
 */
private fun Density.onLayoutResultRequested(
    multilineState: TextFieldState,
    textLayoutResult: MutableState<TextLayoutResult?>,
    currentText: String,
    density: Density,
    horizontalPadding: Float,
    verticalPadding: Float,
    anchorRect: MutableState<Rect?>,
    getResult: () -> TextLayoutResult?,
) {
    // This must run before updateAnchor, because updateAnchor gets the holder rather than the
    // result and would otherwise read the previous layout.
    setTextLayoutResult(textLayoutResult, getResult())
    updateAnchor(
        density = density,
        text = currentText,
        textLayoutResult = textLayoutResult,
        inputPaddingEnd = horizontalPadding,
        inputPaddingBottom = verticalPadding,
        anchorRect = anchorRect,
        selectionEnd = multilineState.selection.end,
    )
}

/**
 * Single-line press handler. It has no disabled guard and no focus request of its own. The text
 * and selection it passes come from fieldValue at the moment of the press.
 */
private fun AwaitPointerEventScope.onPressSingleLine(
    fieldValue: MutableState<TextFieldValue>,
    currentText: String,
    disabled: Boolean,
    separator: String,
    mentionPrefixes: List<Char>,
    onSearch: (String, Int) -> Unit,
    multiline: Boolean,
    multilineState: TextFieldState,
    focused: State<Boolean>,
    onUpdateShow: (Boolean) -> Unit,
    showMenu: MutableState<Boolean>,
    activeContext: MutableState<NativeMentionContext?>,
    lastSearchKey: MutableState<String?>,
    pendingIndex: MutableIntState,
    pendingScrollSignal: MutableLongState,
    density: Density,
    textLayoutResult: MutableState<TextLayoutResult?>,
    horizontalPadding: Float,
    verticalPadding: Float,
    anchorRect: MutableState<Rect?>,
    event: PointerEvent,
) {
    deriveMenu(
        value = currentText,
        disabled = disabled,
        separator = separator,
        mentionPrefixes = mentionPrefixes,
        onSearch = onSearch,
        multiline = multiline,
        multilineState = multilineState,
        fieldValue = fieldValue,
        focused = focused,
        onUpdateShow = onUpdateShow,
        showMenu = showMenu,
        activeContext = activeContext,
        lastSearchKey = lastSearchKey,
        pendingIndex = pendingIndex,
        pendingScrollSignal = pendingScrollSignal,
        density = density,
        textLayoutResult = textLayoutResult,
        inputPaddingEnd = horizontalPadding,
        inputPaddingBottom = verticalPadding,
        anchorRect = anchorRect,
        text = fieldValue.value.text,
        selection = fieldValue.value.selection,
    )
}

private fun onValueChange(
    disabled: Boolean,
    fieldValue: MutableState<TextFieldValue>,
    value: String,
    onUpdateValue: (String) -> Unit,
    formFieldState: NativeFormFieldState?,
    uncontrolledValue: MutableState<String>,
    currentText: String,
    separator: String,
    mentionPrefixes: List<Char>,
    onSearch: (String, Int) -> Unit,
    multiline: Boolean,
    multilineState: TextFieldState,
    focused: State<Boolean>,
    onUpdateShow: (Boolean) -> Unit,
    showMenu: MutableState<Boolean>,
    activeContext: MutableState<NativeMentionContext?>,
    lastSearchKey: MutableState<String?>,
    pendingIndex: MutableIntState,
    pendingScrollSignal: MutableLongState,
    density: Density,
    textLayoutResult: MutableState<TextLayoutResult?>,
    horizontalPadding: Float,
    verticalPadding: Float,
    anchorRect: MutableState<Rect?>,
    next: TextFieldValue,
) {
    if (disabled) {
        return
    }
    // The old text must be captured before fieldValue is overwritten, or the comparison below
    // would always see equal strings.
    val oldValue = fieldValue.value.text
    fieldValue.value = next
    // Selection-only and composition-only updates fail this check, so listeners and the form state
    // are not notified of unchanged text.
    if (next.text != oldValue) {
        doUpdateValue(
            value = value,
            onUpdateValue = onUpdateValue,
            formFieldState = formFieldState,
            uncontrolledValue = uncontrolledValue,
            next = next.text,
        )
    }
    // This runs for every edit on an enabled field. text and selection come from next. value gets
    // currentText, which the caller supplied and which may predate this edit.
    deriveMenu(
        value = currentText,
        disabled = disabled,
        separator = separator,
        mentionPrefixes = mentionPrefixes,
        onSearch = onSearch,
        multiline = multiline,
        multilineState = multilineState,
        fieldValue = fieldValue,
        focused = focused,
        onUpdateShow = onUpdateShow,
        showMenu = showMenu,
        activeContext = activeContext,
        lastSearchKey = lastSearchKey,
        pendingIndex = pendingIndex,
        pendingScrollSignal = pendingScrollSignal,
        density = density,
        textLayoutResult = textLayoutResult,
        inputPaddingEnd = horizontalPadding,
        inputPaddingBottom = verticalPadding,
        anchorRect = anchorRect,
        text = next.text,
        selection = next.selection,
    )
}

/**
 * Single-line counterpart of onLayoutResultRequested. It stores the result first and then
 * recomputes the anchor at the caret end taken from fieldValue rather than from multilineState.
 */
private fun onTextLayout(
    textLayoutResult: MutableState<TextLayoutResult?>,
    fieldValue: MutableState<TextFieldValue>,
    currentText: String,
    density: Density,
    inputPaddingEnd: Float,
    inputPaddingBottom: Float,
    anchorRect: MutableState<Rect?>,
    result: TextLayoutResult,
) {
    setTextLayoutResult(textLayoutResult, result)
    updateAnchor(
        density = density,
        text = currentText,
        textLayoutResult = textLayoutResult,
        inputPaddingEnd = inputPaddingEnd,
        inputPaddingBottom = inputPaddingBottom,
        anchorRect = anchorRect,
        selectionEnd = fieldValue.value.selection.end,
    )
}

/**
 * Only the width of the reported size is kept; the height is ignored.
 */
private fun onWrapperSizeChanged(
    wrapperWidthPx: MutableState<Int>,
    size: IntSize,
) {
    setWrapperWidthPx(wrapperWidthPx, size.width)
}

/**
 * Detaches the controller when the effect leaves composition or restarts because its keys changed,
 * so each attach is paired with a detach.
 */
private fun DisposableEffectScope.controllerDisposeEffect(controller: NativeMentionController): DisposableEffectResult =
    onDispose { controller.detach() }

/**
 * Sets the shared hover flag on pointer enter; onPointerExit below clears it. The event itself is
 * not inspected.
 */
private fun AwaitPointerEventScope.onPointerEnter(
    pointerHovered: MutableState<Boolean>,
    event: PointerEvent,
): Unit = setPointerHovered(pointerHovered, true)

private fun AwaitPointerEventScope.onPointerExit(
    pointerHovered: MutableState<Boolean>,
    event: PointerEvent,
): Unit = setPointerHovered(pointerHovered, false)
