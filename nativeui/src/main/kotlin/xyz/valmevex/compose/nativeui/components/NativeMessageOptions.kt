package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

/**
 * 单条消息配置。
 */
data class NativeMessageOptions(
    val type: NativeMessageType? = null,
    val title: String? = null,
    val closable: Boolean? = null,
    val durationMillis: Long? = null,
    val showIcon: Boolean = true,
    /** 鼠标悬停时不自动关闭。 */
    val keepAliveOnHover: Boolean? = null,
    /** 自定义时间文本，例如 17:17、昨天 17:17。 */
    val timestampText: String? = null,
    /** 是否使用多行排版。 */
    val multiline: Boolean = false,
    /** 多行模式下的最大可见行数。 */
    val maxLines: Int = 2,
    val placement: NativeMessagePlacement? = null,
    val icon: (@Composable () -> Unit)? = null,
    val spinProps: NativeMessageSpinProps? = null,
    val renderContent: (@Composable ColumnScope.() -> Unit)? = null,
    val renderMessage: (@Composable (NativeMessageRenderProps) -> Unit)? = null,
    val onClose: (() -> Unit)? = null,
    val onLeave: (() -> Unit)? = null,
    val onAfterLeave: (() -> Unit)? = null,
)
