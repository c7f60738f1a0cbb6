
/*
 * Lays out one heading row inside a box, drawing a bar prefix in the colour of the given
 * typography type when one is requested. The heading content is then rendered with the tokens'
 * heading text colour as its default.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.theme.NativeTypographyTokens

@Suppress("LongParameterList")
@Composable
internal fun BoxScope.nativeHBlock(
    tokens: NativeTypographyTokens,
    type: NativeTypographyType,
    prefix: NativeTypographyHeadingPrefix?,
    alignText: Boolean,
    spec: NativeTypographyHeadingSpec,
    content: @Composable () -> Unit,
) {
    val barColor = nativeTypographyTypeColor(tokens, type)
    // The bar prefix is drawn behind the row; unless the text is aligned, the row is indented by the prefix width.
    val rowModifier = if (prefix == NativeTypographyHeadingPrefix.Bar) {
        // The bar is drawn before the padding is applied, so it gets the row's full bounds,
        // including the start indent.
        Modifier
            .drawHeadingBar(alignText, spec, barColor)
            .padding(start = if (alignText) 0.dp else spec.prefixWidth)
    } else {
        // A null or any other prefix adds neither a bar nor an indent.
        Modifier
    }

    Row(modifier = rowModifier, verticalAlignment = Alignment.CenterVertically) {
        // Text inside content that sets no colour of its own takes the heading colour.
        CompositionLocalProvider(LocalContentColor provides tokens.headingTextColor) {
            NativeHeading(tokens, spec, content)
        }
    }
}
