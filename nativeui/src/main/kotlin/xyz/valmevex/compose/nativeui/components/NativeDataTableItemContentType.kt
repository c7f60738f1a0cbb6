package xyz.valmevex.compose.nativeui.components

internal class NativeDataTableItemContentType(
  private val items: List<Any?>,
) : ((Int) -> Any?) {
  // Every item shares the default (null) content type.
  override fun invoke(index: Int): Any? {
    // Indexing still throws for an out-of-range index.
    items[index]
    return null
  }
}
