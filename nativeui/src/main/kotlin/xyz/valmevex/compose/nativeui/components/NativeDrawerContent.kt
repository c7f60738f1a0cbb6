/*
 * Builds a drawer panel as one full-size column with an optional header row, a scrolling body that
 * fills the remaining height, and an optional footer row. Colours, paddings, title type and line
 * height come from the drawer tokens in NativeThemeDefaults.semantic. The close action is read
 * from LocalNativeDrawerClose, so the close button only has an effect when an ancestor provides
 * that local. Body content inherits the drawer's text colour and a 14sp text style through
 * composition locals.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

@Composable
fun NativeDrawerContent(
    modifier: Modifier = Modifier,
    title: String? = null,
    closable: Boolean = false,
    nativeScrollbar: Boolean = true,
    header: (@Composable RowScope.() -> Unit)? = null,
    footer: (@Composable RowScope.() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    val tokens = NativeThemeDefaults.semantic.drawer
    // This may be null, and the close handler below copes with that by doing nothing.
    val close = LocalNativeDrawerClose.current
    val baseText = MaterialTheme.typography.bodyMedium

    // Line height scales with the fixed font size: a token value of 1.5 gives 14sp * 1.5 = 21sp.
    val contentTextStyle = baseText.copy(
        color = tokens.textColor,
        fontSize = 14.sp,
        lineHeight = 14.sp * tokens.lineHeight,
    )

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(tokens.color),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // A closable drawer with no title and no header still gets a header row, which then holds
        // only the close button.
        val showHeader = header != null || title != null || closable

        if (showHeader) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(tokens.color)
                    .padding(
                        horizontal = tokens.headerPaddingHorizontal,
                        vertical = tokens.headerPaddingVertical,
                    ),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The weighted inner row takes all spare width, which pushes the close button to
                // the right edge. The header slot wins over the title when both are given.
                Row(
                    modifier = Modifier.weight(1f),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    if (header != null) {
                        header()
                    } else if (title != null) {
                        Text(
                            text = title,
                            color = tokens.titleTextColor,
                            fontSize = tokens.titleFontSize,
                            fontWeight = FontWeight(tokens.titleFontWeight),
                            lineHeight = tokens.titleFontSize,
                        )
                    }
                }

                if (closable) {
                    // The lambda is keyed on close, so a new close action from the local rebuilds
                    // it. With a null close, a tap does nothing.
                    val onClose: () -> Unit = remember(close) { { close?.invoke() } }
                    NativeDrawerCloseButton(onClick = onClose)
                }
            }

            // This divider is drawn only together with the header row.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(1.dp)
                    .background(tokens.dividerColor)
            )
        }

        // Both scroll branches share this lambda, so the body gets the same colour and text style
        // either way.
        val bodyContent: @Composable BoxScope.() -> Unit = {
            CompositionLocalProvider(
                LocalContentColor provides tokens.textColor,
                LocalTextStyle provides contentTextStyle,
            ) {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    content()
                }
            }
        }

        // In both branches weight(1f) gives the body the height left after the header and footer,
        // which bounds the scroll area. When the flag is true the body scrolls in a plain
        // verticalScroll Box. Otherwise it is handed to NativeScrollbar.
        if (nativeScrollbar) {
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState()),
                content = bodyContent,
            )
        } else {
            NativeScrollbar(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                content = bodyContent,
            )
        }

        // The footer's divider sits above it, and the footer content is aligned to the right end
        // of the row.
        if (footer != null) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(1.dp)
                    .background(tokens.dividerColor)
            )
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(tokens.color)
                    .padding(
                        horizontal = tokens.footerPaddingHorizontal,
                        vertical = tokens.footerPaddingVertical,
                    ),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically,
            ) { footer() }
        }
    }
}
