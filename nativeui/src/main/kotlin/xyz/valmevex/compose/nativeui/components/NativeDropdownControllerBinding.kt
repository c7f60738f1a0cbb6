/*
 * Sends open, close and toggle requests to setShowTarget; disabled blocks open and toggle but not
 * close, and toggle reads shown to choose the next state.
 */
package xyz.valmevex.compose.nativeui.components

class NativeDropdownControllerBinding {
    var disabled = false
    var shown = false
    var setShowTarget: (Boolean) -> Unit = {}

    fun open() {
        if (!disabled) {
            setShowTarget(true)
        }
    }

    fun close() {
        setShowTarget(false)
    }

    fun toggle() {
        if (!disabled) {
            setShowTarget(!shown)
        }
    }
}
