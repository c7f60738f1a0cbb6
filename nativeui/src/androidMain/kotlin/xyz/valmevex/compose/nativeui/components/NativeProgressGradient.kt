package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/**
 * A simple two-stop gradient used by the progress API.
 */
@Immutable
public data class NativeProgressGradient(
    val from: Color,
    val to: Color,
)
