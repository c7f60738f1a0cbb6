package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.lazy.LazyListState

/** Lazy-list equivalent of [scrollToTop]: animates to the first item. */
internal suspend fun scrollListToTop(lazyListState: LazyListState) {
    // Index 0 at offset 0 aligns the first item's top with the viewport start.
    lazyListState.animateScrollToItem(0, 0)
}
