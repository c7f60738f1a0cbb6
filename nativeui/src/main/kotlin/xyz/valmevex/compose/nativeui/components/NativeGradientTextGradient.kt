package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/**
 * A gradient for text fill.
 *
 * [Linear] covers the two-color case. [Custom] accepts any Compose [Brush].
 */
@Immutable
sealed class NativeGradientTextGradient {

    /**
     * Data class equality compares both colors and the angle; degrees defaults to 0.
     */
    @Immutable
    data class Linear(
        val from: Color,
        val to: Color,
        val degrees: Float = 0f,
    ) : NativeGradientTextGradient()

    /**
     * Equality delegates to the wrapped Brush's own equals.
     */
    @Immutable
    data class Custom(
        val brush: Brush,
    ) : NativeGradientTextGradient()
}
