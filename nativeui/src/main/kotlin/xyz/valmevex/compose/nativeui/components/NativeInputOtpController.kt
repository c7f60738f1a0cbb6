/*
 * Relays focusOnChar indexes to an internally set action; while unset, calls do nothing.
 */
package xyz.valmevex.compose.nativeui.components

class NativeInputOtpController {
    internal var focusOnCharAction: ((Int) -> Unit)? = null

    fun focusOnChar(charIndex: Int) {
        focusOnCharAction?.invoke(charIndex)
    }
}
