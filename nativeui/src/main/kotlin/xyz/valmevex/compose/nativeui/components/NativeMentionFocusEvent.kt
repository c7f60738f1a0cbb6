/*
 * Holds a string value with its NativeMentionType; equality compares both fields.
 */
package xyz.valmevex.compose.nativeui.components

data class NativeMentionFocusEvent(
    val value: String,
    val type: NativeMentionType,
)
