/*
 * Renders the inside of a popover bubble as a column that stacks an optional header section, the
 * main content and an optional footer section. All three share one rounded shape for shadow, clip
 * and background. They inherit the token text color and font size, merged into the current text
 * style. Unless raw is set, each part stretches to the bubble width. When scrollable is set, only
 * the content is wrapped in a hover-triggered scrollbar.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.coerceIn
import xyz.valmevex.compose.nativeui.theme.NativePopoverTokens

@Composable
internal fun NativePopoverBody(
    tokens: NativePopoverTokens,
    raw: Boolean,
    scrollable: Boolean,
    width: Dp,
    minWidth: Dp,
    maxWidth: Dp,
    maxHeight: Dp,
    contentPadding: PaddingValues?,
    headerPadding: PaddingValues?,
    footerPadding: PaddingValues?,
    header: (@Composable () -> Unit)?,
    footer: (@Composable () -> Unit)?,
    content: @Composable () -> Unit,
) {
    val shape = RoundedCornerShape(tokens.cornerRadius)
    // Raw bubbles let header, content and footer keep their own width instead of stretching to the
    // bubble width.
    val fillContentWidth = !raw
    val sizeModifier = Modifier.popoverMaterialBubbleSizeModifier(
        width = width.coerceIn(minWidth, maxWidth),
        maxHeight = maxHeight,
        raw = raw,
    )
    val shadowModifier = Modifier.popoverMaterialBubbleShadow(raw = raw, tokens = tokens, shape = shape)

    ProvideTextStyle(
        LocalTextStyle.current.merge(TextStyle(color = tokens.textColor, fontSize = tokens.fontSize)),
    ) {
        // The shadow modifier is chained before clip, so the clip to the rounded shape does not
        // apply to it; the background is then drawn in the same shape.
        Column(
            modifier = sizeModifier
                .then(shadowModifier)
                .clip(shape)
                .background(tokens.color, shape),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            if (header != null) {
                // The header draws a bottom border to separate it from the content; a null
                // headerPadding falls back to the token default.
                NativePopoverSection(
                    tokens = tokens,
                    padding = headerPadding ?: tokens.defaultPadding(),
                    fillContentWidth = fillContentWidth,
                    showBottomBorder = true,
                    content = header,
                )
            }

            // Defined once so the scrolling and non-scrolling branches render the same padded
            // content.
            val contentBlock: @Composable ColumnScope.() -> Unit = {
                NativePopoverContent(
                    padding = contentPadding ?: tokens.defaultPadding(),
                    fillWidth = fillContentWidth,
                    content = content,
                )
            }
            // Only the body participates in scrolling; header/footer remain pinned.
            if (scrollable) {
                NativeScrollbar(
                    modifier = if (fillContentWidth) Modifier.fillMaxWidth() else Modifier,
                    trigger = NativeScrollbarTrigger.Hover,
                ) {
                    // The inner Column supplies the ColumnScope receiver that contentBlock needs
                    // inside the scrollbar.
                    Column(
                        modifier = Modifier,
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        contentBlock()
                    }
                }
            } else {
                contentBlock()
            }

            if (footer != null) {
                // The footer mirrors the header but draws a top border instead.
                NativePopoverSection(
                    tokens = tokens,
                    padding = footerPadding ?: tokens.defaultPadding(),
                    fillContentWidth = fillContentWidth,
                    showTopBorder = true,
                    content = footer,
                )
            }
        }
    }
}
