/*
 * Renders a centered result panel: an icon, then an optional title and description, then optional
 * caller content and footer, all sized and colored from the theme's semantic result tokens.
 * NativeResult resolves a size spec and a default icon tint once per composition, then stacks the
 * sections in a Column. Token-defined gaps appear only above sections that are actually shown.
 * Caller-supplied icon, content and footer run inside NativeResultTextProvider, so plain Text
 * inside them picks up the token text color, font size and line height. With no icon given,
 * NativeResultDefaultIcon draws a tinted message icon for the four general statuses, or an
 * untinted illustration labelled with its code for the four code statuses.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import xyz.valmevex.compose.nativeui.theme.NativeResultTokens
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

@Composable
fun NativeResult(
    modifier: Modifier = Modifier,
    status: NativeResultStatus = NativeResultStatus.Info,
    size: NativeResultSize = NativeResultSize.Medium,
    title: String? = null,
    description: String? = null,
    icon: (@Composable () -> Unit)? = null,
    footer: (@Composable ColumnScope.() -> Unit)? = null,
    content: (@Composable ColumnScope.() -> Unit)? = null,
) {
    // The token bundle is read once here, and every spacing, color and size below comes from it,
    // so a theme change restyles all sections together.
    val tokens = NativeThemeDefaults.semantic.result
    val sizeSpec = spec(tokens, size)
    val defaultIconColor = iconColor(tokens, status)
    // isNullOrEmpty treats an empty string like null, so title = "" draws neither the title Text
    // nor its spacer.
    val hasTitle = !title.isNullOrEmpty()
    val hasDescription = !description.isNullOrEmpty()

    Column(
        modifier = modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.Center,
        ) {
            // A caller icon replaces the default one entirely and is wrapped in the text provider,
            // so an emoji or Text icon is styled at the body font size rather than at iconSize.
            if (icon != null) {
                NativeResultTextProvider(
                    tokens = tokens,
                    fontSize = sizeSpec.fontSize,
                ) {
                    icon()
                }
            } else {
                NativeResultDefaultIcon(
                    status = status,
                    color = defaultIconColor,
                    size = sizeSpec.iconSize,
                )
            }
        }

        if (hasTitle || hasDescription) {
            Spacer(Modifier.height(if (hasTitle) tokens.titleMarginTop else tokens.descriptionMarginTop))
            if (hasTitle) {
                Text(
                    text = title.orEmpty(),
                    modifier = Modifier.fillMaxWidth(),
                    color = tokens.titleTextColor,
                    fontSize = sizeSpec.titleFontSize,
                    fontWeight = FontWeight(tokens.titleFontWeight),
                    textAlign = TextAlign.Center,
                    lineHeight = tokens.lineHeight,
                )
            }
            if (hasDescription) {
                if (hasTitle) Spacer(Modifier.height(tokens.descriptionMarginTop))
                Text(
                    text = description.orEmpty(),
                    modifier = Modifier.fillMaxWidth(),
                    color = tokens.textColor,
                    fontSize = sizeSpec.fontSize,
                    textAlign = TextAlign.Center,
                    lineHeight = tokens.lineHeight,
                )
            }
        }

        if (content != null) {
            Spacer(Modifier.height(tokens.contentMarginTop))
            NativeResultTextProvider(
                tokens = tokens,
                fontSize = sizeSpec.fontSize,
            ) {
                // Content is left-aligned inside its own full-width column while everything else
                // stays centered, so body text, such as a list of reasons, reads as a block.
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalAlignment = Alignment.Start,
                ) {
                    content()
                }
            }
        }

        if (footer != null) {
            Spacer(Modifier.height(tokens.footerMarginTop))
            NativeResultTextProvider(
                tokens = tokens,
                fontSize = sizeSpec.fontSize,
            ) {
                // Unlike content, the footer column keeps center alignment, matching the icon and
                // texts above it.
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    footer()
                }
            }
        }
    }
}

@Composable
private fun NativeResultTextProvider(
    tokens: NativeResultTokens,
    fontSize: TextUnit,
    content: @Composable () -> Unit,
) {
    // LocalContentColor is set as well as the text style, so children that read content color
    // instead of text style, such as icons, also get the token text color.
    CompositionLocalProvider(LocalContentColor provides tokens.textColor) {
        // Merging into the current style keeps inherited fields this call does not set, such as
        // the font family, while overriding color, size and line height.
        ProvideTextStyle(
            LocalTextStyle.current.merge(
                TextStyle(
                    color = tokens.textColor,
                    fontSize = fontSize,
                    lineHeight = tokens.lineHeight,
                )
            ),
            content = content,
        )
    }
}

@Composable
private fun NativeResultDefaultIcon(
    status: NativeResultStatus,
    color: Color,
    size: Dp,
) {
    // Status is switched on twice: first to choose which resource family to load, then to choose
    // how the loaded painter is presented.
    val resourcePath = when (status) {
        NativeResultStatus.Info,
        NativeResultStatus.Success,
        NativeResultStatus.Warning,
        NativeResultStatus.Error -> statusIconResourcePath(status)
        NativeResultStatus.Status403,
        NativeResultStatus.Status404,
        NativeResultStatus.Status418,
        NativeResultStatus.Status500 -> statusImageResourcePath(status)
    }
    // If the resource yields no painter, nothing is drawn, and the wrapping Box in NativeResult is
    // left with no height.
    val painter = rememberNativeResourcePainter(resourcePath) ?: return
    when (status) {
        NativeResultStatus.Info,
        NativeResultStatus.Success,
        NativeResultStatus.Warning,
        NativeResultStatus.Error -> {
            // General statuses use a single-color glyph tinted with the status color and have no
            // content description, so accessibility services skip it.
            Image(
                painter = painter,
                contentDescription = null,
                modifier = Modifier.size(size),
                colorFilter = ColorFilter.tint(color),
            )
        }
        NativeResultStatus.Status403,
        NativeResultStatus.Status404,
        NativeResultStatus.Status418,
        NativeResultStatus.Status500 -> {
            // Code illustrations keep their own colors, with no tint, and announce the code
            // itself; Status404, for example, is described as "404".
            Image(
                painter = painter,
                contentDescription = codeText(status),
                modifier = Modifier.size(size),
            )
        }
    }
}

/**
 * Maps a size step to its three token values, for example Large gives titleFontSizeLarge,
 * fontSizeLarge and iconSizeLarge.
 */
