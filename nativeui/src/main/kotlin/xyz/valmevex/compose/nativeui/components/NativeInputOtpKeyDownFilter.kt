/*
 * Wraps a key handler so it sees only key-down events, passing just the key.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/**
 * 只转发 KeyDown 事件。
 */
private class NativeInputOtpKeyDownFilter(
    private val onKeyDown: (Key) -> Boolean,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Key-up and other types return false without calling the handler, leaving them
        // unconsumed.
        return event.type == KeyEventType.KeyDown && onKeyDown(event.key)
    }
}
