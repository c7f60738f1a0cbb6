/*
 * When the Compose effect is disposed, passes the registered item to the form context's
 * unregisterItem callback, skipping the call if either is null.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.DisposableEffectResult

private class NativeFormItemUnregisterDisposable(
    private val formContext: NativeFormContext?,
    private val registeredItem: NativeRegisteredFormItem,
) : DisposableEffectResult {
    override fun dispose() {
        formContext?.unregisterItem?.invoke(registeredItem)
    }
}
