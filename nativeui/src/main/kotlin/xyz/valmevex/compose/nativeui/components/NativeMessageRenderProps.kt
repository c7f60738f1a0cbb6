/*
 * Holds plain resolved values for drawing one message. Here closable is non-null and onClose is
 * always callable, unlike the handle's nullable fields.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable

@Stable
class NativeMessageRenderProps internal constructor(
    val content: String,
    val type: NativeMessageType,
    val closable: Boolean,
    val showIcon: Boolean,
    val icon: (@Composable () -> Unit)?,
    val onClose: () -> Unit,
)
