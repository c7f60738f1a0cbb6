package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.graphics.Color

/**
 * Internal rendering paint for native progress components: either a
 * [Solid] color or a two-stop [Gradient].
 */
internal sealed interface NativeProgressPaint {
    data class Solid(val color: Color) : NativeProgressPaint
    /**
     * Internal counterpart of NativeProgressGradient, with the same from/to stops.
     */
    data class Gradient(
        val from: Color,
        val to: Color,
    ) : NativeProgressPaint
}
