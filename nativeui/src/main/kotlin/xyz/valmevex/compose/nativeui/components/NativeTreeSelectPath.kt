/*
 * Holds a chain of tree options; last and key read the final node, so they throw on an empty path.
 */
package xyz.valmevex.compose.nativeui.components

internal data class NativeTreeSelectPath(
    val nodes: List<NativeTreeOption>,
) {
    val last: NativeTreeOption
        get() = nodes.last()

    val key: Any
        get() = last.key

    fun text(separator: String): String = nodes.joinToString(separator = separator) { it.label }
}
