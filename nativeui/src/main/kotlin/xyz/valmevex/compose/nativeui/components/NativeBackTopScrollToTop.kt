package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.ScrollState

/** Animates [scrollState] to the top with [NativeBackTopScrollSpec]. */
internal suspend fun scrollToTop(scrollState: ScrollState) {
    // Suspends until the scroll animation ends or the calling coroutine is cancelled.
    scrollState.animateScrollTo(0, NativeBackTopScrollSpec)
}
