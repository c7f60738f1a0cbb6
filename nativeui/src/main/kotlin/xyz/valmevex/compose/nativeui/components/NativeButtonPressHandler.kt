/*
 * Runs the pointer press of a button inside a press gesture. It emits Press to the interaction
 * source, then Release or Cancel, and calls onClick on a normal release. With pressRepeat set, a
 * press held past its threshold calls onRepeat once per interval, and the release then skips the
 * click. After a click it calls playReleaseWave with the shared wave animatables. A disabled or
 * loading button emits nothing.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.ui.geometry.Offset
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class NativeButtonPressHandler(
    private val enabledNow: Boolean,
    private val loading: Boolean,
    private val interactionSource: MutableInteractionSource,
    private val onClick: () -> Unit,
    private val pressRepeat: NativeButtonPressRepeat?,
    private val supportsWave: Boolean,
    private val previewState: NativeButtonPreviewState?,
    private val scope: CoroutineScope,
    private val waveProgress: Animatable<Float, AnimationVector1D>,
    private val waveAlpha: Animatable<Float, AnimationVector1D>,
    private val waveStartAlpha: Float,
    private val waveDuration: Int,
) {

    /**
     * As an extension on PressGestureScope, this must run inside a press-gesture detector, which
     * supplies tryAwaitRelease.
     */
    suspend fun PressGestureScope.onPress(offset: Offset) {
        if (!enabledNow || loading) return
        val press = PressInteraction.Press(offset)
        interactionSource.emit(press)
        // coroutineScope ties the repeat job to this press. Cancelling onPress also stops the
        // repeats.
        coroutineScope {
            // Held past the threshold, the press repeats instead of clicking on release.
            var repeated = false
            val repeatJob = pressRepeat?.let { pressRepeat -> launch {
                // For example, with a threshold of 500 and an interval of 100, onRepeat first runs
                // at 600 ms, then at 700 ms, 800 ms and so on until release.
                delay(pressRepeat.thresholdMillis)
                while (true) {
                    delay(pressRepeat.intervalMillis)
                    // The flag is set before the first onRepeat call, so a release after even one
                    // repeat skips the click.
                    repeated = true
                    pressRepeat.onRepeat()
                }
            } }
            // The result is false when the gesture is cancelled instead of released.
            val released = tryAwaitRelease()
            // The job is cancelled before any interaction is emitted, so no repeat can fire after
            // the finger lifts.
            repeatJob?.cancel()
            if (!released) {
                // Cancel takes the same Press object, so observers can pair it with the emitted
                // press.
                interactionSource.emit(PressInteraction.Cancel(press))
                return@coroutineScope
            }
            interactionSource.emit(PressInteraction.Release(press))
            if (!repeated) {
                onClick()
                playReleaseWave(
                    enabledNow = enabledNow,
                    loading = loading,
                    supportsWave = supportsWave,
                    previewState = previewState,
                    scope = scope,
                    waveProgress = waveProgress,
                    waveAlpha = waveAlpha,
                    waveStartAlpha = waveStartAlpha,
                    waveDuration = waveDuration,
                )
            }
        }
    }
}
