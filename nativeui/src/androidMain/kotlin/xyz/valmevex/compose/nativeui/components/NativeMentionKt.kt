/*
 * Renders the body of the mention popup and routes a chosen option back into the text input. The
 * caller owns every state holder this function receives: text field state, menu visibility, last
 * search key, active start, pending index and scroll signal. When an option is chosen, they are
 * passed unchanged to applyMentionSelection, so all updates from a selection happen in that one
 * call. The popup shows exactly one of three views, checked in a fixed order. The pending index is
 * read here and written back through a callback, so NativeMentionMenu only displays the highlight
 * while the value stays with the caller.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import xyz.valmevex.compose.nativeui.theme.NativeLocale
import xyz.valmevex.compose.nativeui.theme.NativePalette
import xyz.valmevex.compose.nativeui.theme.NativeSelectTokens

// Popup content of the mention menu: a scaled overlay box holding a styled column, which shows
// a loading spinner, an empty state, or the option list.
@Composable
private fun NativeMentionPopupContent(
    menuWidth: Dp,
    menuShape: RoundedCornerShape,
    menuTransformOrigin: TransformOrigin,
    menuMaxHeight: Dp,
    menuScrollConfig: NativeMentionMenuScrollConfig,
    scrollbarWidth: Dp,
    options: List<NativeMentionOption>,
    optionHeight: Dp,
    loading: Boolean,
    empty: @Composable (() -> Unit)?,
    menuFontSize: TextUnit,
    renderOptionLabel: (@Composable (NativeMentionOption) -> Unit)?,
    currentText: String,
    separator: String,
    textState: TextFieldState,
    focusRequester: FocusRequester,
    syncingTextState: MutableState<Boolean>,
    isControlled: Boolean,
    onValueChange: (String) -> Unit,
    formFieldState: NativeFormFieldState?,
    displayValueState: MutableState<String>,
    onSelect: (NativeMentionOption, String) -> Unit,
    onShowChange: (Boolean) -> Unit,
    showMenuState: MutableState<Boolean>,
    lastSearchKeyState: MutableState<String>,
    activeStartState: MutableState<String>,
    pendingIndexState: MutableIntState,
    pendingScrollSignal: MutableLongState,
    selectTokens: NativeSelectTokens,
    palette: NativePalette,
    locale: NativeLocale,
    popupMotion: NativeOverlayScaleMotion
) {
    // The zIndex of 20 draws the popup above siblings with lower z values. The width is fixed to
    // menuWidth instead of following the content. The scale layer gets the motion, the transform
    // origin and the same menuShape used below, so the layer, the background and the border all
    // share the same corners.
    Box(
        modifier = Modifier
            .zIndex(20f)
            .width(menuWidth)
            .nativeOverlayScaleLayer(
                popupMotion,
                menuTransformOrigin,
                8.dp,
                menuShape
            )
    ) {
        // The background is applied before the border, so the 1.dp border is drawn over the filled
        // shape and stays visible at the rounded edges.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(selectTokens.menuBackground, menuShape)
                .border(1.dp, selectTokens.menuBorder, menuShape)
        ) {
            // The branches are tested top to bottom, so loading wins over everything else: while
            // loading is true the spinner shows even if options already has entries.
            when {
                // The row fills the width and centres the spinner both ways, so the spinner sits
                // in the middle of the menu whatever menuWidth is.
                loading -> Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            horizontal = selectTokens.loadingPaddingHorizontal,
                            vertical = selectTokens.loadingPaddingVertical
                        ),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The spinner takes the palette's primary colour, not a select token, so it
                    // follows the theme accent.
                    NativeLoadingSpinner(
                        size = selectTokens.loadingSize,
                        color = palette.primary
                    )
                }
                // This branch is reached only when loading is false and there are no options.
                options.isEmpty() -> Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            horizontal = selectTokens.menuOptionHorizontalPadding,
                            vertical = selectTokens.loadingPaddingVertical
                        )
                ) {
                    // A caller-supplied empty slot fully replaces the default, including its
                    // padding-free content; the surrounding Box still adds the horizontal and
                    // vertical padding.
                    if (empty != null) {
                        empty()
                    } else {
                        // The default empty view takes its text from the locale and uses the same
                        // emptyText token for both icon and text.
                        NativeEmpty(
                            locale.emptyDescription,
                            iconColor = selectTokens.emptyText,
                            textColor = selectTokens.emptyText
                        )
                    }
                }
                else -> {
                    // Reading intValue and longValue here subscribes this composition to both
                    // states. Changing either the pending index or the scroll signal therefore
                    // recomposes this scope and hands the fresh values to the menu.
                    val selectedPendingIndex = pendingIndexState.intValue
                    val selectedPendingScrollSignal = pendingScrollSignal.longValue
                    // With no keys, this lambda is created once, so the menu receives the same
                    // callback instance on every recomposition.
                    val onPendingIndexChange: (Int) -> Unit = remember {
                        { index -> pendingIndexState.intValue = index }
                    }
                    // The lambda is rebuilt whenever the current text, separator, controlled flag
                    // or a callback changes. A selection therefore always applies against the text
                    // of the latest composition: after typing goes from "@a" to "@al", the key
                    // change makes applyMentionSelection receive "@al".
                    val onOptionSelected: (NativeMentionOption) -> Unit = remember(
                        currentText,
                        separator,
                        syncingTextState,
                        textState,
                        isControlled,
                        onValueChange,
                        formFieldState,
                        onSelect,
                        onShowChange
                    ) {
                        { option ->
                            applyMentionSelection(
                                textValue = currentText,
                                separator = separator,
                                textState = textState,
                                focusRequester = focusRequester,
                                syncingTextState = syncingTextState,
                                isControlled = isControlled,
                                onValueChange = onValueChange,
                                formFieldState = formFieldState,
                                displayValueState = displayValueState,
                                option = option,
                                onSelect = onSelect,
                                onShowChange = onShowChange,
                                showMenuState = showMenuState,
                                lastSearchKeyState = lastSearchKeyState,
                                activeStartState = activeStartState,
                                pendingIndexState = pendingIndexState,
                                pendingScrollSignal = pendingScrollSignal
                            )
                        }
                    }
                    // Only the enabled flag of menuScrollConfig is passed on; menuMaxHeight and
                    // optionHeight are given separately to the menu.
                    NativeMentionMenu(
                        options = options,
                        pendingIndex = selectedPendingIndex,
                        pendingScrollSignal = selectedPendingScrollSignal,
                        optionHeight = optionHeight,
                        menuFontSize = menuFontSize,
                        menuMaxHeight = menuMaxHeight,
                        scrollEnabled = menuScrollConfig.enabled,
                        scrollbarWidth = scrollbarWidth,
                        renderOptionLabel = renderOptionLabel,
                        onPendingIndexChange = onPendingIndexChange,
                        onOptionSelected = onOptionSelected
                    )
                }
            }
        }
    }
}
