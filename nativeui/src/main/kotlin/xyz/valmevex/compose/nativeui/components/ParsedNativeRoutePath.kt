/*
 * Pairs a path string with a query map holding one string value per key.
 */
package xyz.valmevex.compose.nativeui.components

internal data class ParsedNativeRoutePath(
    val path: String,
    val query: Map<String, String>,
)
