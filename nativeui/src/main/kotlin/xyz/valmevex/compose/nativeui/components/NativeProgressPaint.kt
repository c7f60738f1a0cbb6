/*
 * Progress paint is either one solid color or a from-to color gradient, each with a private
 * constructor.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.graphics.Color

/**
 * Being sealed, a when over it can cover both cases without else.
 */
internal sealed interface NativeProgressPaint {
    data class Solid private constructor(
        val color: Color,
    ) : NativeProgressPaint

    data class Gradient private constructor(
        val from: Color,
        val to: Color,
    ) : NativeProgressPaint
}
