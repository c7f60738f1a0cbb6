/*
 * Optional minimum and maximum row counts, where null leaves that bound unset.
 */
package xyz.valmevex.compose.nativeui.components

data class NativeMentionAutosize(
    val minRows: Int? = null,
    val maxRows: Int? = null,
)
