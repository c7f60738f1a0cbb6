/*
 * Adapts an optional preview key handler; when it is null, every event returns false, so no event
 * is consumed.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.input.key.KeyEvent

private class KeyEventPreviewHandler(
    private val onInputPreviewKeyEvent: ((KeyEvent) -> Boolean)?,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean = onInputPreviewKeyEvent?.invoke(event) ?: false
}
