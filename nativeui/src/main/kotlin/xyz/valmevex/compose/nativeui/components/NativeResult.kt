/*
 * Renders a centered result panel: a status icon, then an optional title and description, then
 * optional content and footer slots, with token-driven gaps between them. The public composable
 * reads the semantic result tokens once. Private token extensions turn those into a per-size spec
 * and a per-status icon color, which are passed down. Caller-supplied icon, content and footer run
 * inside a provider that sets the content color and merges a text style, so plain Text inside them
 * picks up the result's color, font size and line height. The default icon splits statuses into
 * tinted message glyphs and untinted status-code images.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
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
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.painterResource
import xyz.valmevex.compose.nativeui.generated.resources.Res
import xyz.valmevex.compose.nativeui.generated.resources.message_error
import xyz.valmevex.compose.nativeui.generated.resources.message_info
import xyz.valmevex.compose.nativeui.generated.resources.message_success
import xyz.valmevex.compose.nativeui.generated.resources.message_warning
import xyz.valmevex.compose.nativeui.generated.resources.result_status_403
import xyz.valmevex.compose.nativeui.generated.resources.result_status_404
import xyz.valmevex.compose.nativeui.generated.resources.result_status_418
import xyz.valmevex.compose.nativeui.generated.resources.result_status_500
import xyz.valmevex.compose.nativeui.theme.NativeResultTokens
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * Result view with a status icon, optional title and description, content and footer.
 */
