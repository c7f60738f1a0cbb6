/*
 * Wraps a regex with a group index defaulting to 0 and skipProtected defaulting to true.
 */
package xyz.valmevex.compose.nativeui.components

internal data class NativeCodeRegex(
    val regex: Regex,
    val group: Int = 0,
    val skipProtected: Boolean = true,
)