private fun spec(
    tokens: NativeResultTokens,
    size: NativeResultSize,
): NativeResultSizeSpec {
    return when (size) {
        NativeResultSize.Small -> NativeResultSizeSpec(
            titleFontSize = tokens.titleFontSizeSmall,
            fontSize = tokens.fontSizeSmall,
            iconSize = tokens.iconSizeSmall,
        )
        NativeResultSize.Medium -> NativeResultSizeSpec(
            titleFontSize = tokens.titleFontSizeMedium,
            fontSize = tokens.fontSizeMedium,
            iconSize = tokens.iconSizeMedium,
        )
        NativeResultSize.Large -> NativeResultSizeSpec(
            titleFontSize = tokens.titleFontSizeLarge,
            fontSize = tokens.fontSizeLarge,
            iconSize = tokens.iconSizeLarge,
        )
        NativeResultSize.Huge -> NativeResultSizeSpec(
            titleFontSize = tokens.titleFontSizeHuge,
            fontSize = tokens.fontSizeHuge,
            iconSize = tokens.iconSizeHuge,
        )
    }
}

private fun iconColor(
    tokens: NativeResultTokens,
    status: NativeResultStatus,
): Color {
    return when (status) {
        NativeResultStatus.Info -> tokens.iconColorInfo
        NativeResultStatus.Success -> tokens.iconColorSuccess
        NativeResultStatus.Warning -> tokens.iconColorWarning
        NativeResultStatus.Error -> tokens.iconColorError
        // The four code statuses fall back to the plain text color rather than a status color.
        NativeResultStatus.Status403,
        NativeResultStatus.Status404,
        NativeResultStatus.Status418,
        NativeResultStatus.Status500 -> tokens.textColor
    }
}

private fun statusIconResourcePath(status: NativeResultStatus): String {
    return when (status) {
        NativeResultStatus.Info -> "drawable/message_info.svg"
        NativeResultStatus.Success -> "drawable/message_success.svg"
        NativeResultStatus.Warning -> "drawable/message_warning.svg"
        NativeResultStatus.Error -> "drawable/message_error.svg"
        // A when used as an expression without else must list every enum value, so the code
        // statuses need a branch here even though only the four general statuses are routed to
        // this function.
        NativeResultStatus.Status403,
        NativeResultStatus.Status404,
        NativeResultStatus.Status418,
        NativeResultStatus.Status500 -> "drawable/message_info.svg"
    }
}

private fun statusImageResourcePath(status: NativeResultStatus): String {
    return when (status) {
        NativeResultStatus.Status403 -> "drawable/result_status_403.svg"
        NativeResultStatus.Status404 -> "drawable/result_status_404.svg"
        NativeResultStatus.Status418 -> "drawable/result_status_418.svg"
        NativeResultStatus.Status500 -> "drawable/result_status_500.svg"
        // The same exhaustiveness rule applies; this function is called only for the four code
        // statuses.
        NativeResultStatus.Info,
        NativeResultStatus.Success,
        NativeResultStatus.Warning,
        NativeResultStatus.Error -> "drawable/result_status_404.svg"
    }
}

/**
 * The result feeds only the content description of code illustrations, and the general statuses
 * map to an empty string.
 */
private fun codeText(status: NativeResultStatus): String {
    return when (status) {
        NativeResultStatus.Status403 -> "403"
        NativeResultStatus.Status404 -> "404"
        NativeResultStatus.Status418 -> "418"
        NativeResultStatus.Status500 -> "500"
        NativeResultStatus.Info,
        NativeResultStatus.Success,
        NativeResultStatus.Warning,
        NativeResultStatus.Error -> ""
    }
}
