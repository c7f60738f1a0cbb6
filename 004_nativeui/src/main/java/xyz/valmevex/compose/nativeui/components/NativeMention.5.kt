package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

// Draws the mention field's placeholder while the field is empty, then the supplied inner content.
@Composable
internal fun nativeMentionPlaceholderBox(
    placeholder: String,
    p: xyz.valmevex.compose.nativeui.theme.NativePalette,
    textFontSize: TextUnit,
    lineHeight: Float,
    fieldValue: MutableState<TextFieldValue>,
    inner: @Composable () -> Unit,
) {
    // CenterStart lines the placeholder up with the start of the inner text.
    androidx.compose.foundation.layout.Box(contentAlignment = Alignment.CenterStart) {
        // Hidden as soon as any text is entered; an empty placeholder string draws nothing.
        if (fieldValue.value.text.isEmpty() && placeholder.isNotEmpty()) {
            androidx.compose.material3.Text(
                placeholder,
                color = p.textDisabled,
                fontSize = textFontSize,
                lineHeight = lineHeight.sp,
            )
        }
        // Drawn after the placeholder so the editable text stacks above it in the same Box.
        inner()
    }
}
