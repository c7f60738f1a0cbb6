/*
 * Renders the no-rows body of the native data table: one box of width totalWidth with the table's
 * cell border and cell background, holding either the caller's empty slot or the default
 * NativeEmpty placeholder.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.theme.NativeDataTableTokens

// Empty-state body of the native data table: a bordered cell background that spans the
// table width, holding either the supplied empty content or the default empty placeholder.
@Composable
private fun NativeDataTableEmptyBody(
    totalWidth: Dp,
    tokens: NativeDataTableTokens,
    bordered: Boolean,
    bottomBordered: Boolean,
    empty: @Composable (() -> Unit)?,
) {
    // The width is set explicitly from totalWidth rather than filled, so the empty body lines up
    // with the table's width instead of the parent's.
    Box(
        modifier =
            Modifier
                .width(totalWidth)
                .drawNativeTableCellBorder(
                    color = tokens.borderColor,
                    bottom = bordered || bottomBordered,
                    rightTrailing = false,
                )
                .background(tokens.tdColor),
    ) {
        // A null slot means no custom empty content was supplied, so the default placeholder is
        // used.
        if (empty != null) {
            // Only vertical padding comes from the tokens, matching the padding NativeEmpty
            // receives, so custom and default empty content get equal vertical spacing.
            Box(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 0.dp, vertical = tokens.emptyPadding),
                contentAlignment = Alignment.Center,
            ) {
                empty()
            }
        } else {
            NativeEmpty(
                padding = tokens.emptyPadding,
            )
        }
    }
}
