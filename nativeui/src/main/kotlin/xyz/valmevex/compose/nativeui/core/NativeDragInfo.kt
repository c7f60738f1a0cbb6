/*
 * Immutable snapshot of a dragged item with its start and current offsets.
 */
package xyz.valmevex.compose.nativeui.core

import androidx.compose.ui.geometry.Offset

data class NativeDragInfo<T>(
    val item: T,
    val startPosition: Offset,
    val currentPosition: Offset,
)
