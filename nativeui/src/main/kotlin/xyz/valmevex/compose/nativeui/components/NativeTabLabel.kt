/*
 * Renders a tab's label, letting a caller-supplied composable replace the default text while
 * receiving the tab's index, label and state flags.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit

// Draws one tab label, either from the supplied tab content inside a centered box
// or as plain single-line ellipsized text.
@Composable
internal fun NativeTabLabel(
    index: Int,
    label: String,
    active: Boolean,
    disabled: Boolean,
    color: Color,
    fontSize: TextUnit,
    fontWeight: FontWeight,
    tabContent: (@Composable (Int, String, Boolean, Boolean) -> Unit)?,
    modifier: Modifier = Modifier
) {
    // When tabContent is given, color, fontSize and fontWeight are ignored, so that content styles
    // itself.
    if (tabContent != null) {
        Box(modifier = modifier, contentAlignment = Alignment.Center) {
            // Arguments follow the lambda's parameter order: index, label, active, disabled.
            tabContent(index, label, active, disabled)
        }
    } else {
        // This path never reads active or disabled, so any state styling must arrive through
        // color, fontSize and fontWeight.
        Text(
            text = label,
            modifier = modifier,
            color = color,
            fontSize = fontSize,
            fontWeight = fontWeight,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}
