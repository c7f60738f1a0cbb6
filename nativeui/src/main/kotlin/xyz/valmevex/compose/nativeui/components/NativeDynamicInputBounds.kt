/*
 * Pairs an Int minimum with an Int maximum that may be null.
 */
package xyz.valmevex.compose.nativeui.components

data class NativeDynamicInputBounds(
    val min: Int,
    val max: Int?,
)
