/*
 * Wraps the alternate autocomplete field's menu key handling as a (Key) -> Boolean function: it
 * captures everything handleMenuKey needs and forwards each key press to it. The MutableState and
 * MutableLongState holders carry the pending key, scroll signal and activation flag between
 * presses, so handleMenuKey can read and update them.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key

/**
 * Values other than pendingKey, pendingScrollSignal and canBeActivated are fixed at construction,
 * so an instance must be rebuilt when expanded, pendingTargets or displayValue change.
 */
internal class NativeAutoCompleteAltMenuKey(
    private val expanded: Boolean,
    private val pendingTargets: List<NativeAutoCompletePendingTarget>,
    private val pendingKey: MutableState<String?>,
    private val pendingScrollSignal: MutableLongState,
    private val onSelect: ((String) -> Unit)?,
    private val clearAfterSelect: Boolean,
    private val onValueChange: (String) -> Unit,
    private val append: Boolean,
    private val displayValue: String,
    private val formFieldState: NativeFormFieldState,
    private val blurAfterSelect: Boolean,
    private val inputController: NativeInputController,
    private val canBeActivated: MutableState<Boolean>
) : (Key) -> Boolean {
    /**
     * Arguments follow the same order as the main field's menu key handler, with the pressed key
     * last, and handleMenuKey's Boolean is returned unchanged.
     */
    override fun invoke(key: Key): Boolean = handleMenuKey(
        expanded,
        pendingTargets,
        pendingKey,
        pendingScrollSignal,
        onSelect,
        clearAfterSelect,
        onValueChange,
        append,
        displayValue,
        formFieldState,
        blurAfterSelect,
        inputController,
        canBeActivated,
        key
    )
}
