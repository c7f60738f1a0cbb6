/*
 * Ignores its argument and returns null for every input.
 */
package xyz.valmevex.compose.nativeui.components

object NativeCascaderItemsNoKey8 : (Any?) -> Any? {
    override fun invoke(it: Any?): Any? = null
}
