/*
 * Converts color text in hex, rgb/rgba, hsl/hsla and hsv/hsva notation into NativeRgba, and
 * formats NativeRgba back into any of those notations. parseColor first picks the notation from
 * the text's prefix and then sends the text to the matching parser. Every value goes through
 * NativeRgba: channels 0–255, alpha passed through clamp01, hue in degrees, and saturation, value
 * and lightness in percent. formatColor goes the other way and leaves out alpha when showAlpha is
 * false.
 */
package xyz.valmevex.compose.nativeui.components

import kotlin.math.roundToInt

/**
 * A null mode means no known prefix. A non-null mode with a null rgba means the prefix was
 * recognized but the rest did not parse.
 */
internal data class NativeParsedColor(
    val mode: NativeColorPickerMode?,
    val rgba: NativeRgba?,
)

// Hue is kept within [0, 360); NaN falls back to 0.
private fun clampHue(value: Float): Float {
    return when {
        value.isNaN() -> 0f
        value < 0f -> 0f
        // Values at or above 360 clamp to 359 rather than wrap, so 370 becomes 359, not 10.
        value >= 360f -> 359f
        else -> value
    }
}

private fun Float.toDisplayString(): String {
    // Rounds to two decimals: 0.456 becomes 45.6, then 46, then 0.46.
    val rounded = (this * 100).roundToInt() / 100f
    // Whole values print with no decimal point, so 1.0 gives "1".
    return if (rounded == rounded.toInt().toFloat()) {
        rounded.toInt().toString()
    } else {
        rounded.toString().trimEnd('0').trimEnd('.')
    }
}

internal fun formatAlpha(alpha: Float): String {
    return alpha.toDisplayString()
}

private fun parseColorMode(value: String?): NativeColorPickerMode? {
    // A null input yields a null mode. Leading and trailing whitespace and letter case are ignored
    // when matching the prefix.
    val text = value?.trim()?.lowercase() ?: return null
    return when {
        text.startsWith("#") -> NativeColorPickerMode.Hex
        text.startsWith("rgba(") || text.startsWith("rgb(") -> NativeColorPickerMode.Rgb
        text.startsWith("hsla(") || text.startsWith("hsl(") -> NativeColorPickerMode.Hsl
        text.startsWith("hsva(") || text.startsWith("hsv(") -> NativeColorPickerMode.Hsv
        else -> null
    }
}

internal fun parseHexColor(value: String): NativeRgba? {
    val text = value.trim().removePrefix("#")
    // Any length other than 3, 4, 6 or 8 digits rejects the value.
    val normalized = when (text.length) {
        // Short forms double each digit, so "f0a" becomes "ff00aa". Four digits carry an alpha
        // digit.
        3, 4 -> text.map { channel -> "$channel$channel" }.joinToString("")
        6, 8 -> text
        else -> return null
    }
    return try {
        // The alpha byte is divided by 255, so "80" gives 128/255, about 0.502.
        NativeRgba(
            r = normalized.substring(0, 2).toInt(16),
            g = normalized.substring(2, 4).toInt(16),
            b = normalized.substring(4, 6).toInt(16),
            a = if (normalized.length >= 8) normalized.substring(6, 8).toInt(16) / 255f else 1f,
        )
    } catch (e: Throwable) {
        null
    }
}

private fun parseRgbColor(value: String): NativeRgba? {
    // The group takes everything between the first "(" and the last ")". The name is
    // case-insensitive, and whitespace is allowed around the whole value.
    val match = Regex("""^\s*rgba?\((.+)\)\s*$""", RegexOption.IGNORE_CASE).matchEntire(value) ?: return null
    val parts = match.groupValues[1].split(',').map { it.trim() }
    if (parts.size !in 3..4) return null
    // Channels must be integers. Out-of-range values are clamped (300 becomes 255), but a part
    // like "50%" returns null from the whole function through the inline map.
    val channels = parts.take(3).map { part ->
        part.toIntOrNull()?.coerceIn(0, 255) ?: return null
    }
    // A missing or unparseable alpha silently becomes 1 instead of rejecting the color.
    val alpha = parts.getOrNull(3)?.toFloatOrNull()?.let { clamp01(it) } ?: 1f
    return NativeRgba(channels[0], channels[1], channels[2], alpha)
}

private fun parsePercent(value: String): Float? {
    val text = value.trim()
    // The "%" is required: "50%" gives 50, while "50" gives null and rejects the color.
    return if (text.endsWith("%")) text.removeSuffix("%").trim().toFloatOrNull() else null
}

