/*
 * Handles a press gesture on a button. When the button is enabled and not loading, it emits a
 * PressInteraction.Press at the touch offset to the interaction source. It then runs
 * runPressRepeat with that press, the click callback, the repeat settings and the wave animation
 * state. All of this runs inside a coroutineScope block, so invoke suspends until the block
 * finishes.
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

internal class NativeButtonPressHandler(
    private val enabledNow: Boolean,
    private val loading: Boolean,
    private val interactionSource: MutableInteractionSource,
    private val onClick: () -> Unit,
    private val pressRepeat: NativeButtonPressRepeat,
    private val supportsWave: Boolean,
    private val previewState: NativeButtonPreviewState,
    private val scope: CoroutineScope,
    private val waveProgress: Animatable<Float, AnimationVector1D>,
    private val waveAlpha: Animatable<Float, AnimationVector1D>,
    private val waveStartAlpha: Float,
    private val waveDuration: Int,
) {
    suspend operator fun invoke(gestureScope: PressGestureScope, offset: Offset) {
        // A disabled or loading button emits no Press, so the interaction source never sees this
        // gesture.
        if (!enabledNow || loading) return
        val press = PressInteraction.Press(offset)
        interactionSource.emit(press)
        // coroutineScope waits for every child coroutine started inside it before invoke returns.
        coroutineScope {
            runPressRepeat(
                gestureScope = gestureScope,
                interactionSource = interactionSource,
                press = press,
                onClick = onClick,
                pressRepeat = pressRepeat,
                enabledNow = enabledNow,
                loading = loading,
                supportsWave = supportsWave,
                previewState = previewState,
                scope = this@NativeButtonPressHandler.scope,
                waveProgress = waveProgress,
                waveAlpha = waveAlpha,
                waveStartAlpha = waveStartAlpha,
                waveDuration = waveDuration,
            )
        }
    }
}
