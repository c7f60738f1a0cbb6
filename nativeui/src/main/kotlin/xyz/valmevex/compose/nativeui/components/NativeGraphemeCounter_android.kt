/*
 * Counts grapheme clusters with the JDK character BreakIterator, keeping one iterator per thread
 * because setText changes its state, and falls back to the hand-written counter if anything
 * throws.
 */
package xyz.valmevex.compose.nativeui.components

import java.text.BreakIterator
import java.util.Locale

private val NativeAndroidGraphemeIterator = object : ThreadLocal<BreakIterator>() {
    override fun initialValue(): BreakIterator = BreakIterator.getCharacterInstance(Locale.ROOT)
}

internal fun nativeCountGraphemes(value: String): Int {
    if (value.isEmpty()) return 0
    return runCatching {
        val iterator = NativeAndroidGraphemeIterator.get() ?: BreakIterator.getCharacterInstance(Locale.ROOT)
        iterator.setText(value)
        var count = 0
        var start = iterator.first()
        // Each boundary after the first closes one cluster, so text with boundaries 0, 1 and 3
        // counts 2.
        while (start != BreakIterator.DONE) {
            val end = iterator.next()
            if (end == BreakIterator.DONE) break
            count++
            start = end
        }
        count
    }.getOrElse {
        nativeCountGraphemesFallback(value)
    }
}
