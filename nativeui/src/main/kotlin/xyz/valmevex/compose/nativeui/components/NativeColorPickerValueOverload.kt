/*
 * Colour-string helpers and a value-based entry point for the native colour picker. A colour
 * string is first read with parseColor. If that fails, CSS keywords are tried through one shared
 * Swing StyleSheet, and opaque black is the last fallback. formatColor then writes the result back
 * in the requested picker mode. The NativeColorPicker overload merges its two value callbacks into
 * one commit callback and passes everything else to NativeColorPickerImpl.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import javax.swing.text.html.StyleSheet
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import xyz.valmevex.compose.nativeui.core.NativeSize

/**
 * 基于 Swing StyleSheet 的 CSS 颜色字符串解析器，
 * 用于解析 CSS 关键字等颜色字符串（`transparent` 单独处理）。
 */
private val NativeColorPickerCssColorParser = StyleSheet()

/**
 * The default is opaque black in the first listed mode, or Rgb when the list is empty.
 */
internal fun deriveDefaultColor(modes: List<NativeColorPickerMode>, showAlpha: Boolean): String {
    return formatColor(NativeRgba(0, 0, 0, 1f), modes.firstOrNull() ?: NativeColorPickerMode.Rgb, showAlpha)
}

private fun parseCssNamedColor(value: String): NativeRgba? {
    val lowered = value.trim().lowercase()
    // transparent is checked before StyleSheet because its result must have alpha 0, while
    // StyleSheet colours are read as opaque below.
    if (lowered == "transparent") return NativeRgba(0, 0, 0, 0f)
    // stringToColor gives null for a string it cannot read, so the function returns null and the
    // caller falls back further.
    val awt = NativeColorPickerCssColorParser.stringToColor(lowered) ?: return null
    return NativeRgba(awt.red, awt.green, awt.blue, 1f)
}

/**
 * Falls back in order: parseColor, then CSS keyword, then opaque black, so it never returns null.
 */
internal fun swatchColorRgba(color: String): NativeRgba =
    parseColor(color).rgba ?: parseCssNamedColor(color) ?: NativeRgba(0, 0, 0, 1f)

internal fun convertSwatchColorToMode(
    color: String,
    mode: NativeColorPickerMode,
    showAlpha: Boolean,
): String {
    val parsed = parseColor(color)
    // A string already valid in the target mode is returned as is, which keeps the user's own
    // spelling. Any other string is reformatted from its RGB value.
    if (parsed.rgba != null && parsed.mode == mode) return color
    // 对 CSS 命名色/任意可识别颜色：先解析为 RGB（复用 parseCssNamedColor）再转为目标模式串
    val rgb = parsed.rgba
        ?: parseCssNamedColor(color)
        ?: NativeRgba(0, 0, 0, 1f)
    return formatColor(rgb, mode, showAlpha)
}

internal fun NativeRgba.toComposeColor(): Color {
    // Channels in 0–255 become 0–1 floats; alpha is already a float and passes through.
    return Color(r / 255f, g / 255f, b / 255f, a)
}

internal fun calculateContrastTextColor(rgba: NativeRgba): Color {
    val alpha = rgba.a
    // Blends each channel over white by alpha. For example, r=0 at a=0.5 gives 0·0.5 + 255·0.5 =
    // 127.5, which rounds to 128.
    val compositedRed = (rgba.r * alpha + 255 * (1 - alpha)).roundToInt()
    val compositedGreen = (rgba.g * alpha + 255 * (1 - alpha)).roundToInt()
    val compositedBlue = (rgba.b * alpha + 255 * (1 - alpha)).roundToInt()
    // WCAG relative luminance of the colour composited over white, compared against white (luminance 1).
    val luminance = 0.2126f * luminance(compositedRed) +
        0.7152f * luminance(compositedGreen) +
        0.0722f * luminance(compositedBlue)
    // max/min put the larger value on top, so the ratio is at least 1. For example, luminance 0.1
    // gives 1.05/0.15 = 7, so the text is white.
    val contrast = (max(luminance, 1f) + 0.05f) / (min(luminance, 1f) + 0.05f)
    return if (contrast >= 4.5f) Color.White else Color.Black
}

/**
 * Value-based overload. It merges onValueChange and onUpdateValue into onValueCommit and passes
 * every other parameter to NativeColorPickerImpl unchanged.
 */
@Composable
public fun NativeColorPicker(
    value: String?,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    onUpdateValue: ((String) -> Unit)? = null,
    show: Boolean? = null,
    defaultShow: Boolean = false,
    modes: List<NativeColorPickerMode>? = listOf(
        NativeColorPickerMode.Rgb,
        NativeColorPickerMode.Hex,
        NativeColorPickerMode.Hsl,
    ),
    placement: NativeColorPickerPlacement? = NativeColorPickerPlacement.BottomStart,
    showAlpha: Boolean = true,
    showPreview: Boolean = false,
    swatches: List<String>? = null,
    disabled: Boolean? = null,
    actions: List<NativeColorPickerAction>? = null,
    internalActions: List<NativeColorPickerInternalAction>? = null,
    size: NativeSize? = null,
    renderLabel: (@Composable (String) -> Unit)? = null,
    label: (@Composable (String) -> Unit)? = null,
    action: (@Composable ColumnScope.() -> Unit)? = null,
    trigger: (@Composable (value: String, onOpen: () -> Unit) -> Unit)? = null,
    onComplete: ((String) -> Unit)? = null,
    onConfirm: ((String) -> Unit)? = null,
    onClear: (() -> Unit)? = null,
    onUpdateShow: ((Boolean) -> Unit)? = null,
    controller: NativeColorPickerController? = null,
) = NativeColorPickerImpl(
    value = value,
    onValueCommit = remember(onValueChange, onUpdateValue) {
        { next: String? ->
            // A cleared value (null) is reported through onClear only. onValueChange always runs
            // before onUpdateValue. The lambda is remembered on both callbacks, so it changes only
            // when one of them does.
            if (next != null) {
                onValueChange(next)
                onUpdateValue?.invoke(next)
            }
        }
    },
    modifier = modifier,
    show = show,
    defaultShow = defaultShow,
    modes = modes,
    placement = placement,
    showAlpha = showAlpha,
    showPreview = showPreview,
    swatches = swatches,
    disabled = disabled,
    actions = actions,
    internalActions = internalActions,
    size = size,
    renderLabel = renderLabel,
    label = label,
    action = action,
    trigger = trigger,
    onComplete = onComplete,
    onConfirm = onConfirm,
    onClear = onClear,
    onUpdateShow = onUpdateShow,
    controller = controller,
)
