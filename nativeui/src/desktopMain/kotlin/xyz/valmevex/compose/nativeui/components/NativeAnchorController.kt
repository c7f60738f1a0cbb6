/*
 * Passes scroll requests on to whatever callback is bound, normalizing the href first. While no
 * callback is bound, requests are dropped without effect.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Stable

@Stable
class NativeAnchorController {
    internal var scrollToAction: ((String) -> Unit)? = null

    /**
     * 滚动到指定锚点。
     */
    fun scrollTo(href: String) {
        scrollToAction?.invoke(nativeAnchorNormalizeHref(href))
    }
}
