package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/**
 * ### ZH
 * Drawer 的 Esc 键处理器。
 * - 输入：closeOnEsc 和 requestEsc 回调。
 * - 输出：当 Esc 被消费时返回 true。
 *
 * ### EN
 * Esc-key handler for drawers.
 * - Inputs: closeOnEsc and the requestEsc callback.
 * - Output: returns true when Esc is consumed.
 */
internal class NativeDrawerEscapeKeyHandler(
    private val closeOnEsc: Boolean,
    private val requestEsc: () -> Unit,
) : (KeyEvent) -> Boolean {
    /**
     * Only KeyDown is consumed. KeyUp, and Escape while closeOnEsc is false, return false so the
     * event keeps propagating.
     */
    override fun invoke(event: KeyEvent): Boolean =
        if (closeOnEsc && event.type == KeyEventType.KeyDown && event.key == Key.Escape) {
            requestEsc()
            true
        } else {
            false
        }
}
