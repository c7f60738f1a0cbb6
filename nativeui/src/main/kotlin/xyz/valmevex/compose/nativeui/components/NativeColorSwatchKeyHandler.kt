/*
 * Builds a key-event callback for a single color swatch that acts only on Enter's key-down, so the
 * matching key-up never selects it a second time.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/** Selects the swatch when Enter is pressed on it. */
@Suppress("FunctionName")
internal fun NativeColorSwatchKeyHandler(
    onSelect: (String) -> Unit,
    swatch: String,
): (KeyEvent) -> Boolean {
    return { event ->
        if (event.type == KeyEventType.KeyDown && event.key == Key.Enter) {
            onSelect(swatch)
            true
        } else {
            // Other keys and event types return false, leaving them unconsumed.
            false
        }
    }
}
