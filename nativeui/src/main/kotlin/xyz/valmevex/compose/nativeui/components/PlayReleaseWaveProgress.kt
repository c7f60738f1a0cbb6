/*
 * Expands the release wave by animating progress to one over waveDuration milliseconds with
 * NaiveEaseOut.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

internal suspend fun playReleaseWaveProgress(
    waveProgress: Animatable<Float, AnimationVector1D>,
    waveDuration: Int
) {
    // Starts from the current progress, so a half-finished wave only covers the remaining
    // distance.
    waveProgress.animateTo(
        targetValue = 1f,
        animationSpec = tween(
            durationMillis = waveDuration,
            easing = NaiveEaseOut
        )
    )
}
