/*
 * Holds replaceable action targets and forwards calls to them. While disabled, focus, open and
 * clear calls are dropped, but blur and close still reach their targets.
 */
package xyz.valmevex.compose.nativeui.components

internal class NativeColorPickerControllerBinding {
    var disabled: Boolean = false
    var focusTarget: () -> Unit = {}
    var blurTarget: () -> Unit = {}
    var openTarget: () -> Unit = {}
    var closeTarget: () -> Unit = {}
    var clearTarget: () -> Unit = {}

    fun focus() {
        if (!disabled) focusTarget()
    }

    fun blur() {
        blurTarget()
    }

    fun open() {
        if (!disabled) openTarget()
    }

    fun close() {
        closeTarget()
    }

    fun clear() {
        if (!disabled) clearTarget()
    }
}