private fun parseHslColor(value: String): NativeRgba? {
    val match = Regex("""^\s*hsla?\((.+)\)\s*$""", RegexOption.IGNORE_CASE).matchEntire(value) ?: return null
    val parts = match.groupValues[1].split(',').map { it.trim() }
    if (parts.size !in 3..4) return null
    // Hue must be a bare number, so "120deg" fails.
    val h = parts[0].toFloatOrNull() ?: return null
    val s = parsePercent(parts[1]) ?: return null
    val l = parsePercent(parts[2]) ?: return null
    val a = parts.getOrNull(3)?.toFloatOrNull()?.let { clamp01(it) } ?: 1f
    return rgbaFromHsla(NativeHsla(clampHue(h), clampPercent(s), clampPercent(l), a))
}

private fun parseHsvColor(value: String): NativeRgba? {
    val match = Regex("""^\s*hsva?\((.+)\)\s*$""", RegexOption.IGNORE_CASE).matchEntire(value) ?: return null
    val parts = match.groupValues[1].split(',').map { it.trim() }
    if (parts.size !in 3..4) return null
    val h = parts[0].toFloatOrNull() ?: return null
    val s = parsePercent(parts[1]) ?: return null
    val v = parsePercent(parts[2]) ?: return null
    val a = parts.getOrNull(3)?.toFloatOrNull()?.let { clamp01(it) } ?: 1f
    return rgbaFromHsva(NativeHsva(clampHue(h), clampPercent(s), clampPercent(v), a))
}

internal fun parseColor(value: String?): NativeParsedColor {
    val mode = parseColorMode(value)
    val rgba = when (mode) {
        // Value is never null once a mode is found, so the let only satisfies the type.
        NativeColorPickerMode.Hex -> value?.let { parseHexColor(it) }
        NativeColorPickerMode.Rgb -> value?.let { parseRgbColor(it) }
        NativeColorPickerMode.Hsl -> value?.let { parseHslColor(it) }
        NativeColorPickerMode.Hsv -> value?.let { parseHsvColor(it) }
        null -> null
    }
    return NativeParsedColor(mode = mode, rgba = rgba)
}

internal fun rgbaToHsva(rgba: NativeRgba): NativeHsva {
    val r = rgba.r / 255f
    val g = rgba.g / 255f
    val b = rgba.b / 255f
    val max = maxOf(r, g, b)
    val min = minOf(r, g, b)
    val delta = max - min
    val h = when {
        delta == 0f -> 0f
        // The remainder can be negative when g < b. For rgb(255, 0, 128), the term is -0.502,
        // giving -30.1, which the shift below turns into 329.9.
        max == r -> 60f * (((g - b) / delta) % 6f)
        max == g -> 60f * (((b - r) / delta) + 2f)
        else -> 60f * (((r - g) / delta) + 4f)
    }.let { if (it < 0f) it + 360f else it }
    // Black has max 0, so saturation is set to 0 instead of dividing by zero.
    val s = if (max == 0f) 0f else delta / max
    return NativeHsva(
        h = clampHue(h),
        s = s * 100f,
        v = max * 100f,
        a = clamp01(rgba.a),
    )
}

internal fun rgbaToHsla(rgba: NativeRgba): NativeHsla {
    val r = rgba.r / 255f
    val g = rgba.g / 255f
    val b = rgba.b / 255f
    val max = maxOf(r, g, b)
    val min = minOf(r, g, b)
    val delta = max - min
    val l = (max + min) / 2f
    // Grays have delta 0 and get saturation 0. This keeps the denominator away from zero at white
    // and black.
    val s = if (delta == 0f) 0f else delta / (1f - kotlin.math.abs((2f * l) - 1f))
    val h = when {
        delta == 0f -> 0f
        max == r -> 60f * (((g - b) / delta) % 6f)
        max == g -> 60f * (((b - r) / delta) + 2f)
        else -> 60f * (((r - g) / delta) + 4f)
    }.let { if (it < 0f) it + 360f else it }
    return NativeHsla(clampHue(h), clampPercent(s * 100f), clampPercent(l * 100f), clamp01(rgba.a))
}

