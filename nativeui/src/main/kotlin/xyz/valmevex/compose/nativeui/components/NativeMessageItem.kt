/*
 * Describes one message: its text, optional title and timestamp, type and display options. It also
 * holds optional composable slots for the icon, the body content or the whole message, and
 * callbacks for the close and leave events.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

/**
 * content is the only required argument; id defaults to 0L, while closable, durationMillis,
 * keepAliveOnHover and placement default to null.
 */
data class NativeMessageItem(
    val id: Long = 0L,
    val content: String,
    val title: String? = null,
    val type: NativeMessageType = NativeMessageType.Default,
    val closable: Boolean? = null,
    val durationMillis: Long? = null,
    val showIcon: Boolean = true,
    val keepAliveOnHover: Boolean? = null,
    val timestampText: String? = null,
    val multiline: Boolean = false,
    val maxLines: Int = 2,
    val placement: NativeMessagePlacement? = null,
    val icon: (@Composable () -> Unit)? = null,
    val spinProps: NativeMessageSpinProps? = null,
    val renderContent: (@Composable ColumnScope.() -> Unit)? = null,
    val renderMessage: (@Composable (NativeMessageRenderProps) -> Unit)? = null,
    val onClose: (() -> Unit)? = null,
    val onLeave: (() -> Unit)? = null,
    val onAfterLeave: (() -> Unit)? = null
)
