package xyz.valmevex.compose.nativeui.i18n

import com.ibm.icu.text.MessageFormat
import com.ibm.icu.util.ULocale
import java.text.FieldPosition

/**
 * Native formatting helper backed by ICU MessageFormat.
 */
public object NativeMessageFormat {
    /**
     * Formats a pattern with named placeholders using ICU. Null argument values
     * are replaced with empty strings. If ICU formatting fails for any reason, the result of
     * [nativeFormatMessageFallback] is returned instead.
     */
    public fun format(
        pattern: String,
        args: Map<String, Any?> = emptyMap(),
        localeTag: String = "zh-CN",
    ): String = runCatching {
        // A malformed pattern throws here, and runCatching sends it to the fallback instead.
        val format = MessageFormat(pattern, ULocale.forLanguageTag(localeTag))
        // Null values become empty strings, so ICU receives only non-null arguments.
        val namedArguments = hashMapOf<String, Any>().apply {
            args.forEach { (key, value) ->
                this[key] = value ?: ""
            }
        }
        // This overload requires a field position, but it is ignored; only the buffer's text is
        // returned.
        format.format(namedArguments, StringBuffer(), FieldPosition(0)).toString()
    }.getOrElse {
        nativeFormatMessageFallback(
            pattern = pattern,
            args = args,
            localeTag = localeTag,
        )
    }
}

/**
 * Replaces each `{name}` placeholder with its argument, or with an empty string when the argument is
 * null. Placeholders without an argument are kept as written.
 */
internal fun nativeFormatMessageFallback(
    pattern: String,
    args: Map<String, Any?>,
    localeTag: String,
): String = Regex("\\{\\s*([^{},\\s]+)\\s*}").replace(pattern) { match ->
    val name = match.groupValues[1]
    if (name in args) args[name]?.toString().orEmpty() else match.value
}
