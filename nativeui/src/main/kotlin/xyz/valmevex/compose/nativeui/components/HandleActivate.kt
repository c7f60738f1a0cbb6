/*
 * Wraps handleActivate as a no-argument callback that fits NativeDynamicTagsTriggerScope.activate,
 * passing the captured flag and state.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState

internal class HandleActivate(
    private val triggerDisabled: Boolean,
    private val showInput: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        handleActivate(triggerDisabled, showInput)
    }
}
