package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Stable

/** Controller that triggers playback of a number animation. */
@Stable
class NativeNumberAnimationController {
    /**
     * Until something assigns onPlay, play() does nothing.
     */
    internal var onPlay: (() -> Unit)? = null

    fun play() {
        onPlay?.invoke()
    }
}
