/*
 * Draws small glyphs for native input fields: a separator between paired values, a diagonal grip
 * for resizing a textarea, and a clear button. The "-" and ":" separators are vector strokes in a
 * fixed 24 by 12 dp box. Any other separator is 12 sp centered text of the same width. The clear
 * button passes its arguments unchanged to NativeFieldClearButton.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import xyz.valmevex.compose.nativeui.theme.NativeInputTokens

/**
 * Draws the `-` and `:` separators as compact vector strokes. Any other
 * separator falls back to centered text.
 */
@Composable
internal fun NativePairSeparator(separator: String, color: Color) {
    // Trimming means " - " and "-" both take the stroke branch.
    when (separator.trim()) {
        "-" -> Canvas(Modifier.width(24.dp).height(12.dp)) {
            val y = size.height / 2f
            // The dash spans the middle half of the width, from 6 dp to 18 dp of the 24 dp box.
            drawLine(color, Offset(size.width * 0.25f, y), Offset(size.width * 0.75f, y), 1.5.dp.toPx())
        }
        ":" -> Canvas(Modifier.width(24.dp).height(12.dp)) {
            val r = 1.25.dp.toPx()
            val x = size.width / 2f
            // The dots sit at 32% and 68% of the 12 dp height, about 3.84 dp and 8.16 dp.
            drawCircle(color, r, Offset(x, size.height * 0.32f))
            drawCircle(color, r, Offset(x, size.height * 0.68f))
        }
        else -> {
            Text(
                text = separator.trim(),
                modifier = Modifier.width(24.dp),
                color = color,
                fontSize = 12.sp,
                textAlign = TextAlign.Center,
            )
        }
    }
}

/** Diagonal-line drag affordance for the textarea resize handle. */
@Composable
internal fun TextareaResizeHandle(modifier: Modifier = Modifier, color: Color) {
    Canvas(modifier.size(14.dp)) {
        val offset = 6.dp.toPx()
        // The lines meet a corner inset 6 dp from the bottom-right, so each step is (14 − 6) / 3 ≈
        // 2.67 dp. For n = 3 the line runs from (0, 8) to (8, 0) dp.
        val step = (size.width - offset) / 3f
        val strokeWidth = 1.dp.toPx()
        for (n in 1..3) {
            drawLine(color, Offset(size.width - offset - step * n, size.height - offset), Offset(size.width - offset, size.height - offset - step * n), strokeWidth)
        }
    }
}

@Composable
internal fun ClearButton(tokens: NativeInputTokens, visible: Boolean, icon: (@Composable () -> Unit)? = null, placeholder: (@Composable () -> Unit)? = null, onClick: () -> Unit) = NativeFieldClearButton(tokens, visible, icon, placeholder, onClick)
