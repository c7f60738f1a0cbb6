package xyz.valmevex.compose.nativeui.components

import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.ColumnScope
import xyz.valmevex.compose.nativeui.theme.NativeTypographyTokens

// Ordered list body: the shared list container with numbering enabled.
@Composable
private fun NativeOlContent(
    modifier: Modifier,
    alignText: Boolean,
    content: @Composable ColumnScope.() -> Unit,
) {
    NativeListContainer(
        modifier = modifier,
        ordered = true,
        alignText = alignText,
        content = content,
    )
}

// Plain-text list item body.
@Composable
private fun NativeLiText(
    text: String,
) {
    // With no explicit style, this reads LocalTextStyle, so it takes the list values when wrapped
    // in NativeLiStyle.
    Text(text = text)
}

// Applies the list text color, size and line height from the tokens to the item content.
@Composable
private fun NativeLiStyle(
    typography: NativeTypographyTokens,
    content: @Composable () -> Unit,
) {
    // Copying the current style keeps inherited fields such as font family and weight, and
    // overrides only color, size and line height for every Text inside that passes no style of its
    // own.
    ProvideTextStyle(
        value = LocalTextStyle.current.copy(
            color = typography.listTextColor,
            fontSize = typography.listFontSize,
            lineHeight = typography.listLineHeight,
        ),
    ) {
        content()
    }
}

// Applies the blockquote text color, size and line height from the tokens to the quoted content.
@Composable
private fun NativeBlockquoteStyle(
    typography: NativeTypographyTokens,
    content: @Composable () -> Unit,
) {
    // Same pattern as the list style, using the blockquote tokens.
    ProvideTextStyle(
        value = LocalTextStyle.current.copy(
            color = typography.blockquoteTextColor,
            fontSize = typography.blockquoteFontSize,
            lineHeight = typography.blockquoteLineHeight,
        ),
    ) {
        content()
    }
}
