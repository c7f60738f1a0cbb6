/*
 * Serial counter: begin issues a token, and any later begin or invalidate makes older tokens fail
 * isCurrent.
 */
package xyz.valmevex.compose.nativeui.components

internal class NativeFormValidationCommitGate {
    private var serial = 0L

    fun begin(): Long {
        serial += 1L
        return serial
    }

    fun isCurrent(candidate: Long): Boolean {
        return candidate == serial
    }

    fun invalidate() {
        serial += 1L
    }
}
