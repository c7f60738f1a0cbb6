/*
 * Indexes icon refs by key and lists distinct pack names in sorted order.
 */
package xyz.valmevex.compose.nativexicons

internal data class NativeXIconRegistry(
    val cacheKey: String,
    val all: List<NativeXIconRef>,
) {
    /**
     * A duplicate key keeps the last ref.
     */
    val byKey: Map<String, NativeXIconRef> = all.associateBy { it.key }
    val packs: List<String> = all.map { it.pack }.distinct().sorted()
}
