/*
 * Carries the same fields as MenuKeyHandler1 and forwards to handleMenuKey the same way. Booleans,
 * strings and maps are frozen at construction. The state holders give handleMenuKey live, shared
 * values for the pending key, scroll signal and activation flag. Building a fresh handler is the
 * only way to pass updated plain values.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key

// Forwards menu key presses to handleMenuKey together with the captured autocomplete state.
internal class MenuKeyHandler2(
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
     * The pressed key goes last after all fifteen captured values; handleMenuKey's result is
     * returned unchanged.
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
