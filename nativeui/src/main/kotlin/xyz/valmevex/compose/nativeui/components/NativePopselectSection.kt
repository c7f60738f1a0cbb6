/*
 * Renders one popselect section, taking its padding from the theme's select tokens and its divider
 * colour from the input tokens.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

// Lays out a column holding a padded box with the content and, when requested,
// a one-dp divider at the bottom.
@Composable
internal fun NativePopselectSection(
    dividerAtBottom: Boolean = false,
    content: @Composable () -> Unit,
) {
    // The horizontal and vertical padding of the content box both come from this select token
    // group.
    val tokens = NativeThemeDefaults.semantic.select
    // Only the divider reads these input tokens, so the border colour matters just when
    // dividerAtBottom is true.
    val inputTokens = NativeThemeDefaults.semantic.input
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The box fills the column's width, so CenterStart puts the content at the left edge,
        // inside the padding.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    horizontal = tokens.headerActionPaddingHorizontal,
                    vertical = tokens.headerActionPaddingVertical,
                ),
            contentAlignment = Alignment.CenterStart,
        ) {
            content()
        }
        // With the default false, the section ends at the padded box; true adds exactly one dp
        // below it.
        if (dividerAtBottom) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(1.dp)
                    .background(inputTokens.border),
            )
        }
    }
}
