/*
 * Points to one emoji resource; for pack "a" and name "b", key gives "a:b".
 */
package xyz.valmevex.compose.nativetwemoji

data class NativeTwemojiRef(
    val pack: String,
    val name: String,
    val resourcePath: String,
) {
    val key: String
        get() = "$pack:$name"
}
