/*
 * Connects button press gestures to NativeButtonPressHandler. Each time the pointer input block
 * runs, it builds one press handler from a fixed snapshot of button state and wave animation
 * handles. It then sends every press from detectTapGestures to that handler. All fields are vals,
 * so changes to enabled, loading or callbacks reach the gesture code only through a new instance
 * of this class.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope

/**
 * waveStartAlpha and waveDuration pass through unchanged to the press handler.
 */
internal class NativeButtonTapHandler(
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
    private val waveDuration: Int
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // Only onPress is given, so click, repeat and wave handling all go to
        // NativeButtonPressHandler; this suspends until the pointer scope is cancelled.
        val pressHandler = NativeButtonPressHandler(
                enabledNow = enabledNow,
                loading = loading,
                interactionSource = interactionSource,
                onClick = onClick,
                pressRepeat = pressRepeat,
                supportsWave = supportsWave,
                previewState = previewState,
                scope = scope,
                waveProgress = waveProgress,
                waveAlpha = waveAlpha,
                waveStartAlpha = waveStartAlpha,
                waveDuration = waveDuration
            )
        // The handler is created once per invocation, so it is shared by every press until the
        // pointer block restarts.
        detectTapGestures(onPress = { offset -> with(pressHandler) { onPress(offset) } })
    }
}
