/*
 * Acts as a key-event callback that turns Enter, numpad Enter or Space into a button click. A key
 * down only sets the shared pressed flag. The matching key up clears that flag and, if it was set,
 * calls onClick, passes the wave animation state to playReleaseWave, and then calls the optional
 * activation callback. Events are ignored when keyboard handling or focus is off, when the button
 * is disabled, or while it is loading.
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
    private val clickTriggerActivation: (() -> Unit)?,
    private val keyPressedDelegate: MutableState<Boolean>,
    private val supportsWave: Boolean,
    private val previewState: NativeButtonPreviewState,
    private val scope: CoroutineScope,
    private val waveProgress: Animatable<Float, AnimationVector1D>,
    private val waveAlpha: Animatable<Float, AnimationVector1D>,
    private val waveStartAlpha: Float,
    private val waveDuration: Int,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Returning false leaves the event unconsumed so other handlers can act on it.
        if (!keyboard || !focusable || !enabledNow || loading) return false
        val isActivation = event.key == Key.Enter ||
            event.key == Key.NumPadEnter ||
            event.key == Key.Spacebar
        if (!isActivation) return false
        // Only key down and key up are handled. Any other event type for an activation key returns
        // false.
        return when (event.type) {
            KeyEventType.KeyDown -> {
                keyPressedDelegate.value = true
                true
            }
            KeyEventType.KeyUp -> {
                // Only a key that went down on this button triggers a click on release.
                val shouldClick = keyPressedDelegate.value
                // Cleared before onClick, so a second key up with no new key down finds false and
                // does not click again.
                keyPressedDelegate.value = false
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
                    clickTriggerActivation?.invoke()
                }
                // A key up on an activation key is consumed even when no click fires.
                true
            }
            else -> false
        }
    }
}
