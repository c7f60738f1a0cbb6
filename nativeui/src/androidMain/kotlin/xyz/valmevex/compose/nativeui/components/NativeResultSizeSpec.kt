package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Immutable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

/**
 * 结果组件的标题字号、正文字号与图标尺寸。
 */
@Immutable
internal data class NativeResultSizeSpec(
    val titleFontSize: TextUnit,
    val fontSize: TextUnit,
    val iconSize: Dp,
)
