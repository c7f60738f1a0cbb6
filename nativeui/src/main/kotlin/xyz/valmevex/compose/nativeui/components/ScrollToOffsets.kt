/*
 * Scrolls each axis to a requested offset, leaving an axis untouched when its offset is null.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.ScrollState

internal suspend fun scrollToOffsets(
    left: Int?,
    top: Int?,
    horizontalScrollState: ScrollState,
    verticalScrollState: ScrollState,
) {
    // Negative offsets are clamped to 0, so -20 scrolls to 0.
    left?.let { horizontalScrollState.scrollTo(it.coerceAtLeast(0)) }
    top?.let { verticalScrollState.scrollTo(it.coerceAtLeast(0)) }
}
