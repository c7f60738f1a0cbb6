/*
 * Glue for the mention menu: one function forwards a picked option, with all of the field, menu
 * and form state, to selectOption; small helpers write the pending-row index and the hover flag
 * into shared Compose state holders. The lazy list helper emits one row per option, highlights the
 * row whose index matches the pending index, and routes each row's pending and click callbacks
 * back to its caller. Row content and the corner grip lines are drawn here as well.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

// Forwards an option picked in the menu to the shared selection logic.
internal fun selectOptionFromMenu(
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
    // Every argument is passed through by name and unchanged, so this parameter list must stay in
    // step with selectOption's.
    selectOption(
        currentText = currentText,
        sanitizedSeparator = sanitizedSeparator,
        multiline = multiline,
        multilineState = multilineState,
        onSelect = onSelect,
        focusRequester = focusRequester,
        activeContext = activeContext,
        syncingMultilineState = syncingMultilineState,
        fieldValue = fieldValue,
        value = value,
        onUpdateValue = onUpdateValue,
        formFieldState = formFieldState,
        uncontrolledValue = uncontrolledValue,
        onUpdateShow = onUpdateShow,
        showMenu = showMenu,
        lastSearchKey = lastSearchKey,
        pendingIndex = pendingIndex,
        pendingScrollSignal = pendingScrollSignal,
        option = option,
    )
}

/**
 * The index is stored as given, with no range check, and it drives which row lazyMenuItems
 * highlights on the next composition.
 */
private fun onPendingIndexChange(
    pendingIndex: MutableIntState,
    index: Int,
) {
    pendingIndex.intValue = index
}

private fun isMenuHovered(menuHovered: MutableState<Boolean>): Boolean {
    return menuHovered.value
}

private fun setMenuHovered(menuHovered: MutableState<Boolean>, hovered: Boolean) {
    menuHovered.value = hovered
}

/**
 * The hover flag goes true on enter and stays true until the exit handler below clears it.
 */
private fun onMenuPointerEnter(menuHovered: MutableState<Boolean>, scope: AwaitPointerEventScope, event: PointerEvent) {
    setMenuHovered(menuHovered, true)
}

private fun onMenuPointerExit(menuHovered: MutableState<Boolean>, scope: AwaitPointerEventScope, event: PointerEvent) {
    setMenuHovered(menuHovered, false)
}

private fun LazyListScope.lazyMenuItems(
    options: List<NativeMentionOption>,
    pendingIndex: Int,
    itemHeight: Dp,
    fontSize: TextUnit,
    renderLabel: (@Composable (NativeMentionRenderState) -> Unit)?,
    onPendingChange: (Int) -> Unit,
    onOptionSelect: (NativeMentionOption) -> Unit,
) {
    // Keys come from option.value, so values must be unique within one list, since lazy lists
    // reject duplicate keys. Only the row where index equals pendingIndex is marked: with
    // pendingIndex 2 the third row is highlighted, and with -1 no row is.
    itemsIndexed(
        items = options,
        key = { _, option -> option.value },
    ) { index, option ->
        NativeMentionMenuOption(
            option,
            index == pendingIndex,
            itemHeight,
            fontSize,
            renderLabel,
            onPending = { onPendingChange(index) },
            onClick = { onOptionSelect(option) },
        )
    }
}

@Composable
internal fun RowScope.NativeMentionMenuOptionContent(
    renderLabel: (@Composable (NativeMentionRenderState) -> Unit)?,
    renderState: NativeMentionRenderState,
    option: NativeMentionOption,
    textColor: Color,
    fontSize: TextUnit,
) {
    Box(
        contentAlignment = Alignment.CenterStart,
    ) {
        // A menu-wide renderLabel wins over the option's own render, and plain text is used only
        // when neither is set.
        when {
            renderLabel != null -> renderLabel(renderState)
            option.render != null -> option.render.invoke(renderState)
            else -> {
                // The label is kept to one unwrapped line and ends with an ellipsis when it is too
                // wide.
                Text(
                    text = option.label,
                    color = textColor,
                    fontSize = fontSize,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                    maxLines = 1,
                )
            }
        }
    }
}

// Draws two short diagonal grip lines near the bottom-right corner.
internal fun DrawScope.drawResizeHandleLines(color: Color) {
    // Sizes are in pixels and the grip sits 2 px in from the right and bottom edges. On a 24 by 24
    // canvas, right and bottom are both 22, so the short line runs from (18,22) to (22,18) and the
    // long one from (14,22) to (22,14).
    val stroke = 1.1f
    val right = size.width - 2f
    val bottom = size.height - 2f

    // Both lines are 45-degree diagonals ending on the same inset corner axes, 4 px and 8 px long
    // on each axis, at 72% of the given color's alpha.
    drawLine(
        color = color.copy(alpha = 0.72f),
        start = Offset(right - 4f, bottom),
        end = Offset(right, bottom - 4f),
        strokeWidth = stroke,
        cap = StrokeCap.Round,
    )
    drawLine(
        color = color.copy(alpha = 0.72f),
        start = Offset(right - 8f, bottom),
        end = Offset(right, bottom - 8f),
        strokeWidth = stroke,
        cap = StrokeCap.Round,
    )
}
