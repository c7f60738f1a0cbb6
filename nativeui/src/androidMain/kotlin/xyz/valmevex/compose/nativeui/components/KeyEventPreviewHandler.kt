/*
 * Turns an optional preview key callback into a non-null handler; with no callback, every event
 * returns false and so is left unconsumed.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.input.key.KeyEvent

internal class KeyEventPreviewHandler(
    private val onInputPreviewKeyEvent: ((KeyEvent) -> Boolean)?,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        return onInputPreviewKeyEvent?.invoke(event) ?: false
    }
}
