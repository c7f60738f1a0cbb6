/*
 * Key-event handler that passes only key-down events to onKeyDown and returns its result as the
 * handled flag.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.key.key

private class KeyDownFilter(
  private val onKeyDown: (Key) -> Boolean,
) : (KeyEvent) -> Boolean {
  override fun invoke(event: KeyEvent): Boolean {
    // Key-up and other event types short-circuit to false without calling onKeyDown.
    return event.type == KeyEventType.KeyDown &&
      onKeyDown(event.key)
  }
}
