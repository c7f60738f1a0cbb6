package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState

/** Expands the option's child menu, or collapses it if it is the expanded one. */
private class NativeDropdownPopupMenuChildToggle(
    private val option: NativeDropdownOption,
    private val expandedChildKey: MutableState<Any?>
) : Function1<Boolean, Unit> {
    override fun invoke(next: Boolean) {
        `NativeDropdownPopupMenu_Epmcelc$lambda$9`(
            expandedChildKey,
            if (next) {
                option.key
            } else {
                // On false, the key is cleared only if this option's child is the expanded one, so
                // one row cannot close a sibling's menu.
                if (`NativeDropdownPopupMenu_Epmcelc$lambda$8`(expandedChildKey) == option.key) null
                else `NativeDropdownPopupMenu_Epmcelc$lambda$8`(expandedChildKey)
            }
        )
    }
}
