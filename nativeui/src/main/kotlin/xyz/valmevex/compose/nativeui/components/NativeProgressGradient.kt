/*
 * Holds a from and to color pair; only code inside the class can call its constructor.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

@Immutable
data class NativeProgressGradient private constructor(
    val from: Color,
    val to: Color,
)
