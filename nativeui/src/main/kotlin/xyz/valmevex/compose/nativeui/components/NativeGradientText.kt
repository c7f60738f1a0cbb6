/*
 * Draws text filled with a gradient brush whose default colors come from the theme's gradient-text
 * tokens. The string overload hands a single-line Text to the slot overload. The slot overload
 * picks a tone from the type, builds the brush, resolves the font size and provides a merged text
 * style around its content. An explicit color or gradient replaces the tone's colors.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.isSpecified
import xyz.valmevex.compose.nativeui.theme.NativeGradientTextTokens
import xyz.valmevex.compose.nativeui.theme.NativeGradientTextToneTokens
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

@Composable
fun NativeGradientText(
    text: String,
    modifier: Modifier = Modifier,
    type: NativeGradientTextType = NativeGradientTextType.Primary,
    size: TextUnit = TextUnit.Unspecified,
    fontSize: TextUnit = TextUnit.Unspecified,
    gradient: NativeGradientTextGradient? = null,
    color: NativeGradientTextGradient? = null,
) {
    NativeGradientText(
        modifier = modifier,
        type = type,
        size = size,
        fontSize = fontSize,
        gradient = gradient,
        color = color,
    ) {
        // Text sets no style of its own, so it takes brush, size and weight from the provided
        // style; it stays on one line and clips instead of wrapping or ellipsizing.
        Text(
            text = text,
            overflow = TextOverflow.Clip,
            softWrap = false,
            maxLines = 1,
        )
    }
}

@Composable
fun NativeGradientText(
    modifier: Modifier = Modifier,
    type: NativeGradientTextType = NativeGradientTextType.Primary,
    size: TextUnit = TextUnit.Unspecified,
    fontSize: TextUnit = TextUnit.Unspecified,
    gradient: NativeGradientTextGradient? = null,
    color: NativeGradientTextGradient? = null,
    content: @Composable () -> Unit,
) {
    val tokens = NativeThemeDefaults.semantic.gradientText
    val tone = nativeGradientTextTone(tokens, type)
    // color is checked before gradient, so if both are passed only color is used; the tone colors
    // apply only when both are null.
    val brush = nativeGradientTextBrush(
        gradient = color ?: gradient,
        tone = tone,
        defaultDegrees = tokens.rotateDegrees,
    )
    // size wins over fontSize. If neither is specified the value stays Unspecified, and the merge
    // below then keeps the inherited font size.
    val resolvedFontSize = when {
        size.isSpecified -> size
        fontSize.isSpecified -> fontSize
        else -> TextUnit.Unspecified
    }

    Box(modifier = modifier) {
        // Merging onto the current LocalTextStyle keeps inherited settings such as font family,
        // and replaces only the brush, the weight and any specified size.
        ProvideTextStyle(
            value = LocalTextStyle.current.merge(
                TextStyle(
                    brush = brush,
                    fontSize = resolvedFontSize,
                    fontWeight = FontWeight(tokens.fontWeight),
                ),
            ),
        ) {
            content()
        }
    }
}

private fun nativeGradientTextTone(
    tokens: NativeGradientTextTokens,
    type: NativeGradientTextType,
): NativeGradientTextToneTokens {
    return when (type) {
        NativeGradientTextType.Primary -> tokens.primaryTone
        NativeGradientTextType.Info -> tokens.infoTone
        NativeGradientTextType.Success -> tokens.successTone
        NativeGradientTextType.Warning -> tokens.warningTone
        // Error and Danger both map to the error tone.
        NativeGradientTextType.Error,
        NativeGradientTextType.Danger ,
        -> tokens.errorTone
    }
}

private fun nativeGradientTextBrush(
    gradient: NativeGradientTextGradient?,
    tone: NativeGradientTextToneTokens,
    defaultDegrees: Float,
): Brush {
    // A Custom brush is used as given. Linear uses its own colors and degrees. Null falls back to
    // the tone's start and end colors at the token rotation.
    return when (gradient) {
        is NativeGradientTextGradient.Custom -> gradient.brush
        is NativeGradientTextGradient.Linear -> {
            NativeGradientTextAngleBrush(
                gradient.from,
                gradient.to,
                gradient.degrees,
            )
        }
        null -> {
            NativeGradientTextAngleBrush(
                tone.colorStart,
                tone.colorEnd,
                defaultDegrees,
            )
        }
    }
}
