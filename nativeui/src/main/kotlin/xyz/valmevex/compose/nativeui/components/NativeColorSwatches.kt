/*
 * Backs a color picker's per-channel text inputs and its swatch grid: it sizes the channel fields,
 * edits each field as a draft that commits on Enter, and merges one committed channel into the
 * current color. buildColorFromUnitInput keeps every channel the user did not edit from the
 * current color, then returns the result as a string formatted for the active mode, or null if the
 * text is invalid.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt

private val ColorSwatchSize = 28.dp
private val ColorInputGroupMinWidth = 144.dp
private const val ColorInputGroupMinWidthDp = 144
private const val ColorAlphaInputWidthDp = 48

/**
 * The lone HEX field takes the whole 144dp group. Otherwise A gets 48dp and the other labels split
 * what is left by integer division, so R,G,B,A gives (144-48)/3 = 32dp each and R,G,B without A
 * gives 144/3 = 48dp each. The floor of 1 keeps a label list of only "A", or an empty one, from
 * dividing by zero.
 */
private fun nativeColorInputUnitWidths(labels: List<String>): Map<String, Dp> {
    if (labels.size == 1 && labels.firstOrNull() == "HEX") {
        return mapOf("HEX" to ColorInputGroupMinWidth)
    }
    val alphaWidth = if (labels.contains("A")) ColorAlphaInputWidthDp.dp else 0.dp
    val visibleColorCount = labels.count { it != "A" }.coerceAtLeast(1)
    val colorWidth = ((ColorInputGroupMinWidthDp - alphaWidth.value.toInt()) / visibleColorCount).dp
    return labels.associateWith { label -> if (label == "A") alphaWidth else colorWidth }
}

@Composable
private fun NativeColorInputUnit(
    label: String,
    initialValue: String,
    onCommit: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Draft text is reset whenever the label or the incoming value changes.
    var draft by remember(label, initialValue) { mutableStateOf(initialValue) }
    NativeFormIsolatedContent {
        NativeTextField(
            value = draft,
            onValueChange = { draft = it },
            modifier = modifier,
            placeholder = label,
            onEnter = { if (draft != initialValue) onCommit(draft) },
        )
    }
}

/**
 * Returns null when the unit text fails validation or the built color cannot be parsed. A label
 * that does not match the mode's channels in the RGB case leaves all four channels as they were
 * and returns the current color reformatted.
 */
internal fun buildColorFromUnitInput(
    mode: NativeColorPickerMode,
    showAlpha: Boolean,
    current: NativeRgba,
    label: String,
    text: String,
): String? = run {
    when (mode) {
    // Hex input ignores the label and accepts text with or without a leading "#".
    NativeColorPickerMode.Hex -> parseHexColor(if (text.startsWith("#")) text else "#$text")
        ?.let { formatColor(it, NativeColorPickerMode.Hex, showAlpha) }
    NativeColorPickerMode.Rgb -> {
        var r = current.r
        var g = current.g
        var b = current.b
        var a = current.a
        when (label) {
            "R" -> r = normalizeColorUnitInput(text, 0, 255) ?: return null
            "G" -> g = normalizeColorUnitInput(text, 0, 255) ?: return null
            "B" -> b = normalizeColorUnitInput(text, 0, 255) ?: return null
            "A" -> a = normalizeAlphaUnitInput(text) ?: return null
        }
        formatColor(NativeRgba(r, g, b, a), NativeColorPickerMode.Rgb, showAlpha)
    }
    NativeColorPickerMode.Hsl -> {
        val hsl = rgbaToHsla(current)
        // Each channel that is not being edited is rounded to a whole number, so committing one
        // channel can shift the others slightly; for example, a stored saturation of 49.6 is sent
        // back as 50.
        val h = if (label == "H") normalizeColorUnitInput(text, 0, 360) ?: return null else hsl.h.roundToInt()
        val s = if (label == "S") normalizeColorUnitInput(text, 0, 100) ?: return null else hsl.s.roundToInt()
        val l = if (label == "L") normalizeColorUnitInput(text, 0, 100) ?: return null else hsl.l.roundToInt()
        val a = if (label == "A") normalizeAlphaUnitInput(text) ?: return null else hsl.a
        // The HSL values go through a textual hsla() string and parseColor to get back RGBA, and a
        // null rgba result makes the whole call return null.
        parseColor("hsla($h, $s%, $l%, ${formatAlpha(a)})").rgba?.let {
            formatColor(it, NativeColorPickerMode.Hsl, showAlpha)
        }
    }
    NativeColorPickerMode.Hsv -> {
        val hsv = rgbaToHsva(current)
        val h = if (label == "H") normalizeColorUnitInput(text, 0, 360) ?: return null else hsv.h.roundToInt()
        val s = if (label == "S") normalizeColorUnitInput(text, 0, 100) ?: return null else hsv.s.roundToInt()
        val v = if (label == "V") normalizeColorUnitInput(text, 0, 100) ?: return null else hsv.v.roundToInt()
        val a = if (label == "A") normalizeAlphaUnitInput(text) ?: return null else hsv.a
        parseColor("hsva($h, $s%, $v%, ${formatAlpha(a)})").rgba?.let {
            formatColor(it, NativeColorPickerMode.Hsv, showAlpha)
        }
    }
}
}

/**
 * Only an unsigned number with one to three integer digits and an optional fraction passes, so
 * "-5" and "1e2" are rejected. The fraction is truncated before clamping: "12.9" gives 12 and
 * "400" with max 255 gives 255.
 */
private fun normalizeColorUnitInput(
    text: String,
    min: Int,
    max: Int,
): Int? {
    val normalized = text.trim()
    if (!normalized.matches(Regex("^\\d{1,3}\\.?\\d*$"))) {
        return null
    }
    return normalized.toFloatOrNull()?.toInt()?.coerceIn(min, max)
}

/**
 * Alpha must end in "%": "50%" gives 0.5, "150%" is clamped to 1.0, and a bare "0.5" is rejected.
 */
private fun normalizeAlphaUnitInput(text: String): Float? {
    val normalized = text.trim()
    if (!normalized.matches(Regex("^\\d{1,3}\\.?\\d*%$"))) {
        return null
    }
    return normalized.removeSuffix("%").toFloatOrNull()?.toInt()?.coerceIn(0, 100)?.div(100f)
}

@Composable
internal fun NativeColorSwatches(
    swatches: List<String>,
    onSelect: (String) -> Unit,
) {
    // Swatches wrap onto new rows across the full width, with an 8dp gap both between items and
    // between rows.
    FlowRow(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        swatchItems(swatches, onSelect)
    }
}