internal fun rgbaFromHsva(hsva: NativeHsva): NativeRgba {
    // c is the chroma, x is the middle component, and m lifts all three. For hsv(120, 100%, 50%):
    // c = 0.5, x = 0, m = 0, giving rgb(0, 128, 0), because 127.5 rounds up.
    val c = (hsva.v / 100f) * (hsva.s / 100f)
    val x = c * (1f - kotlin.math.abs(((hsva.h / 60f) % 2f) - 1f))
    val m = (hsva.v / 100f) - c
    // Picks the 60-degree sector. Hue is assumed to be in [0, 360), so anything from 300 up goes
    // to the last sector.
    val (r1, g1, b1) = when {
        hsva.h < 60f -> Triple(c, x, 0f)
        hsva.h < 120f -> Triple(x, c, 0f)
        hsva.h < 180f -> Triple(0f, c, x)
        hsva.h < 240f -> Triple(0f, x, c)
        hsva.h < 300f -> Triple(x, 0f, c)
        else -> Triple(c, 0f, x)
    }
    return NativeRgba(
        r = ((r1 + m) * 255f).roundToInt().coerceIn(0, 255),
        g = ((g1 + m) * 255f).roundToInt().coerceIn(0, 255),
        b = ((b1 + m) * 255f).roundToInt().coerceIn(0, 255),
        a = clamp01(hsva.a),
    )
}

internal fun rgbaFromHsla(hsla: NativeHsla): NativeRgba {
    // For hsl(0, 100%, 50%): c = 1, x = 0, m = 0, giving rgb(255, 0, 0).
    val c = (1f - kotlin.math.abs((2f * (hsla.l / 100f)) - 1f)) * (hsla.s / 100f)
    val x = c * (1f - kotlin.math.abs(((hsla.h / 60f) % 2f) - 1f))
    val m = (hsla.l / 100f) - (c / 2f)
    val (r1, g1, b1) = when {
        hsla.h < 60f -> Triple(c, x, 0f)
        hsla.h < 120f -> Triple(x, c, 0f)
        hsla.h < 180f -> Triple(0f, c, x)
        hsla.h < 240f -> Triple(0f, x, c)
        hsla.h < 300f -> Triple(x, 0f, c)
        else -> Triple(c, 0f, x)
    }
    return NativeRgba(
        r = ((r1 + m) * 255f).roundToInt().coerceIn(0, 255),
        g = ((g1 + m) * 255f).roundToInt().coerceIn(0, 255),
        b = ((b1 + m) * 255f).roundToInt().coerceIn(0, 255),
        a = clamp01(hsla.a),
    )
}

private fun hexChannel(value: Int): String {
    // Clamps, then writes two uppercase digits, so 10 gives "0A".
    return value.coerceIn(0, 255).toString(16).padStart(2, '0').uppercase()
}

internal fun colorUnitString(value: Int): String {
    // Negatives become 0. There is no upper bound.
    return value.coerceAtLeast(0).toString()
}

internal fun alphaPercentString(alpha: Float): String {
    // Truncates rather than rounds, so 0.999 gives "99%".
    return (alpha * 100f).toInt().coerceIn(0, 100).toString() + "%"
}

internal fun formatColor(rgba: NativeRgba, mode: NativeColorPickerMode, showAlpha: Boolean): String {
    val effectiveColor = if (showAlpha) rgba else rgba.copy(a = 1f)
    return when (mode) {
        NativeColorPickerMode.Hex -> buildString {
            append("#")
            append(hexChannel(effectiveColor.r))
            append(hexChannel(effectiveColor.g))
            append(hexChannel(effectiveColor.b))
            // Alpha is scaled to a byte, so 0.5 becomes 127.5, rounds to 128 and prints as "80".
            if (showAlpha) append(hexChannel((effectiveColor.a * 255f).roundToInt()))
        }

        // Channels are printed as stored, without clamping.
        NativeColorPickerMode.Rgb -> if (showAlpha) {
            "rgba(${effectiveColor.r}, ${effectiveColor.g}, ${effectiveColor.b}, ${formatAlpha(effectiveColor.a)})"
        } else {
            "rgb(${effectiveColor.r}, ${effectiveColor.g}, ${effectiveColor.b})"
        }

        NativeColorPickerMode.Hsl -> {
            // The HSL and HSV parts are rounded to whole numbers, so parsing and re-formatting can
            // shift a value by one unit.
            val hsla = rgbaToHsla(effectiveColor)
            if (showAlpha) {
                "hsla(${hsla.h.roundToInt()}, ${hsla.s.roundToInt()}%, ${hsla.l.roundToInt()}%, ${formatAlpha(hsla.a)})"
            } else {
                "hsl(${hsla.h.roundToInt()}, ${hsla.s.roundToInt()}%, ${hsla.l.roundToInt()}%)"
            }
        }

        NativeColorPickerMode.Hsv -> {
            val hsva = rgbaToHsva(effectiveColor)
            if (showAlpha) {
                "hsva(${hsva.h.roundToInt()}, ${hsva.s.roundToInt()}%, ${hsva.v.roundToInt()}%, ${formatAlpha(hsva.a)})"
            } else {
                "hsv(${hsva.h.roundToInt()}, ${hsva.s.roundToInt()}%, ${hsva.v.roundToInt()}%)"
            }
        }
    }
}
