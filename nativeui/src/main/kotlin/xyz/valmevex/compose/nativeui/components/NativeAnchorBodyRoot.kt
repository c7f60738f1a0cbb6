/*
 * Composable pieces for an anchor navigation component: a root container that reports its layout
 * coordinates, with or without internal scrolling, a link title renderer, a text-style provider
 * for link text, and a measure routine that sizes one child to animated width and height. The
 * small private readers each return one State's current value or forward a title's coordinates
 * keyed by its normalized href.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.constrainHeight
import androidx.compose.ui.unit.constrainWidth
import xyz.valmevex.compose.nativeui.theme.NativeAnchorTokens

// With internal scrolling the body goes into a NativeScrollbar; otherwise a plain Box
// reports the root coordinates.
@Composable
internal fun NativeAnchorBodyRoot(
    internalScrollable: Boolean,
    rootModifier: Modifier,
    body: @Composable BoxScope.() -> Unit,
    onRootCoordinates: (LayoutCoordinates) -> Unit,
) {
    if (internalScrollable) {
        NativeScrollbar(modifier = rootModifier) {
            // Coordinates come from this inner full-width Box rather than from the rootModifier
            // container, so they describe the body content itself.
            Box(modifier = Modifier.fillMaxWidth().onGloballyPositioned(onRootCoordinates)) {
                body()
            }
        }
    } else {
        // Here rootModifier and the coordinate callback share one Box, so the reported bounds are
        // those of the root.
        Box(modifier = rootModifier.onGloballyPositioned(onRootCoordinates)) {
            body()
        }
    }
}

private fun nativeAnchorLinkHovered(hovered: State<Boolean>): Boolean = hovered.value

private fun nativeAnchorLinkPressed(pressed: State<Boolean>): Boolean = pressed.value

private fun nativeAnchorLinkTextColor(textColor: State<Color>): Color = textColor.value

private fun nativeAnchorLinkBlockBackground(blockBackground: State<Color>): Color = blockBackground.value

/**
 * Passes normalizedHref as the key, so callers can map each link's title position back to its
 * href.
 */
private fun nativeAnchorLinkTitleCoordinates(
    onTitleCoordinates: (String, LayoutCoordinates) -> Unit,
    normalizedHref: String,
    coordinates: LayoutCoordinates,
) {
    onTitleCoordinates(normalizedHref, coordinates)
}

@Composable
internal fun NativeAnchorLinkTitle(link: NativeAnchorLinkSpec) {
    // titleContent wins over title; when both are null nothing is drawn.
    if (link.titleContent != null) {
        link.titleContent.invoke()
    } else if (link.title != null) {
        Text(
            text = link.title,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}

@Composable
private fun NativeAnchorTextProviderContent(
    color: Color,
    tokens: NativeAnchorTokens,
    lineHeight: TextUnit,
    content: @Composable () -> Unit,
) {
    // merge keeps every ambient style field except color, font size from tokens, and line height.
    ProvideTextStyle(
        value = LocalTextStyle.current.merge(
            TextStyle(
                color = color,
                fontSize = tokens.linkFontSize,
                lineHeight = lineHeight,
            ),
        ),
        content = content,
    )
}

private fun nativeAnchorAnimatedSizeMeasure(
    width: State<Dp>,
    height: State<Dp>,
    scope: MeasureScope,
    measurable: Measurable,
    constraints: Constraints,
): MeasureResult {
    // Dp is rounded to pixels, e.g. 12.4dp at density 2 gives 24.8 and rounds to 25px; a negative
    // animated value becomes 0.
    val animatedWidth = with(scope) { width.value.roundToPx() }.coerceAtLeast(0)
    val animatedHeight = with(scope) { height.value.roundToPx() }.coerceAtLeast(0)
    // Clamps into the incoming min and max, e.g. 300px against maxWidth 200 yields 200.
    val finalWidth = constraints.constrainWidth(animatedWidth)
    val finalHeight = constraints.constrainHeight(animatedHeight)
    // Fixed constraints force the child to exactly the clamped size, whatever size it would
    // prefer.
    val placeable = measurable.measure(Constraints.fixed(finalWidth, finalHeight))
    return scope.layout(finalWidth, finalHeight) {
        placeable.place(0, 0)
    }
}
