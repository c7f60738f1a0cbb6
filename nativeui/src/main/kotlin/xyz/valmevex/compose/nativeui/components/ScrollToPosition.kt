/*
 * Scrolls to y. It animates when smooth is true and jumps at once otherwise.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.ScrollState

internal suspend fun ScrollState.scrollToPosition(y: Int, smooth: Boolean) {
    if (smooth) {
        animateScrollTo(y)
    } else {
        scrollTo(y)
    }
}
