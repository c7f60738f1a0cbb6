/*
 * Ignores its argument and returns null for every input.
 */
package xyz.valmevex.compose.nativeui.components

private object NativeDropdownPopupMenuNullKey : Function1<Any?, Nothing?> {
    override fun invoke(it: Any?): Nothing? {
        return null
    }
}
