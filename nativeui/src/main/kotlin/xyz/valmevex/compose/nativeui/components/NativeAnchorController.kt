/*
 * Normalizes an href and forwards it to the registered scrollToAction, and does nothing if
 * normalization yields null or no action is set.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Stable

@Stable
class NativeAnchorController {
    internal var scrollToAction: ((String) -> Unit)? = null

    fun scrollTo(href: String) {
        val normalizedHref = nativeAnchorNormalizeHref(href) ?: return
        scrollToAction?.invoke(normalizedHref)
    }
}
