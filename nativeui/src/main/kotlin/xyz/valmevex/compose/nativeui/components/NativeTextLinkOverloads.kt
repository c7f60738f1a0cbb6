/*
 * Styles arbitrary composable content as typography: NativeText turns theme typography tokens plus
 * the type, depth and flag parameters into one TextStyle and publishes it, with its color, through
 * composition locals to the content inside a Box. With code set, the box becomes a rounded,
 * bordered, padded monospace chip. NativeA forwards to the NativeA overload that takes content,
 * showing the string on one line.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

@Composable
fun NativeText(
    modifier: Modifier = Modifier,
    type: NativeTypographyType = NativeTypographyType.Default,
    strong: Boolean = false,
    italic: Boolean = false,
    underline: Boolean = false,
    delete: Boolean = false,
    code: Boolean = false,
    depth: NativeTypographyDepth? = null,
    tag: String? = null,
    content: @Composable () -> Unit,
) {
    val tokens = NativeThemeDefaults.semantic.typography
    @Suppress("UNUSED_VARIABLE")
    val semanticTag = tag
    val textColor = nativeTypographyTextColor(tokens = tokens, type = type, depth = depth)
    val decoration = nativeTypographyDecoration(underline = underline, delete = delete)
    // Modifier order matters: clipping before background keeps the fill inside the rounded
    // corners, and padding comes last so the content sits 5dp in horizontally and 1dp vertically
    // inside the border.
    val rootModifier = if (code) {
        modifier
            .clip(RoundedCornerShape(tokens.codeBorderRadius))
            .background(tokens.codeBackground)
            .border(1.dp, tokens.codeBorder, RoundedCornerShape(tokens.codeBorderRadius))
            .padding(horizontal = 5.dp, vertical = 1.dp)
    } else {
        modifier
    }
    // When a flag is false, the weight or font style of the current LocalTextStyle is kept, so
    // nested NativeText calls inherit these values rather than reset them.
    val baseStyle = LocalTextStyle.current.copy(
        color = textColor,
        fontWeight = if (strong) FontWeight(tokens.strongFontWeight) else LocalTextStyle.current.fontWeight,
        fontStyle = if (italic) FontStyle.Italic else LocalTextStyle.current.fontStyle,
        textDecoration = decoration,
    )
    // Code mode replaces the color derived from type and depth with codeTextColor; a line height
    // of 1.4em at 12.6sp comes to about 17.64sp.
    val textStyle = if (code) {
        baseStyle.copy(
            color = tokens.codeTextColor,
            fontSize = 12.6.sp,
            fontFamily = FontFamily.Monospace,
            lineHeight = 1.4.em,
        )
    } else {
        baseStyle
    }
    Box(modifier = rootModifier, contentAlignment = Alignment.TopStart) {
        // Both locals are provided so content that reads either LocalContentColor or
        // LocalTextStyle gets the same color.
        CompositionLocalProvider(LocalContentColor provides textStyle.color) {
            CompositionLocalProvider(LocalTextStyle provides textStyle) {
                content()
            }
        }
    }
}

@Composable
fun NativeA(
    text: String,
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
) = NativeA(
    modifier = modifier,
    onClick = onClick,
) {
    Text(text = text, maxLines = 1)
}