@Composable
public fun NativeResult(
    modifier: Modifier = Modifier,
    status: NativeResultStatus = NativeResultStatus.Info,
    size: NativeResultSize = NativeResultSize.Medium,
    title: String? = null,
    description: String? = null,
    icon: (@Composable () -> Unit)? = null,
    footer: (@Composable ColumnScope.() -> Unit)? = null,
    content: (@Composable ColumnScope.() -> Unit)? = null,
) {
    val tokens = NativeThemeDefaults.semantic.result
    // The spec bundles the title font size, body font size and icon size for one size step; for
    // example, Small resolves to titleFontSizeSmall, fontSizeSmall and iconSizeSmall.
    val sizeSpec = tokens.spec(size)
    val statusIconColor = tokens.iconColor(status)
    // Null and "" both count as absent, so an empty title emits neither its Text nor the spacer
    // chosen for it below; a whitespace-only string still counts as present.
    val hasTitle = !title.isNullOrEmpty()
    val hasDescription = !description.isNullOrEmpty()

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            // A custom icon replaces the default entirely: it is not sized by iconSize, but it
            // inherits the body font size and text color through the provider.
            if (icon != null) {
                NativeResultTextProvider(tokens = tokens, fontSize = sizeSpec.fontSize) {
                    icon()
                }
            } else {
                NativeResultDefaultIcon(
                    status = status,
                    color = statusIconColor,
                    size = sizeSpec.iconSize,
                )
            }
        }

        // The single gap under the icon uses titleMarginTop when a title exists, otherwise
        // descriptionMarginTop, so a description shown alone sits descriptionMarginTop below the
        // icon.
        if (hasTitle || hasDescription) {
            Spacer(
                Modifier.height(
                    if (hasTitle) tokens.titleMarginTop else tokens.descriptionMarginTop,
                ),
            )

            if (hasTitle) {
                // orEmpty only satisfies the nullable type, since hasTitle is a separate val and
                // gives no smart cast; the text is already known to be non-empty here. FontWeight
                // requires titleFontWeight to be within 1..1000.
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
                // The description's own gap is added only after a title; without one, the spacer
                // above already supplied descriptionMarginTop, and adding it again would double
                // the space.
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
            NativeResultTextProvider(tokens = tokens, fontSize = sizeSpec.fontSize) {
                // The content column aligns its children to the start edge, unlike the centered
                // icon, text and footer, so arbitrary content reads left-aligned.
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    content()
                }
            }
        }

        if (footer != null) {
            Spacer(Modifier.height(tokens.footerMarginTop))
            NativeResultTextProvider(tokens = tokens, fontSize = sizeSpec.fontSize) {
                // The footer stays horizontally centered, matching the icon and text above it.
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally,
                )
                {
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
    // LocalContentColor covers components that read the content color instead of a text style. The
    // style is merged onto the current one, so inherited settings such as the font family survive
    // and only color, size and line height are overridden.
    CompositionLocalProvider(LocalContentColor provides tokens.textColor) {
        ProvideTextStyle(
            LocalTextStyle.current.merge(
                TextStyle(
                    color = tokens.textColor,
                    fontSize = fontSize,
                    lineHeight = tokens.lineHeight,
                ),
            ),
        ) {
            content()
        }
    }
}

@Composable
private fun NativeResultDefaultIcon(
    status: NativeResultStatus,
    color: Color,
    size: Dp,
) {
    // Message statuses get a tinted glyph with no content description, which makes them
    // decorative. Code statuses get an untinted image whose description is the code text, for
    // example "404".
    when (status) {
        NativeResultStatus.Info,
        NativeResultStatus.Success,
        NativeResultStatus.Warning,
        NativeResultStatus.Error,
        -> Image(
            painter = painterResource(status.statusIconResource()),
            contentDescription = null,
            modifier = Modifier.size(size),
            colorFilter = ColorFilter.tint(color),
        )

        NativeResultStatus.Status403,
        NativeResultStatus.Status404,
        NativeResultStatus.Status418,
        NativeResultStatus.Status500,
        -> Image(
            painter = painterResource(status.statusImageResource()),
            contentDescription = status.codeText(),
            modifier = Modifier.size(size),
        )
    }
}

/**
 * Because this when is an expression, it must cover every NativeResultSize, so a new size fails to
 * compile until it gets its own token trio here.
 */
private fun NativeResultTokens.spec(size: NativeResultSize): NativeResultSizeSpec {
    return when (size) {
        NativeResultSize.Small -> NativeResultSizeSpec(
            titleFontSize = titleFontSizeSmall,
            fontSize = fontSizeSmall,
            iconSize = iconSizeSmall,
        )

        NativeResultSize.Medium -> NativeResultSizeSpec(
            titleFontSize = titleFontSizeMedium,
            fontSize = fontSizeMedium,
            iconSize = iconSizeMedium,
        )

        NativeResultSize.Large -> NativeResultSizeSpec(
            titleFontSize = titleFontSizeLarge,
            fontSize = fontSizeLarge,
            iconSize = iconSizeLarge,
        )

        NativeResultSize.Huge -> NativeResultSizeSpec(
            titleFontSize = titleFontSizeHuge,
            fontSize = fontSizeHuge,
            iconSize = iconSizeHuge,
        )
    }
}

/**
 * The four message statuses map to their own tint. The code statuses map to textColor, which
 * NativeResultDefaultIcon does not apply because those images carry no color filter.
 */
private fun NativeResultTokens.iconColor(status: NativeResultStatus): Color {
    return when (status) {
        NativeResultStatus.Info -> iconColorInfo
        NativeResultStatus.Success -> iconColorSuccess
        NativeResultStatus.Warning -> iconColorWarning
        NativeResultStatus.Error -> iconColorError
        NativeResultStatus.Status403,
        NativeResultStatus.Status404,
        NativeResultStatus.Status418,
        NativeResultStatus.Status500,
        -> textColor
    }
}

/**
 * The only caller in this file passes just the four message statuses, so the else fallback to the
 * info glyph is not reached from here.
 */
private fun NativeResultStatus.statusIconResource(): DrawableResource {
    return when (this) {
        NativeResultStatus.Info -> Res.drawable.message_info
        NativeResultStatus.Success -> Res.drawable.message_success
        NativeResultStatus.Warning -> Res.drawable.message_warning
        NativeResultStatus.Error -> Res.drawable.message_error
        else -> Res.drawable.message_info
    }
}

/**
 * This is called only for the four code statuses, so its 404 fallback is not reached from the
 * shown caller.
 */
private fun NativeResultStatus.statusImageResource(): DrawableResource {
    return when (this) {
        NativeResultStatus.Status403 -> Res.drawable.result_status_403
        NativeResultStatus.Status404 -> Res.drawable.result_status_404
        NativeResultStatus.Status418 -> Res.drawable.result_status_418
        NativeResultStatus.Status500 -> Res.drawable.result_status_500
        else -> Res.drawable.result_status_404
    }
}

/**
 * An empty string comes back only for the message statuses, which the shown caller never passes
 * here.
 */
private fun NativeResultStatus.codeText(): String {
    return when (this) {
        NativeResultStatus.Status403 -> "403"
        NativeResultStatus.Status404 -> "404"
        NativeResultStatus.Status418 -> "418"
        NativeResultStatus.Status500 -> "500"
        else -> ""
    }
}
