/*
 * Index callback that ignores its index and always returns null.
 */
package xyz.valmevex.compose.nativeui.components

private object NativeLazyVerticalScrollbarIndexCallback : (Int) -> Nothing? {
    override fun invoke(index: Int): Nothing? = null
}
