/*
 * Resolves typography tokens into heading specs, text colors and text decorations, and wraps
 * composable content so that Text inside it takes those colors and sizes. Text color resolution
 * runs through nativeTypographyDepthColor and nativeTypographyTypeColor. A depth colour applies
 * only to the Default type and to paragraphs, and the base textColor is the fallback. The link and
 * paragraph wrappers read the current LocalTextStyle and copy it, so they override only the fields
 * they set and keep whatever style they were composed under. NativeParagraph sets
 * LocalContentColor before applying its style, so both channels carry the same colour.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextDecoration
import kotlin.collections.listOf
import xyz.valmevex.compose.nativeui.theme.NativeTypographyTokens

// Helpers that pick heading specs, text colors and decorations, and the composable bodies
// behind the NativeText, NativeA and NativeP typography components.
internal fun nativeTypographyHeadingSpec(
    tokens: NativeTypographyTokens,
    level: Int,
): NativeTypographyHeadingSpec =
    when (level) {
        // Levels 1 to 5 each map to their own tokens. Any other level, including 0, negatives or 7
        // and above, falls through to the level-6 tokens, so level 9 gets headingFontSize6.
        1 -> NativeTypographyHeadingSpec(
            fontSize = tokens.headingFontSize1,
            marginTop = tokens.headingMarginTop1,
            marginBottom = tokens.headingMarginBottom1,
            prefixWidth = tokens.headingPrefixWidth1,
            barWidth = tokens.headingBarWidth1,
        )

        2 -> NativeTypographyHeadingSpec(
            fontSize = tokens.headingFontSize2,
            marginTop = tokens.headingMarginTop2,
            marginBottom = tokens.headingMarginBottom2,
            prefixWidth = tokens.headingPrefixWidth2,
            barWidth = tokens.headingBarWidth2,
        )

        3 -> NativeTypographyHeadingSpec(
            fontSize = tokens.headingFontSize3,
            marginTop = tokens.headingMarginTop3,
            marginBottom = tokens.headingMarginBottom3,
            prefixWidth = tokens.headingPrefixWidth3,
            barWidth = tokens.headingBarWidth3,
        )

        4 -> NativeTypographyHeadingSpec(
            fontSize = tokens.headingFontSize4,
            marginTop = tokens.headingMarginTop4,
            marginBottom = tokens.headingMarginBottom4,
            prefixWidth = tokens.headingPrefixWidth4,
            barWidth = tokens.headingBarWidth4,
        )

        5 -> NativeTypographyHeadingSpec(
            fontSize = tokens.headingFontSize5,
            marginTop = tokens.headingMarginTop5,
            marginBottom = tokens.headingMarginBottom5,
            prefixWidth = tokens.headingPrefixWidth5,
            barWidth = tokens.headingBarWidth5,
        )

        else -> NativeTypographyHeadingSpec(
            fontSize = tokens.headingFontSize6,
            marginTop = tokens.headingMarginTop6,
            marginBottom = tokens.headingMarginBottom6,
            prefixWidth = tokens.headingPrefixWidth6,
            barWidth = tokens.headingBarWidth6,
        )
    }

internal fun nativeTypographyTextColor(
    tokens: NativeTypographyTokens,
    type: NativeTypographyType,
    depth: NativeTypographyDepth?,
): Color =
    if (type == NativeTypographyType.Default) {
        // Only the Default type looks at depth: depth Two gives textColorDepth2, and a null depth
        // gives textColor. Any other type ignores depth, so Primary with depth Three still gives
        // textColorPrimary.
        nativeTypographyDepthColor(tokens, depth) ?: tokens.textColor
    } else {
        nativeTypographyTypeColor(tokens, type)
    }

/**
 * Paragraphs have no type, so this matches the Default branch of nativeTypographyTextColor.
 */
