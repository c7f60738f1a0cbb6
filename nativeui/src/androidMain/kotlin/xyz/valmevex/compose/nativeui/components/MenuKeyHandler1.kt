/*
 * Wraps the autocomplete menu's key handling as a (Key) -> Boolean function object. Plain fields
 * such as expanded, displayValue and the lookup maps are fixed when the object is built. The
 * MutableState and MutableLongState fields let handleMenuKey read and write state that outlives
 * this instance. A changed plain value therefore needs a new instance.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key

// Forwards menu key presses to handleMenuKey together with the captured autocomplete state.
internal class MenuKeyHandler1(
    private val expanded: Boolean,
    private val pendingTargets: List<NativeAutoCompletePendingTarget>,
    private val pendingKeyState: MutableState<String>,
    private val pendingTargetPositionsByKey: Map<String, Int>,
    private val pendingScrollSignalState: MutableLongState,
    private val pendingTargetsByKey: Map<String, NativeAutoCompletePendingTarget>,
    private val onSelect: (String) -> Unit,
    private val onValueChange: (String) -> Unit,
    private val displayValue: String,
    private val append: Boolean,
    private val clearAfterSelect: Boolean,
    private val formFieldState: NativeFormFieldState,
    private val blurAfterSelect: Boolean,
    private val inputController: NativeInputController,
    private val canBeActivatedState: MutableState<Boolean>
) : (Key) -> Boolean {

    /**
     * Returns whatever handleMenuKey returns, with every captured field passed in constructor
     * order and the pressed key last, so the order here must track handleMenuKey's parameter list.
     */
    override fun invoke(key: Key): Boolean {
        return handleMenuKey(
            expanded,
            pendingTargets,
            pendingKeyState,
            pendingTargetPositionsByKey,
            pendingScrollSignalState,
            pendingTargetsByKey,
            onSelect,
            onValueChange,
            displayValue,
            append,
            clearAfterSelect,
            formFieldState,
            blurAfterSelect,
            inputController,
            canBeActivatedState,
            key
        )
    }
}
