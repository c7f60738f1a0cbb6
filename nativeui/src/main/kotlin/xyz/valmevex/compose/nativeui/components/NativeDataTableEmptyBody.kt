/*
 * Renders the table body when there are no rows, sized to the table's total width so the empty
 * area lines up with the header columns. The borders and background come from the table tokens,
 * and both branches use the same vertical padding token.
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
import xyz.valmevex.compose.nativeui.theme.NativeDataTableTokens

// Draws the empty-state body of a native data table: a bordered background box holding
// either the caller's empty content or the standard empty view.
@Composable
internal fun NativeDataTableEmptyBody(
    totalWidth: Dp,
    tokens: NativeDataTableTokens,
    bordered: Boolean,
    bottomBordered: Boolean,
    empty: (@Composable () -> Unit)?,
) {
    Box(
        modifier = Modifier
            .width(totalWidth)
            .drawNativeTableCellBorder(
                color = tokens.borderColor,
                drawBottom = bordered || bottomBordered,
                drawRight = false,
            )
            .background(tokens.tdColor),
        contentAlignment = Alignment.TopStart,
    ) {
        // A caller's slot is wrapped in a full-width centered box with the token padding, so it
        // sits like the default NativeEmpty, which takes the same padding as a parameter.
        if (empty != null) {
            Box(
                Modifier
                    .fillMaxWidth()
                    .padding(vertical = tokens.emptyPadding),
                contentAlignment = Alignment.Center,
            ) {
                empty()
            }
        } else {
            NativeEmpty(verticalPadding = tokens.emptyPadding)
        }
    }
}
