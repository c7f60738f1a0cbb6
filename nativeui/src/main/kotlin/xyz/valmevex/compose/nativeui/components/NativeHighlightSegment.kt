package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Immutable

/** A piece of segmented text and whether it is a highlighted match. */
@Immutable
internal data class NativeHighlightSegment(val text: String, val isMatch: Boolean)
