/*
 * Counts user-perceived characters by walking the string one code point at a time and deciding
 * whether each one starts a new cluster or attaches to the current one. Marks, selectors, emoji
 * modifiers and tags, and viramas extend a cluster. A zero-width joiner pulls in the next code
 * point, CR LF and runs of Hangul jamo stay together, and regional indicators count once per pair.
 * Small range predicates classify each code point and feed the loop's state flags.
 */
package xyz.valmevex.compose.nativeui.components

// Rough grapheme cluster count used when the platform break iterator fails.
internal fun nativeCountGraphemesFallback(value: String): Int {
    if (value.isEmpty()) return 0

    var count = 0
    var previousCodePoint = -1
    var nextJoins = false
    var previousWasVirama = false
    var previousWasHangulJamo = false
    var regionalIndicatorRun = 0
    var index = 0
    while (index < value.length) {
        val codePoint = nativeCodePointAt(value, index)
        val width = nativeCharCount(codePoint)
        val isJoiner = codePoint == 0x200D
        val isExtender = nativeIsCombiningMark(codePoint) ||
            nativeIsVariationSelector(codePoint) ||
            nativeIsEmojiModifier(codePoint) ||
            nativeIsEmojiTag(codePoint) ||
            nativeIsIndicVirama(codePoint)
        // A code point joins the current cluster when a joiner came just before it or a virama
        // precedes it, so consonant, virama, consonant counts 1, and also when jamo follows jamo.
        val joinPrevious = nextJoins ||
            previousWasVirama ||
            (previousWasHangulJamo && nativeIsHangulJamo(codePoint))
        val startsNewCluster =
            !isExtender &&
                !(previousCodePoint == 0x0D && codePoint == 0x0A) &&
                !nextJoins &&
                !isJoiner &&
                !joinPrevious

        if (startsNewCluster) {
            if (nativeIsRegionalIndicator(codePoint)) {
                // Regional indicators pair up into a single flag.
                if (regionalIndicatorRun % 2 == 0) {
                    count++
                }
                regionalIndicatorRun++
            } else {
                count++
            }
        }

        // This stays true through extenders after a joiner, so joiner, variation selector, emoji
        // still merges, and any other code point clears it.
        nextJoins = isJoiner || (nextJoins && isExtender)
        // Any non-indicator resets the pairing, so four indicators count 2 and indicator, letter,
        // indicator counts 3.
        regionalIndicatorRun = if (nativeIsRegionalIndicator(codePoint)) regionalIndicatorRun else 0
        previousCodePoint = codePoint
        previousWasVirama = nativeIsIndicVirama(codePoint)
        previousWasHangulJamo = nativeIsHangulJamo(codePoint)
        index += width
    }
    // A non-empty string made only of extenders, such as a lone combining accent, counts 0 in the
    // loop and is reported as 1.
    return count.coerceAtLeast(1)
}

private fun nativeCodePointAt(value: String, index: Int): Int {
    val high = value[index]
    // An unpaired surrogate is returned as its own char code, which is below 0x10000, so the loop
    // advances by one char.
    if (high.isHighSurrogate() && index + 1 < value.length) {
        val low = value[index + 1]
        if (low.isLowSurrogate()) {
            return 0x10000 + ((high.code - 0xD800) shl 10) + (low.code - 0xDC00)
        }
    }
    return high.code
}

private fun nativeCharCount(codePoint: Int): Int = if (codePoint >= 0x10000) 2 else 1

private fun nativeIsCombiningMark(codePoint: Int): Boolean =
    codePoint in 0x0300..0x036F ||
        codePoint in 0x1AB0..0x1AFF ||
        codePoint in 0x1DC0..0x1DFF ||
        codePoint in 0x20D0..0x20FF ||
        codePoint in 0xFE20..0xFE2F

private fun nativeIsVariationSelector(codePoint: Int): Boolean =
    codePoint in 0xFE00..0xFE0F || codePoint in 0xE0100..0xE01EF

private fun nativeIsEmojiModifier(codePoint: Int): Boolean = codePoint in 0x1F3FB..0x1F3FF

private fun nativeIsEmojiTag(codePoint: Int): Boolean = codePoint in 0xE0020..0xE007F

private fun nativeIsRegionalIndicator(codePoint: Int): Boolean = codePoint in 0x1F1E6..0x1F1FF

private fun nativeIsIndicVirama(codePoint: Int): Boolean = when (codePoint) {
    0x094D,
    0x09CD,
    0x0A4D,
    0x0ACD,
    0x0B4D,
    0x0BCD,
    0x0C4D,
    0x0CCD,
    0x0D4D,
    0x0DCA,
    0x0E3A,
    0x0F84,
    -> true
    else -> false
}

private fun nativeIsHangulJamo(codePoint: Int): Boolean =
    codePoint in 0x1100..0x11FF || codePoint in 0xA960..0xA97C || codePoint in 0xD7B0..0xD7FB
