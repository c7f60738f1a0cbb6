/*
 * Performs the same forwarding as HandleActivate, calling handleActivate with the captured
 * triggerDisabled and showInput.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState

internal class HandleActivateCopy(
    private val triggerDisabled: Boolean,
    private val showInput: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        handleActivate(triggerDisabled, showInput)
    }
}
