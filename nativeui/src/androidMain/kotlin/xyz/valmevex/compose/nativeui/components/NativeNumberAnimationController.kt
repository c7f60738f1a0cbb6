package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Stable

/**
 * Contrôleur impératif pour rejouer une animation de nombre.
 *
 * Appelez [play] pour déclencher l'action de lecture liée, si elle existe.
 */
@Stable
class NativeNumberAnimationController {
    /**
     * Stays null until bound; play() then does nothing and returns null.
     */
    internal var playAction: (() -> Unit)? = null

    /** Rejoue l'animation courante ; retourne `null` si aucune action n'est liée. */
    fun play(): Unit? = playAction?.invoke()
}
