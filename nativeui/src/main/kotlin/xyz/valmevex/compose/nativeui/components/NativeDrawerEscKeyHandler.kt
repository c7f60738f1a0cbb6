/*
 * Turns a key event into a drawer close request: when closeOnEsc is set, an Escape key-down calls
 * requestEsc and returns true to mark the event handled.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class NativeDrawerEscKeyHandler(
    private val closeOnEsc: Boolean,
    private val requestEsc: () -> Unit
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Only KeyDown counts, so a single press fires requestEsc once and not again on key-up.
        val shouldHandle = closeOnEsc &&
            event.type == KeyEventType.KeyDown &&
            event.key == Key.Escape
        if (shouldHandle) {
            requestEsc()
            return true
        }
        return false
    }
}
