/*
 * Builds lazy list item keys by passing each index, together with its item, to the supplied key
 * function.
 */
package xyz.valmevex.compose.nativeui.components

internal class NativeDataTableItemKey(
  private val key: (index: Int, Any?) -> Any,
  private val items: List<Any?>,
) : ((Int) -> Any) {
  override fun invoke(index: Int): Any = key(index, items[index])
}
