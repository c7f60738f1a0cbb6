/*
 * Supports NativeAnchor link rendering with three pieces: an adapter that binds a link's
 * normalized href into a coordinates callback, a composable that picks custom or plain title
 * content, and a wrapper that layers color, token font size and line height over the inherited
 * text style.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import xyz.valmevex.compose.nativeui.theme.NativeAnchorTokens

// Helpers of the NativeAnchor component for link titles and the link text style.

/**
 * Reports the coordinates of a link title, keyed by the link's normalized href.
 */
private fun ((String, LayoutCoordinates) -> Unit).nativeAnchorLinkTitleCoordinates(
    normalizedHref: String,
): (LayoutCoordinates) -> Unit =
    { coordinates ->
        this(normalizedHref, coordinates)
    }

/**
 * [NativeAnchorLinkSpec.titleContent] takes precedence over [NativeAnchorLinkSpec.title].
 */
@Composable
private fun nativeAnchorLinkContent(link: NativeAnchorLinkSpec) {
    // Custom titleContent wins even when title is also set, and nothing is emitted when both are
    // null.
    if (link.titleContent != null) {
        link.titleContent.invoke()
    } else if (link.title != null) {
        // A plain title stays on one line and is cut off with an ellipsis.
        Text(
            text = link.title,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

@Composable
private fun nativeAnchorTextProviderContent(
    color: Color,
    tokens: NativeAnchorTokens,
    lineHeight: TextUnit,
    content: @Composable () -> Unit,
) {
    // merge keeps the inherited style's values for anything left unspecified here, such as font
    // family or an Unspecified line height.
    ProvideTextStyle(
        value =
            LocalTextStyle.current.merge(
                TextStyle(
                    color = color,
                    fontSize = tokens.linkFontSize,
                    lineHeight = lineHeight,
                ),
            ),
        content = content,
    )
}
