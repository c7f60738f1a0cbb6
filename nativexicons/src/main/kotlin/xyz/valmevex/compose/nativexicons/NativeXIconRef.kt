/*
 * Names one icon by pack and name; key joins them as pack:name.
 */
package xyz.valmevex.compose.nativexicons

data class NativeXIconRef(
    val pack: String,
    val name: String,
    val resourcePath: String,
) {
    val key: String
        get() = "$pack:$name"
}
