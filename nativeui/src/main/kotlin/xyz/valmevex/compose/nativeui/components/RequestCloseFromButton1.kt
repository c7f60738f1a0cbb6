/*
 * A function object that runs onClose, then onRequestClose, but only if onClose returns normally.
 */
package xyz.valmevex.compose.nativeui.components

private class RequestCloseFromButton1(private val onClose: () -> Unit, private val onRequestClose: () -> Unit) : () -> Unit {
    override fun invoke() {
        onClose().let { onRequestClose() }
    }
}
