/*
 * A content type function that returns null for every item, whatever its type.
 */
package xyz.valmevex.compose.nativeui.components

internal object NativeCascaderNoContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
