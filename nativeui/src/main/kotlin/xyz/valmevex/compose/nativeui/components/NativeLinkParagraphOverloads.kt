/*
 * Composable wrappers for links, paragraphs and level-one headings that take their colors and
 * margins from the semantic typography tokens of NativeThemeDefaults. The link puts its content in
 * a Box that shows a hand cursor and sets the content color to the link color. The text overloads
 * of NativeP and NativeH1 wrap a plain Text and delegate to the content-lambda NativeP and to
 * NativeH.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

@Composable
fun NativeA(
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    content: @Composable () -> Unit,
) {
    val tokens = NativeThemeDefaults.semantic.typography
    // Remembered so the same source survives recomposition; with indication = null it gives clicks
    // no press visual.
    val interactionSource = remember { MutableInteractionSource() }
    // The hand cursor is shown whether or not the link is clickable.
    val contentModifier = modifier.then(
        if (onClick != null) {
            // The click handler is attached only when onClick is non-null.
            Modifier
                .pointerHoverIcon(PointerIcon.Hand)
                .clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    onClick = onClick,
                )
        } else {
            Modifier.pointerHoverIcon(PointerIcon.Hand)
        },
    )
    Box(modifier = contentModifier) {
        // Children such as Text take their color from LocalContentColor, so they show the link
        // color unless they set their own.
        CompositionLocalProvider(LocalContentColor provides tokens.linkTextColor) {
            content()
        }
    }
}

@Composable
fun NativeP(
    text: String,
    modifier: Modifier = Modifier,
    depth: NativeTypographyDepth? = null,
) {
    NativeP(modifier = modifier, depth = depth) {
        Text(text = text)
    }
}

@Composable
fun NativeP(
    modifier: Modifier = Modifier,
    depth: NativeTypographyDepth? = null,
    content: @Composable () -> Unit,
) {
    val tokens = NativeThemeDefaults.semantic.typography
    // The color depends on depth, which may be null.
    val color = nativeTypographyParagraphColor(tokens, depth)
    // Spaces the paragraph with the paragraph top and bottom margin tokens.
    NativeTypographyBlock(
        modifier,
        tokens.paragraphMarginTop,
        tokens.paragraphMarginBottom,
    ) {
        CompositionLocalProvider(LocalContentColor provides color) {
            content()
        }
    }
}

@Composable
fun NativeH1(
    text: String,
    modifier: Modifier = Modifier,
    type: NativeTypographyType = NativeTypographyType.Default,
    prefix: NativeTypographyHeadingPrefix? = null,
    alignText: Boolean = false,
) {
    // The first argument is the heading level.
    NativeH(
        1,
        modifier,
        type,
        prefix,
        alignText,
    ) {
        Text(text)
    }
}
