/*
 * Orders strings longest first: compare("ab", "abc") returns positive, so "abc" sorts earlier.
 */
package xyz.valmevex.compose.nativeui.components

internal class NativeCodeLengthComparator : Comparator<String> {
    override fun compare(a: String, b: String): Int = compareValues(b.length, a.length)
}
