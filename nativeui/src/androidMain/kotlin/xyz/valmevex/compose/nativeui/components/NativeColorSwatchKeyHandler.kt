/*
 * Key handler for a single color swatch that can be passed directly as a key-event lambda, because
 * the class implements the function type.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

// Selects the swatch when Enter is pressed; reports whether the event was consumed.
internal class NativeColorSwatchKeyHandler(
    private val onSelect: (String) -> Unit,
    private val swatch: String,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Checking for KeyDown keeps the key-up of the same Enter press from selecting the swatch
        // a second time.
        if (event.type == KeyEventType.KeyDown && event.key == Key.Enter) {
            onSelect(swatch)
            return true
        }
        return false
    }
}
