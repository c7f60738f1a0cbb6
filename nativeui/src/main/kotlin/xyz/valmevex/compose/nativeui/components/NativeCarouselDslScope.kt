/*
 * Collects carousel slides in call order, each item call appending one NativeCarouselSlide to an
 * internal list.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable

/**
 * NativeCarousel content DSL
 */
public class NativeCarouselDslScope {
    internal val items = mutableListOf<NativeCarouselSlide>()

    /**
     * 定义轮播条目
     *
     * @param key 唯一标识
     * @param widthFraction 自身宽度覆盖
     * @param heightFraction 自身高度覆盖
     */
    public fun item(
        key: Any = items.size,
        widthFraction: Float? = null,
        heightFraction: Float? = null,
        content: @Composable BoxScope.(NativeCarouselItemScope) -> Unit,
    ) {
        // The default key is the list size before this add, so three unkeyed items get keys 0, 1,
        // 2.
        items.add(
            NativeCarouselSlide(key, widthFraction, heightFraction, content)
        )
    }
}
