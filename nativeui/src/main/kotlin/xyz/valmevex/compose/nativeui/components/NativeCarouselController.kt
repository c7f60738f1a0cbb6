/*
 * Forwards to/prev/next calls and currentIndex reads to internal lambdas; until these are
 * assigned, each call does nothing and currentIndex reports 0.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Stable

/**
 * NativeCarousel ref
 *
 * 调用 to/prev/next 控制.
 */
@Stable
public class NativeCarouselController {

    /**
     * Invoked on every read, so currentIndex is never cached here.
     */
    internal var currentIndexProvider: (() -> Int)? = null
    internal var toAction: ((Int) -> Unit)? = null
    internal var prevAction: (() -> Unit)? = null
    internal var nextAction: (() -> Unit)? = null

    /** 当前索引 */
    public val currentIndex: Int get() = currentIndexProvider?.invoke() ?: 0

    /** 滚动到指定索引 */
    public fun to(index: Int) {
        toAction?.invoke(index)
    }

    /** 上一张 */
    public fun prev() {
        prevAction?.invoke()
    }

    /** 下一张 */
    public fun next() {
        nextAction?.invoke()
    }
}
