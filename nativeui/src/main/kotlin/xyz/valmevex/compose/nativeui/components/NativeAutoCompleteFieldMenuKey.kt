/*
 * Key handler as a (Key) -> Boolean object. Building it captures the current inputs. Each invoke
 * hands those inputs and the pressed key to handleMenuKey and returns that call's Boolean result.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key

/**
 * Plain fields such as expanded, append, displayValue and the pendingTargets reference are fixed
 * when the object is built, so changed values need a new instance. The MutableState and
 * MutableLongState fields are shared holders whose contents stay live.
 */
internal class NativeAutoCompleteFieldMenuKey(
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
     * The key is passed last, after the thirteen captured values in constructor order.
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
