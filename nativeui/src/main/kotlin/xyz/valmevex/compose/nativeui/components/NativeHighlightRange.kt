package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Immutable

/**
 * A range of text to highlight, by character offsets from [start] (inclusive)
 * to [endExclusive] (exclusive).
 */
@Immutable
data class NativeHighlightRange(val start: Int, val endExclusive: Int)
