package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/**
 * Split 组件设计令牌。
 */
@Immutable
data class NativeSplitTokens(
    /** resize 触发区域颜色。 */
    val resizeTriggerColor: Color,
    /** resize 触发区域 hover 颜色。 */
    val resizeTriggerColorHover: Color,
)
