/*
 * Immutable value holding a prefix, a pattern, and start and end positions.
 */
package xyz.valmevex.compose.nativeui.components

/**
 * Equality, hashing and copy cover all four fields.
 */
internal data class NativeMentionContext(
    val prefix: String,
    val pattern: String,
    val start: Int,
    val end: Int,
)
