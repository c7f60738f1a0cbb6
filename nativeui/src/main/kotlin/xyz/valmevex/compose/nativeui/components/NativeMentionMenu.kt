/*
 * Renders the mention suggestion popup, which is a scaled, bordered surface that shows loading
 * text, an empty state, or a scrollable option list. NativeMentionMenuContent picks which of these
 * to show. For the list, it passes the caller's pendingIndex and pendingScrollSignal states down
 * to NativeMentionMenu as plain values. Hovering a row writes the new index straight back into
 * pendingIndex. Clicking a row hands the option and all of the shared field, menu and search
 * states to selectOptionFromMenu, which does the actual selection work.
 */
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
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.theme.NativeLocale
import xyz.valmevex.compose.nativeui.theme.NativePalette
import xyz.valmevex.compose.nativeui.theme.NativeSelectTokens
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

// Mention menu: scrolls the list to the pending option, tracks whether the
// pointer is over the menu, and lays out the option list with its scrollbar.
@OptIn(ExperimentalComposeUiApi::class)
@Composable
internal fun NativeMentionMenu(
    options: List<NativeMentionOption>,
    pendingIndex: Int,
    pendingScrollSignal: Long,
    itemHeight: Dp,
    itemFontSize: TextUnit,
    maxHeight: Dp,
    scrollConfig: NativeMentionMenuScrollConfig,
    renderLabel: (@Composable (NativeMentionRenderState) -> Unit)?,
    onPendingChange: (Int) -> Unit,
    onOptionSelect: (NativeMentionOption) -> Unit,
) {
    // Menu height is every row plus the top and bottom padding, capped at maxHeight. For example,
    // with 32dp rows, 5 options and 4dp padding, the menu is 5*32+2*4 = 168dp. With maxHeight
    // 160dp it becomes 160dp, and the list scrolls inside it.
    NativeThemeDefaults.semantic.select.let { selectTokens ->
        rememberLazyListState().let { listStateValue ->
            (itemHeight * options.size + selectTokens.menuVerticalPadding * 2).coerceAtMost(maxHeight).also { menuHeight ->
                LaunchedEffect(options, pendingScrollSignal) {
                    // The effect is keyed on options and the scroll signal, not on pendingIndex.
                    // Hover-driven changes to the pending option therefore never scroll the list.
                    // Scrolling happens only when the caller bumps the signal or supplies a new
                    // options list. A negative pendingIndex means there is no pending option, so
                    // nothing scrolls.
                    if (pendingIndex >= 0) {
                        // Clamps an index that is out of range for the current list. For example,
                        // pendingIndex 7 with 5 options scrolls to item 4.
                        listStateValue.scrollToItem(pendingIndex.coerceAtMost(options.lastIndex))
                    }
                }
                // The hover flag is remembered across recompositions and flipped only by the Enter
                // and Exit events on the outer Box. Its only reader is the scrollbar visibility
                // check.
                remember { mutableStateOf(false) }.let { menuHoveredState ->
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(menuHeight)
                            .onPointerEvent(PointerEventType.Enter) { menuHoveredState.value = true }
                            .onPointerEvent(PointerEventType.Exit) { menuHoveredState.value = false },
                    ) {
                        // The list fills the same height as the Box, and its vertical padding is
                        // applied inside that height. This matches the two padding terms in the
                        // menu height computation, so a short list shows all of its rows without
                        // scrolling.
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
                            // Rows are keyed by option.value, so values must be unique within options.
                            // Hovering a row makes it the pending option.
                            itemsIndexed(
                                items = options,
                                key = { _, option -> option.value },
                            ) { index, option ->
                                NativeMentionMenuOption(
                                    option = option,
                                    pending = index == pendingIndex,
                                    itemHeight = itemHeight,
                                    itemFontSize = itemFontSize,
                                    renderLabel = renderLabel,
                                    onPending = { onPendingChange(index) },
                                    onClick = { onOptionSelect(option) },
                                )
                            }
                        }
                        // The scrollbar is overlaid on the right edge of the list and reads the
                        // same list state, so it follows the list's scroll position. It appears
                        // only when scrolling is enabled in the config and the pointer is over the
                        // menu.
                        NativeLazyVerticalScrollbar(
                            state = listStateValue,
                            modifier = Modifier.align(Alignment.CenterEnd).fillMaxHeight(),
                            size = scrollConfig.width,
                            visible = scrollConfig.enabled && menuHoveredState.value,
                        )
                    }
                }
            }
        }
    }
}

