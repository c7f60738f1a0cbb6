/*
 * Forwards focus and blur requests to replaceable targets, which default to no-ops.
 */
package xyz.valmevex.compose.nativeui.components

internal class NativeCheckboxControllerBinding {
    var enabled: Boolean = false
    var focusTarget: () -> Unit = {}
    var blurTarget: () -> Unit = {}

    /**
     * Does nothing while enabled is false, but blur below always runs.
     */
    fun focus() {
        if (enabled) {
            focusTarget()
        }
    }

    fun blur() {
        blurTarget()
    }
}
