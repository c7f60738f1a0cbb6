package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/** Tag 按类型的颜色槽位 */
@Immutable
data class NativeTagTypeTokens(
    val color: Color,
    val colorBordered: Color,
    val border: Color,
    val text: Color,
    val closeIcon: Color,
    val closeIconHover: Color,
    val closeIconPressed: Color,
    val closeColorHover: Color,
    val closeColorPressed: Color,
)