// Popup surface of the mention menu: the scale layer, the bordered background, and the loading
// text, the empty state or the option list.
@Composable
internal fun NativeMentionMenuContent(
    width: Dp,
    transformOrigin: TransformOrigin,
    menuShape: Shape,
    tokens: NativeSelectTokens,
    loading: Boolean,
    options: List<NativeMentionOption>,
    optionHeight: Dp,
    menuFontSize: TextUnit,
    menuMaxHeight: Dp,
    scrollConfig: NativeMentionMenuScrollConfig,
    renderLabel: (@Composable (NativeMentionRenderState) -> Unit)?,
    currentText: String,
    sanitizedSeparator: String,
    multiline: Boolean,
    multilineState: TextFieldState,
    value: String?,
    onUpdateValue: ((String) -> Unit)?,
    formFieldState: NativeFormFieldState,
    onSelect: ((NativeMentionOption, String) -> Unit)?,
    onUpdateShow: ((Boolean) -> Unit)?,
    palette: NativePalette,
    empty: (@Composable () -> Unit)?,
    locale: NativeLocale,
    pendingIndex: MutableIntState,
    pendingScrollSignal: MutableLongState,
    focusRequester: FocusRequester,
    activeContext: MutableState<NativeMentionContext?>,
    syncingMultilineState: MutableState<Boolean>,
    fieldValue: MutableState<TextFieldValue>,
    uncontrolledValue: MutableState<String>,
    showMenu: MutableState<Boolean>,
    lastSearchKey: MutableState<String?>,
    motion: NativeOverlayScaleMotion,
) {
    // The scale layer is applied before the background and border, so both are drawn inside that
    // layer and animate with the popup's motion from transformOrigin.
    Box(
        modifier = Modifier.width(width).nativeOverlayScaleLayer(motion, transformOrigin, 8.dp, menuShape)
            .background(tokens.menuBackground, menuShape)
            .border(1.dp, tokens.menuBorder, menuShape),
    ) {
        // This padding modifier is shared by the loading text and the empty state, so both
        // messages sit at the same inset.
        val messagePadding = Modifier.fillMaxWidth()
            .padding(horizontal = tokens.menuOptionHorizontalPadding, vertical = tokens.loadingPaddingVertical)
        // Loading takes precedence over the options. While loading is true the loading text is
        // shown even if an older options list is still present. The empty state appears only once
        // loading is false and there are no options. Hover updates from the list change only
        // pendingIndex and never the scroll signal, so moving the pointer does not scroll the
        // menu.
        when {
            // The loading message comes from the locale, in the muted text colour, at the same
            // font size as the options.
            loading -> Text(locale.loadingText, messagePadding, color = palette.textMuted, fontSize = menuFontSize)
            // The empty slot is wrapped in a Box with the message padding, so a custom empty view
            // gets the same inset as the loading text.
            options.isEmpty() -> Box(messagePadding) {
                // A caller-supplied empty composable replaces the default NativeEmpty entirely.
                // The default is tinted with the select tokens' empty-text colour.
                empty?.invoke() ?: NativeEmpty(iconColor = tokens.emptyText)
            }
            else -> NativeMentionMenu(
                options = options,
                pendingIndex = pendingIndex.intValue,
                pendingScrollSignal = pendingScrollSignal.longValue,
                itemHeight = optionHeight,
                itemFontSize = menuFontSize,
                maxHeight = menuMaxHeight,
                scrollConfig = scrollConfig,
                renderLabel = renderLabel,
                onPendingChange = { index -> pendingIndex.intValue = index },
                onOptionSelect = { option ->
                    selectOptionFromMenu(
                        currentText, sanitizedSeparator, multiline, multilineState, onSelect, focusRequester,
                        activeContext, syncingMultilineState, fieldValue, value, onUpdateValue, formFieldState,
                        uncontrolledValue, onUpdateShow, showMenu, lastSearchKey, pendingIndex, pendingScrollSignal,
                        option,
                    )
                },
            )
        }
    }
}
