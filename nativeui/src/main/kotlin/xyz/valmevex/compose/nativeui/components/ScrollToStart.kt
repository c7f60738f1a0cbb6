/*
 * Animates a ScrollState back to offset 0.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.ScrollState

internal suspend fun ScrollState.scrollToStart() {
    animateScrollTo(0)
}
