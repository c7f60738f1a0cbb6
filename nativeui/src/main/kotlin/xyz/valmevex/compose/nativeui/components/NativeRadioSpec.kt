package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.unit.Dp

/**
 * 单选单元尺寸。
 *
 * @property dotSize 外圈尺寸。
 * @property innerDotSize 内点尺寸。
 * @property textSizeSp 文本尺寸。
 * @property buttonHeight 单元最小高。
 * @property buttonHorizontalPadding 单元水平内边距。
 * @property buttonRadius 单元圆角。
 * @constructor 创建单选单元尺寸。
 */
internal data class NativeRadioSpec(val dotSize: Dp, val innerDotSize: Dp, val textSizeSp: Int, val buttonHeight: Dp, val buttonHorizontalPadding: Dp, val buttonRadius: Dp)
