/*
 * Holds a list of checked keys and a list of options, both empty by default.
 */
package xyz.valmevex.compose.nativeui.components

data class NativeCascaderCheckedData(
    val keys: List<Any> = emptyList(),
    val options: List<NativeCascaderOption> = emptyList()
)
