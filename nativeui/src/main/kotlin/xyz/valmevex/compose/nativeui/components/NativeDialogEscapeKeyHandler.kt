package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/**
 * ### ZH
 * Dialog 的 Esc 键处理器。
 * - 输入：closeOnEsc 和 onEsc 回调。
 * - 输出：当 Esc 被消费时返回 true。
 *
 * ### EN
 * Esc-key handler for dialogs.
 * - Inputs: closeOnEsc and the onEsc callback.
 * - Output: returns true when Esc is consumed.
 */
internal class NativeDialogEscapeKeyHandler(
    private val closeOnEsc: Boolean,
    private val onEsc: () -> Unit,
) : (KeyEvent) -> Boolean {
    /**
     * Only KeyDown is consumed. KeyUp, and Escape while closeOnEsc is false, return false so the
     * event keeps propagating.
     */
    override fun invoke(event: KeyEvent): Boolean =
        if (closeOnEsc && event.type == KeyEventType.KeyDown && event.key == Key.Escape) {
            onEsc()
            true
        } else {
            false
        }
}
