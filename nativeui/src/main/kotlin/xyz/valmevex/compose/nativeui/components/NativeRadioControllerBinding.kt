/*
 * Passes focus to its target only while enabled, but always passes blur; both targets are no-ops
 * until assigned.
 */
package xyz.valmevex.compose.nativeui.components

internal class NativeRadioControllerBinding {
    var enabled: Boolean = false
    var focusTarget: () -> Unit = {}
    var blurTarget: () -> Unit = {}

    fun focus() {
        if (enabled) {
            focusTarget()
        }
    }

    fun blur() = blurTarget()
}
