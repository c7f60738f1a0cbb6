/*
 * Turns an animated number into display text in stages: fixed-point text is built, the integer
 * part is optionally grouped in threes, the decimal part is joined with the chosen separator, then
 * the minus sign and digits are mapped to supplied symbols. The fallback entry point picks
 * separators from the start of a locale tag and keeps the ASCII minus and digits. Callers of the
 * shared formatter may pass their own minus sign and digit list. No helper keeps state, so calls
 * can run in any order.
 */
package xyz.valmevex.compose.nativeui.components

import java.util.Locale

/**
 * This is the default digit list; the localizer compares against it to skip remapping.
 */
private val NATIVE_ASCII_NUMBER_SYMBOLS: List<String> = List(10) { it.toString() }

/**
 * Formate une valeur d'animation de nombre avec des séparateurs déduits du préfixe
 * de l'étiquette de locale donnée.
 */
fun nativeFormatNumberAnimationValueFallback(
    value: Double,
    precision: Int,
    showSeparator: Boolean,
    locale: String?,
): String = nativeFormatNumberAnimationValueWithSeparators(
    value = value,
    precision = precision,
    showSeparator = showSeparator,
    groupSeparator = nativeNumberAnimationGroupSeparator(locale),
    decimalSeparator = nativeNumberAnimationDecimalSeparator(locale),
)

/**
 * Formate [value] avec [precision] décimales, insère [groupSeparator] uniquement quand
 * [showSeparator] est vrai, puis remplace le signe moins et les chiffres ASCII.
 * Les valeurs non finies sont rendues telles quelles.
 */
fun nativeFormatNumberAnimationValueWithSeparators(
    value: Double,
    precision: Int,
    showSeparator: Boolean,
    groupSeparator: String,
    decimalSeparator: String,
    minusSign: String = "-",
    digitSymbols: List<String> = NATIVE_ASCII_NUMBER_SYMBOLS,
): String {
    // NaN and infinities skip grouping and symbol mapping and come back as Kotlin's own text.
    if (!value.isFinite()) return value.toString()
    val fixed = nativeFormatFixedDecimalValue(value, precision)
    // The split happens only at the first '.'; with no dot the decimal part is null and no decimal
    // separator is added.
    val parts = fixed.split('.', limit = 2)
    val integer = parts.firstOrNull() ?: ""
    val decimal = parts.getOrNull(1)
    val formattedInteger = if (showSeparator) nativeNumberAnimationGroupInteger(integer, groupSeparator) else integer
    val formatted = if (decimal.isNullOrEmpty()) formattedInteger else formattedInteger + decimalSeparator + decimal
    return nativeNumberAnimationLocalize(formatted, minusSign, digitSymbols)
}

private fun nativeNumberAnimationLocalize(value: String, minusSign: String, digitSymbols: List<String>): String {
    if (minusSign == "-" && digitSymbols == NATIVE_ASCII_NUMBER_SYMBOLS) return value
    return buildString {
        // A digit whose index lies past a short symbol list keeps its ASCII character.
        value.forEach { character ->
            when (character) {
                '-' -> append(minusSign)
                in '0'..'9' -> append(digitSymbols.getOrElse(character - '0') { character.toString() })
                else -> append(character)
            }
        }
    }
}

/** Regroupe les chiffres par trois à partir de la droite, en conservant le signe. */
private fun nativeNumberAnimationGroupInteger(integer: String, separator: String): String {
    val sign = if (integer.startsWith("-")) "-" else ""
    val digits = integer.removePrefix("-")
    if (digits.length <= 3) return integer
    // For example, 1234567 has 7 digits and 7 % 3 = 1, so the groups are 1, 234 and 567; with 6
    // digits the first group takes all 3.
    val firstGroupSize = digits.length % 3
    val firstGroupLength = if (firstGroupSize == 0) 3 else firstGroupSize
    val groups = buildList {
        add(digits.take(firstGroupLength))
        digits.drop(firstGroupLength).chunked(3).forEach(::add)
    }
    return sign + groups.joinToString(separator)
}

private fun nativeNumberAnimationDecimalSeparator(locale: String?): String {
    // A null locale becomes an empty tag, which matches no prefix and gives '.'; matching is by
    // prefix, so 'fr-CA' counts as French.
    val tag = (locale ?: "").lowercase(Locale.ROOT)
    return if (
        tag.startsWith("de") ||
        tag.startsWith("fr") ||
        tag.startsWith("es") ||
        tag.startsWith("it") ||
        tag.startsWith("pt") ||
        tag.startsWith("ru")
    ) "," else "."
}

private fun nativeNumberAnimationGroupSeparator(locale: String?): String {
    val tag = (locale ?: "").lowercase(Locale.ROOT)
    return when {
        tag.startsWith("fr") || tag.startsWith("ru") -> " "
        tag.startsWith("de") ||
            tag.startsWith("es") ||
            tag.startsWith("it") ||
            tag.startsWith("pt") -> "."
        else -> ","
    }
}
