package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.unit.Dp

/**
 * NativeForm 标签列宽策略。
 *
 * Auto: 自动计算宽度。
 * Fixed: 使用固定宽度。
 */
sealed interface NativeFormLabelWidth {
    data object Auto : NativeFormLabelWidth
    /**
     * Width is used as given; nothing here clamps negative values.
     */
    data class Fixed(val width: Dp) : NativeFormLabelWidth
}
