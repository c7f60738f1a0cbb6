package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.core.NativeSize

// Slider handle placed along the track by [fraction] and filled with [color].
@Composable
private fun BoxWithConstraintsScope.ColorSliderHandleContent(fraction: Float, color: Color) {
    // The 6dp corner radius below is half of this, so the handle draws as a circle.
    val handleSize = 12.dp
    // Centres the handle on the fraction point, then clamps it so it never overhangs the track.
    // With maxWidth 200dp, 0.5 gives 94dp and 0 gives -6dp, clamped to 0dp. The track must be at
    // least 12dp wide, or coerceIn throws.
    val offsetX = ((maxWidth * fraction.coerceIn(0f, 1f)) - handleSize / 2)
        .coerceIn(0.dp, maxWidth - handleSize)
    Box(
        modifier = Modifier
            .padding(start = offsetX)
            .size(handleSize)
            .background(Color.White, RoundedCornerShape(6.dp))
            .border(1.dp, Color.Black.copy(alpha = 0.2f), RoundedCornerShape(6.dp)),
    ) {
        // The 2dp inset leaves a white ring, and the 4dp corner keeps the swatch inside the 6dp
        // outer rounding.
        Box(
            modifier = Modifier
                .matchParentSize()
                .padding(2.dp)
                .background(color, RoundedCornerShape(4.dp)),
        )
    }
}

/**
 * Commit handler of one unit input: rebuilds the colour from the unit's text,
 * falling back to opaque black when there is no current colour, and forwards
 * the result only when the text could be turned into a colour.
 */
private fun NativeColorInputTextCommit(
    mode: NativeColorPickerMode,
    showAlpha: Boolean,
    rgba: NativeRgba?,
    label: String,
    onCommitValue: (String) -> Unit,
    text: String,
) {
    val current = rgba ?: NativeRgba(0, 0, 0, 1f)
    val built = buildColorFromUnitInput(mode, showAlpha, current, label, text)
        ?: return
    onCommitValue(built)
}

/**
 * Reads and writes the local draft text of a unit input.
 */
private fun readNativeColorInputDraft(draft: MutableState<String>) = draft.value
private fun writeNativeColorInputDraft(draft: MutableState<String>, s: String) {
    draft.value = s
}

@Composable
private fun NativeColorInputUnit(
    onCommit: (String) -> Unit,
    draft: MutableState<String>,
    initialValue: String,
    label: String,
    modifier: Modifier,
) {
    // Done and focus loss both commit only when the draft differs from initialValue, so leaving an
    // untouched field sends nothing.
    NativeTextField(
        value = readNativeColorInputDraft(draft),
        onValueChange = { s -> writeNativeColorInputDraft(draft, s) },
        modifier = modifier,
        placeholder = label,
        size = NativeSize.Small,
        textAlign = TextAlign.Center,
        contentHorizontalPadding = 4.dp,
        onEnter = {
            val text = readNativeColorInputDraft(draft)
            if (text != initialValue) onCommit(text)
        },
        onBlur = {
            val text = readNativeColorInputDraft(draft)
            if (text != initialValue) onCommit(text)
        },
    )
}
