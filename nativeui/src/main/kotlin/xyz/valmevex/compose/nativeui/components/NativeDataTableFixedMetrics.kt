/*
 * Holds left and right pixel offsets keyed by any value, plus a content width; defaults are empty
 * maps and Int.MAX_VALUE.
 */
package xyz.valmevex.compose.nativeui.components

data class NativeDataTableFixedMetrics(
    val leftOffsetsPx: Map<Any, Int> = emptyMap(),
    val rightOffsetsPx: Map<Any, Int> = emptyMap(),
    val contentWidthPx: Int = Int.MAX_VALUE
)
