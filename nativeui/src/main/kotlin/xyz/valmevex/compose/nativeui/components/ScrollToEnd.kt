/*
 * Animates a ScrollState to its maxValue as read at call time.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.ScrollState

internal suspend fun ScrollState.scrollToEnd() {
    animateScrollTo(maxValue)
}
