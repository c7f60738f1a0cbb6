/*
 * A key function that ignores its argument and always returns null.
 */
package xyz.valmevex.compose.nativeui.components

public object NativeTimeColumnDefaultKey : (Any?) -> Any? {
    override fun invoke(it: Any?): Any? = null
}
