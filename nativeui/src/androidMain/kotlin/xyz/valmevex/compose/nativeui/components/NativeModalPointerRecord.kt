/*
 * Pairs a press position in window coordinates with its time mark.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.geometry.Offset
import kotlin.time.TimeMark

internal data class NativeModalPointerRecord(
    val positionInWindow: Offset,
    val mark: TimeMark,
)
