/*
 * Pairs a pointer press position in window coordinates with its millisecond timestamp.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.geometry.Offset

internal data class NativeModalPointerRecord(
    val positionInWindow: Offset,
    val timestampMillis: Long,
)
