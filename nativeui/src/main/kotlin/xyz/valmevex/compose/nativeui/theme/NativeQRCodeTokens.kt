package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.unit.Dp

/**
 * NativeQRCode 组件的 Design Token 定义
 */
@Immutable
data class NativeQRCodeTokens(
    /** 外层容器圆角 */
    val borderRadius: Dp,
)
