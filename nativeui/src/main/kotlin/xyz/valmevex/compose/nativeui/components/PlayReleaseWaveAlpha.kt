/*
 * Fades the release wave out by animating alpha to zero over waveDuration milliseconds with
 * NaiveEaseOut.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

internal suspend fun playReleaseWaveAlpha(
    waveAlpha: Animatable<Float, AnimationVector1D>,
    waveDuration: Int
) {
    // Starts from the current alpha and suspends until the fade ends or is cancelled.
    waveAlpha.animateTo(
        targetValue = 0f,
        animationSpec = tween(
            durationMillis = waveDuration,
            easing = NaiveEaseOut
        )
    )
}
