/*
 * Draws one list item as a row with a fixed-width marker column, then the caller's content. The
 * marker is a bullet, or the item's number when an ordered-list counter is provided. Both marker
 * and content use the list color from the theme's semantic typography tokens.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults


@Composable
fun NativeLi(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    val tokens = NativeThemeDefaults.semantic.typography
    // A null counter selects the bullet branch below.
    val orderedCounter = LocalNativeOrderedListCounter.current
    // Inside an ordered list the marker is the next number, otherwise a bullet.
    val marker =
        if (orderedCounter != null) {
            // Sibling items share one counter, so each takes the current value and advances it once,
            // remembered across recompositions; numbering follows composition order.
            val index = remember(orderedCounter) {
                // For example, if nextIndex is 3, this item shows "3." and the next sibling reads
                // 4.
                orderedCounter.nextIndex.also { orderedCounter.nextIndex = it + 1 }
            }
            "$index."
        } else {
            "\u2022"
        }

    Row(
        modifier = modifier.padding(top = tokens.listItemMarginTop),
        verticalAlignment = Alignment.Top,
    ) {
        // The 22dp column lines up every item's content at one offset, whether the marker is a
        // bullet or a number.
        Box(
            modifier = Modifier.width(22.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            Text(
                text = marker,
                color = tokens.listTextColor,
                fontSize = tokens.listFontSize,
                lineHeight = tokens.listLineHeight,
            )
        }
        // Material Text inside content picks up the list color without setting it explicitly.
        CompositionLocalProvider(
            LocalContentColor provides tokens.listTextColor,
        ) {
            content()
        }
    }
}
