/*
 * Lays out typography pieces, drawing spacing and colour from the theme's semantic typography
 * tokens. NativeHr draws a full-width divider line one dp thick in the hr colour, with 12dp of
 * space above and below it. NativeListContainer stacks its content in a top-aligned, start-aligned
 * column, indented by the list start padding unless alignText is set. NativeTypographyBlock only
 * adds top and bottom space around its content.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults
import xyz.valmevex.compose.nativeui.theme.NativeTypographyTokens

@Composable
public fun NativeHr(
    modifier: Modifier = Modifier,
) {
    val tokens = NativeThemeDefaults.semantic.typography

    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(
                horizontal = 0.dp,
                vertical = 12.dp,
            ),
    ) {
        // The line gets a fresh Modifier rather than the caller's, which already sized and padded
        // the enclosing box.
        NativeDividerLine(
            modifier = Modifier.fillMaxWidth(),
            color = tokens.hrColor,
            lineWidth = 1.dp,
        )
    }
}

@Composable
internal fun NativeListContainer(
    modifier: Modifier,
    ordered: Boolean,
    alignText: Boolean,
    content: @Composable ColumnScope.() -> Unit,
) {
    val tokens = NativeThemeDefaults.semantic.typography
    // Text-aligned lists drop the indent so items line up with surrounding paragraphs.
    val paddingStart: Dp = if (alignText) {
        0.dp
    } else {
        tokens.listPaddingStart
    }

    // Padding follows the caller's modifier, so the indent sits inside any size or background the
    // caller sets.
    Column(
        modifier = modifier.padding(start = paddingStart),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        content()
    }
}

@Composable
internal fun NativeTypographyBlock(
    modifier: Modifier,
    marginTop: Dp,
    marginBottom: Dp,
    content: @Composable BoxScope.() -> Unit,
) {
    // Margins are padding inside the caller's modifier, so a background set by the caller also
    // covers them.
    Box(
        modifier = modifier.padding(
            top = marginTop,
            bottom = marginBottom,
        ),
    ) {
        content()
    }
}
