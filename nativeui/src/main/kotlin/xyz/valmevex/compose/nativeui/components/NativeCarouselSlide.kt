package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable

/**
 * Data for one carousel slide.
 *
 * @param key identity of this slide.
 * @param widthFraction optional width fraction of the slide.
 * @param heightFraction optional height fraction of the slide.
 * @param content the slide content. Receives a [BoxScope] and [NativeCarouselItemScope].
 */
data class NativeCarouselSlide(
    val key: Any,
    val widthFraction: Float? = null,
    val heightFraction: Float? = null,
    val content: @Composable BoxScope.(NativeCarouselItemScope) -> Unit
)
