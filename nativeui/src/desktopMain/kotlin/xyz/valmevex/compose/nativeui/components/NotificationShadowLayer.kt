package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.unit.Dp

/**
 * 一个被绘制在通知 Surface 之外周边的阴影层。
 *
 * @property expand 该层向外扩展的量 (dp)。
 * @property offsetY 该层整体向下平移的量 (dp)。
 * @property alpha 该层的不透明度。
 */
internal data class NotificationShadowLayer(
    val expand: Dp,
    val offsetY: Dp,
    val alpha: Float,
)