internal fun nativeTypographyParagraphColor(
    tokens: NativeTypographyTokens,
    depth: NativeTypographyDepth?,
): Color =
    nativeTypographyDepthColor(tokens, depth) ?: tokens.textColor

private fun nativeTypographyDepthColor(
    tokens: NativeTypographyTokens,
    depth: NativeTypographyDepth?,
): Color? =
    when (depth) {
        // A null result means no override was asked for, and callers fall back with the elvis
        // operator.
        null -> null
        NativeTypographyDepth.One -> tokens.textColorDepth1
        NativeTypographyDepth.Two -> tokens.textColorDepth2
        NativeTypographyDepth.Three -> tokens.textColorDepth3
    }

internal fun nativeTypographyTypeColor(
    tokens: NativeTypographyTokens,
    type: NativeTypographyType,
): Color =
    when (type) {
        // Reached directly, Default gives the base colour, never a depth colour.
        NativeTypographyType.Default -> tokens.textColor
        NativeTypographyType.Primary -> tokens.textColorPrimary
        NativeTypographyType.Info -> tokens.textColorInfo
        NativeTypographyType.Success -> tokens.textColorSuccess
        NativeTypographyType.Warning -> tokens.textColorWarning
        NativeTypographyType.Error -> tokens.textColorError
    }

internal fun nativeTypographyDecoration(
    underline: Boolean,
    delete: Boolean,
): TextDecoration? =
    when {
        // The combined case must come first, or the underline branch would catch it and drop the
        // strike-through. The combine call builds one decoration that draws both lines.
        underline && delete -> {
            TextDecoration.combine(
                listOf(
                    TextDecoration.Underline,
                    TextDecoration.LineThrough,
                )
            )
        }

        underline -> TextDecoration.Underline
        // With neither flag set the result is null, so no decoration is chosen here.
        delete -> TextDecoration.LineThrough
        else -> null
    }

@Composable
private fun NativeTextLabel(text: String) {
    // No style is passed, so the text takes its look from LocalTextStyle as set by the styled
    // wrappers.
    Text(text = text)
}

@Composable
private fun NativeTextStyled(
    textStyle: TextStyle,
    content: @Composable () -> Unit,
) {
    // The given style is provided to every Text in content that reads LocalTextStyle.
    ProvideTextStyle(textStyle) {
        content()
    }
}

@Composable
private fun NativeALabel(text: String) {
    Text(text = text)
}

@Composable
private fun NativeALinkStyled(
    tokens: NativeTypographyTokens,
    content: @Composable () -> Unit,
) {
    // Copying the inherited style and replacing only the colour keeps size, weight and line
    // height, so a link inside a paragraph keeps the paragraph sizing.
    val currentStyle: TextStyle = LocalTextStyle.current
    ProvideTextStyle(
        value = currentStyle.copy(color = tokens.linkTextColor),
    ) {
        content()
    }
}

@Composable
private fun NativePLabel(text: String) {
    Text(text = text)
}

@Composable
private fun BoxScope.NativeParagraph(
    color: Color,
    tokens: NativeTypographyTokens,
    content: @Composable () -> Unit,
) {
    // Content that reads LocalContentColor instead of the text style, such as icons, then gets the
    // same colour as the paragraph text.
    CompositionLocalProvider(LocalContentColor provides color) {
        NativeParagraphStyled(
            color = color,
            tokens = tokens,
            content = content,
        )
    }
}

@Composable
private fun NativeParagraphStyled(
    color: Color,
    tokens: NativeTypographyTokens,
    content: @Composable () -> Unit,
) {
    // Color, font size and line height come from the arguments and tokens, and every other field
    // of the inherited style passes through unchanged.
    val currentStyle: TextStyle = LocalTextStyle.current
    ProvideTextStyle(
        value = currentStyle.copy(
            color = color,
            fontSize = tokens.paragraphFontSize,
            lineHeight = tokens.paragraphLineHeight,
        ),
    ) {
        content()
    }
}
