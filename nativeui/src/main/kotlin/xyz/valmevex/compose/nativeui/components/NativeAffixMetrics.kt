/*
 * Groups one element's natural top, window left and size with its viewport's top and height.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Stable

/**
 * Marked stable so Compose can skip recomposing when equal metrics are passed again.
 */
@Stable
internal data class NativeAffixMetrics(
    val naturalTop: Float,
    val windowLeft: Float,
    val width: Float,
    val height: Float,
    val viewportTop: Float,
    val viewportHeight: Float,
)
