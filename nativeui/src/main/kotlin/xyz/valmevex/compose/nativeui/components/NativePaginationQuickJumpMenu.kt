/*
 * Shows a fixed-width dropdown of integer page options and calls onSelect with the option whose
 * row is clicked. Row height comes from a size one step smaller than the given size, so the menu
 * sits a step below the control it serves. Menu height is capped, and a column scrolls inside the
 * bordered box. A scrollbar is composed only when the content overflows, and it is shown only
 * while the pointer is over the menu.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

internal val NativePaginationQuickJumpMenuWidth = 80.dp

@OptIn(ExperimentalComposeUiApi::class)
@Composable
internal fun NativePaginationQuickJumpMenu(
    options: List<Int>,
    size: NativeSize,
    modifier: Modifier = Modifier,
    onSelect: (Int) -> Unit,
) {
    val tokens = NativeThemeDefaults.semantic.select
    val metrics = NativeThemeDefaults.metrics
    // Each NativeSize case returned by smallerNativePaginationSize maps to the matching theme
    // height, which both sizes the menu and is passed to every row.
    val menuSize = size.smallerNativePaginationSize()
    val optionHeight = when (menuSize) {
        NativeSize.Tiny -> metrics.heightTiny
        NativeSize.Small -> metrics.heightSmall
        NativeSize.Medium -> metrics.heightMedium
        NativeSize.Large -> metrics.heightLarge
    }
    // Cap the menu at 4.6 rows; longer lists scroll.
    val menuMaxHeight = optionHeight * 4.6f + tokens.menuVerticalPadding * 2
    // With 3 options the menu is 3 row heights plus both paddings. With 10 options, 10 rows exceed
    // the 4.6-row cap, so the height stops at 4.6 rows plus padding.
    val menuHeight = minOf(
        optionHeight * options.size + tokens.menuVerticalPadding * 2,
        menuMaxHeight,
    )
    val menuScrollState = rememberScrollState()
    // maxValue stays 0 while the rows fit the viewport, so short lists never get a scrollbar.
    val menuSupportsVerticalScroll = menuScrollState.maxValue > 0
    // Enter and Exit pointer events on the box toggle this flag, and it only controls whether the
    // scrollbar is visible.
    var menuHovered by remember { mutableStateOf(false) }
    Box(
        modifier = modifier
            .width(NativePaginationQuickJumpMenuWidth)
            .height(menuHeight)
            .background(tokens.menuBackground)
            .border(
                1.dp,
                tokens.menuBorder,
                RoundedCornerShape(3.dp)
            )
            .onPointerEvent(PointerEventType.Enter) { menuHovered = true }
            .onPointerEvent(PointerEventType.Exit) { menuHovered = false }
    ) {
        // The column repeats the box height, so its scroll viewport matches the menu. The vertical
        // padding sits inside the scrolled area.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .height(menuHeight)
                .padding(
                    vertical = tokens.menuVerticalPadding
                )
                .verticalScroll(menuScrollState)
        ) {
            // Rows are never disabled or pending, so every option is clickable at once.
            options.forEach { option ->
                NativeInternalSelectOptionRow(
                    disabled = false,
                    pending = false,
                    itemHeight = optionHeight,
                    onPending = {},
                    onClick = { onSelect(option) },
                ) {
                    quickJumpMenuOptionLabel(option, tokens)
                }
            }
        }
        if (menuSupportsVerticalScroll) {
            // Drawn over the column at its end edge, inset by 2dp at the top and bottom.
            NativeScrollStateVerticalScrollbar(
                state = menuScrollState,
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .fillMaxHeight()
                    .padding(
                        vertical = 2.dp,
                    ),
                visible = menuHovered,
            )
        }
    }
}
