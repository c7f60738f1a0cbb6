/*
 * Holds a chain of cascader options and exposes the last option's value and the labels joined into
 * one text.
 */
package xyz.valmevex.compose.nativeui.components

private data class NativeCascaderPath(
    val nodes: List<NativeCascaderOption>,
) {
    val last: NativeCascaderOption get() = nodes.last()

    val value: Any get() = last.value

    fun text(separator: String): String = nodes.joinToString(separator) { it.label }

}
