/*
 * Default item-key function that returns null for any item it is given.
 */
package xyz.valmevex.compose.nativeui.components

object NativeDropdownDefaultItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
