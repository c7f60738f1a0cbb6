/*
 * Root-to-node chain of cascader options; last and value throw when nodes is empty.
 */
package xyz.valmevex.compose.nativeui.components

data class NativeCascaderPath(
    val nodes: List<NativeCascaderOption>,
) {
    val last: NativeCascaderOption
        get() = nodes.last()

    val value: Any
        get() = last.value

    fun text(separator: String): String = nodes.joinToString(separator) { it.label }
}
