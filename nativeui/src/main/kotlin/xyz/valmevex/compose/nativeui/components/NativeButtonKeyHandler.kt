/*
 * Handles keyboard activation of a button as a key-event callback that returns true when it
 * consumes the event. Enter, numpad Enter and Space mark the button pressed on key down and click
 * it on key up. The shared keyPressedState links the two events, so a key up fires onClick only
 * after a matching key down. After a click it calls playReleaseWave with the wave animation state.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import kotlinx.coroutines.CoroutineScope

internal class NativeButtonKeyHandler(
    private val keyboard: Boolean,
    private val focusable: Boolean,
    private val enabledNow: Boolean,
    private val loading: Boolean,
    private val onClick: () -> Unit,
    private val keyPressedState: MutableState<Boolean>,
    private val supportsWave: Boolean,
    private val previewState: NativeButtonPreviewState?,
    private val scope: CoroutineScope,
    private val waveProgress: Animatable<Float, AnimationVector1D>,
    private val waveAlpha: Animatable<Float, AnimationVector1D>,
    private val waveStartAlpha: Float,
    private val waveDuration: Int,
) : (KeyEvent) -> Boolean {

    override fun invoke(event: KeyEvent): Boolean {
        // Returning false leaves the event unconsumed, so other handlers still receive it while
        // the button is disabled, loading, unfocusable or has keyboard handling off.
        if (!keyboard || !focusable || !enabledNow || loading) {
            return false
        }
        val isActivationKey = event.key == Key.Enter ||
            event.key == Key.NumPadEnter ||
            event.key == Key.Spacebar

        return when {
            !isActivationKey -> false
            event.type == KeyEventType.KeyDown -> {
                // A held key can send repeated KeyDown events, which only set the flag again, so
                // one release still gives one click.
                keyPressedState.value = true
                true
            }

            event.type == KeyEventType.KeyUp -> {
                // Only click if the key went down while this button had focus.
                val shouldClick = keyPressedState.value
                // The flag is cleared before onClick runs, so a second KeyUp with no new KeyDown
                // does not click again.
                keyPressedState.value = false
                if (shouldClick) {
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
                // The KeyUp is consumed even when no click fires, because it is still an
                // activation key.
                true
            }

            else -> false
        }
    }
}
