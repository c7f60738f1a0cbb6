package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Stable

/**
 * 轮播项 Scope
 */
@Stable
public class NativeCarouselItemScope(
    /** 项目索引 */
    public val index: Int,
    /** 是否为上一项 */
    public val isPrev: Boolean,
    /** 是否为下一项 */
    public val isNext: Boolean,
    /** 是否为当前激活项 */
    public val isActive: Boolean
)
