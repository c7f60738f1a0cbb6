/*
 * Exposes fixed focus, blur, open and close entry points that forward to replaceable callback
 * targets, with a disabled flag gating some of them.
 */
package xyz.valmevex.compose.nativeui.components

public class NativeTimePickerControllerBinding {
    public var disabled: Boolean = false
    public var focusTarget: () -> Unit = {}
    public var blurTarget: () -> Unit = {}
    public var openTarget: () -> Unit = {}
    public var closeTarget: () -> Unit = {}

    /**
     * disabled only gates focus and open; blur and close call their targets whatever the flag.
     */
    public fun focus() {
        if (!disabled) focusTarget()
    }

    public fun blur() {
        blurTarget()
    }

    public fun open() {
        if (!disabled) openTarget()
    }

    public fun close() {
        closeTarget()
    }
}
