/*
 * Holds one frame of overlay motion: progress, alpha and scale.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Immutable

@Immutable
data class NativeOverlayScaleMotion(
    val progress: Float,
    val alpha: Float,
    val scale: Float,
)
