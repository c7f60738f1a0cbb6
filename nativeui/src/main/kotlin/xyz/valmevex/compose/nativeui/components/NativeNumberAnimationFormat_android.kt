package xyz.valmevex.compose.nativeui.components

import java.text.DecimalFormatSymbols
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

/** Cache des symboles numériques système, par locale. */
private val nativeAndroidNumberSymbols = ConcurrentHashMap<Locale, NativeAndroidNumberSymbols>()

/**
 * Formate une valeur d'animation de nombre selon les symboles de la locale donnée,
 * ou de la locale par défaut si elle est absente ou vide. Le séparateur de groupage
 * n'est inséré que quand [showSeparator] est vrai.
 */
fun nativeFormatNumberAnimationValue(
    value: Double,
    precision: Int,
    showSeparator: Boolean,
    locale: String?,
): String {
    // Null or blank tags use the JVM default locale; other strings are parsed as BCP 47 language
    // tags.
    val resolvedLocale = locale?.takeIf { it.isNotBlank() }?.let(Locale::forLanguageTag) ?: Locale.getDefault()
    // Symbols are looked up once per locale and reused; the concurrent map allows calls from
    // several threads.
    val symbols = nativeAndroidNumberSymbols.computeIfAbsent(resolvedLocale) { currentLocale ->
        val decimalSymbols = DecimalFormatSymbols.getInstance(currentLocale)
        NativeAndroidNumberSymbols(
            groupSeparator = decimalSymbols.groupingSeparator.toString(),
            decimalSeparator = decimalSymbols.decimalSeparator.toString(),
            minusSign = decimalSymbols.minusSign.toString(),
            digitSymbols = List(10) { offset -> (decimalSymbols.zeroDigit + offset).toString() },
        )
    }
    return nativeFormatNumberAnimationValueWithSeparators(
        value = value,
        precision = precision,
        showSeparator = showSeparator,
        groupSeparator = symbols.groupSeparator,
        decimalSeparator = symbols.decimalSeparator,
        minusSign = symbols.minusSign,
        digitSymbols = symbols.digitSymbols,
    )
}
