/*
 * Turns a whole text into one JSON object by recursive descent over a single shared cursor, index,
 * which every reader moves past what it consumes. parseObject is the entry point. readValue looks
 * at the next character and hands off to the object, array, string, literal or number reader, and
 * the object and array readers call readValue again for nested values. The cursor is never reset,
 * so a second parseObject call on the same instance starts at the end of the text and throws.
 */
package xyz.valmevex.compose.nativeui.i18n

/**
 * Minimal JSON reader for language bundles. Objects become maps (in source order), arrays lists,
 * numbers Double or Long, and null stays null. Malformed input throws IllegalArgumentException.
 */
internal class NativeJsonParser(private val text: String) {
    /**
     * Position of the next unread character, shared by every reader.
     */
    private var index = 0

    fun parseObject(): Map<String, Any?> {
        skipWhitespace()
        val value = readObject()
        skipWhitespace()
        // Rejects anything after the top-level object, so "{} x" throws rather than ignoring the
        // tail.
        require(index == text.length) { "Unexpected trailing content at $index" }
        return value
    }

    private fun readValue(): Any? {
        skipWhitespace()
        require(index < text.length) { "Unexpected end of JSON" }
        return when (val c = text[index]) {
            '{' -> readObject()
            '[' -> readArray()
            '"' -> readString()
            't' -> readLiteral("true", true)
            'f' -> readLiteral("false", false)
            'n' -> readLiteral("null", null)
            else -> if (c == '-' || c.isDigit()) readNumber() else throw IllegalArgumentException("Unexpected '$c' at $index")
        }
    }

    private fun readObject(): Map<String, Any?> {
        expect('{')
        val result = linkedMapOf<String, Any?>()
        skipWhitespace()
        // Handles an empty object such as "{ }" before the loop, which otherwise demands a key.
        if (peek() == '}') { index++; return result }
        while (true) {
            skipWhitespace()
            val key = readString()
            skipWhitespace()
            expect(':')
            // A repeated key keeps its first position in the linked map, but the later value
            // replaces the earlier one.
            result[key] = readValue()
            skipWhitespace()
            // A trailing comma, as in {"a":1,}, makes the next readString fail on '}'.
            if (peek() == ',') { index++; continue }
            expect('}')
            return result
        }
    }

    private fun readArray(): List<Any?> {
        expect('[')
        val result = mutableListOf<Any?>()
        skipWhitespace()
        if (peek() == ']') { index++; return result }
        while (true) {
            result += readValue()
            skipWhitespace()
            if (peek() == ',') { index++; continue }
            expect(']')
            return result
        }
    }

    private fun readString(): String {
        expect('"')
        val out = StringBuilder()
        while (true) {
            require(index < text.length) { "Unterminated string" }
            val c = text[index++]
            when (c) {
                '"' -> return out.toString()
                '\\' -> {
                    require(index < text.length) { "Unterminated escape" }
                    when (val e = text[index++]) {
                        'n' -> out.append('\n')
                        't' -> out.append('\t')
                        'r' -> out.append('\r')
                        'b' -> out.append('\b')
                        'f' -> out.append('\u000C')
                        'u' -> {
                            require(index + 4 <= text.length) { "Bad unicode escape" }
                            out.append(text.substring(index, index + 4).toInt(16).toChar())
                            index += 4
                        }
                        else -> out.append(e)
                    }
                }
                else -> out.append(c)
            }
        }
    }

    private fun readNumber(): Any {
        val start = index
        // Scans greedily over digits and +-.eE characters, so "1-2" is taken whole, fails both
        // conversions below and throws.
        while (index < text.length && (text[index].isDigit() || text[index] in "+-.eE")) index++
        val raw = text.substring(start, index)
        // Long is tried first, so "12" gives Long 12 and "1.5" gives Double 1.5. An integer
        // outside the Long range falls through to Double.
        return raw.toLongOrNull() ?: raw.toDoubleOrNull() ?: throw IllegalArgumentException("Bad number '$raw'")
    }

    private fun readLiteral(word: String, value: Any?): Any? {
        // Only the word itself is checked, so "trueX" passes here and fails at the next separator
        // or trailing check.
        require(text.startsWith(word, index)) { "Unexpected token at $index" }
        index += word.length
        return value
    }

    private fun expect(c: Char) {
        require(peek() == c) { "Expected '$c' at $index" }
        index++
    }

    /**
     * Returns null past the end, so the comparisons in callers fail with a clear message instead
     * of an index error.
     */
    private fun peek(): Char? = text.getOrNull(index)

    private fun skipWhitespace() {
        while (index < text.length && text[index].isWhitespace()) index++
    }
}
