package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Stable

/**
 * Read-only snapshot of a carousel, with actions to navigate it.
 */
@Stable
class NativeCarouselState internal constructor(
    val total: Int,
    val currentIndex: Int,
    val canPrev: Boolean,
    val canNext: Boolean,
    private val toAction: (Int) -> Unit,
    private val prevAction: () -> Unit,
    private val nextAction: () -> Unit
) {
    /**
     * total, currentIndex, canPrev and canNext are vals, so calling these actions never updates
     * this instance.
     */
    fun to(index: Int) = toAction(index)
    fun prev() = prevAction()
    fun next() = nextAction()
}
