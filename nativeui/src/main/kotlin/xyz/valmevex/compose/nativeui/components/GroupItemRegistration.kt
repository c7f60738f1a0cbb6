package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.DisposableEffectResult

/** Disposable effect result that unregisters a group item when it leaves composition. */
internal class GroupItemRegistration(
    private val groupContext: NativeInputGroupContext?,
    private val groupItemKey: Any?,
) : DisposableEffectResult {
    /**
     * With a null group context disposal does nothing; the key itself may be null.
     */
    override fun dispose() {
        groupItemKey?.let { groupContext?.unregister(it) }
    }
}
