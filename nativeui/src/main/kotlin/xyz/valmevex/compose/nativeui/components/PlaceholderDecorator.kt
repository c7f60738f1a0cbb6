/*
 * Wraps a text field's inner content in a top-start box and draws a placeholder behind it while
 * the field is empty. The text is captured at construction, so the decorator must be rebuilt for
 * the placeholder to follow edits.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.text.input.TextFieldDecorator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

import xyz.valmevex.compose.nativeui.theme.NativePalette

private class PlaceholderDecorator(
    private val currentText: String,
    private val placeholder: String,
    private val palette: NativePalette,
    private val textFontSize: TextUnit,
    private val lineHeight: Float,
) : TextFieldDecorator {
    @Composable
    override fun Decoration(innerTextField: @Composable () -> Unit) {
        Box(contentAlignment = Alignment.TopStart) {
            // Both conditions must hold: any typed text hides the placeholder, and an empty
            // placeholder string draws nothing.
            if (currentText.isEmpty() && placeholder.isNotEmpty()) {
                Text(
                    text = placeholder,
                    color = palette.textDisabled,
                    fontSize = textFontSize,
                    lineHeight = lineHeight.sp,
                )
            }
            // The field is drawn after the placeholder, so it sits on top of it in the same
            // top-start corner.
            innerTextField()
        }
    }
}
