/*
 * Holds loaded refs, indexed by key, plus sorted distinct pack names.
 */
package xyz.valmevex.compose.nativetwemoji

internal data class NativeTwemojiRegistry(
    val cacheKey: String,
    val all: List<NativeTwemojiRef>,
) {
    /**
     * For duplicate keys, the last ref in the list wins.
     */
    val byKey: Map<String, NativeTwemojiRef> = all.associateBy { it.key }
    val packs: List<String> = all.map { it.pack }.distinct().sorted()
}
