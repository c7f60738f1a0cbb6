/*
 * Yields a list's initial scroll index at most once. A cancel, a request with neither index nor
 * key, or a resolved target marks it consumed, so later calls return null.
 */
package xyz.valmevex.compose.nativeui.components

internal class NativeVirtualListInitialScrollTracker {
    private var consumed = false

    fun cancel() {
        consumed = true
    }

    fun <T> consume(
        items: List<T>,
        defaultScrollIndex: Int?,
        defaultScrollKey: Any?,
        keyOf: ((T) -> Any?)?,
    ): Int? {
        if (consumed) return null
        if (defaultScrollIndex == null && defaultScrollKey == null) {
            consumed = true
            return null
        }
        // Wait for items before consuming the initial scroll request.
        if (items.isEmpty()) return null

        val keyIndex = if (defaultScrollKey == null || keyOf == null) {
            null
        } else {
            items.indexOfFirst { keyOf(it) == defaultScrollKey }.takeIf { it >= 0 }
        }
        // An unmatched key falls back to the index. With no index, null is returned unconsumed, so
        // a later call may still match. Index 9 on three items clamps to 2.
        val target = keyIndex ?: defaultScrollIndex ?: return null
        consumed = true
        return target.coerceIn(0, items.lastIndex)
    }
}
