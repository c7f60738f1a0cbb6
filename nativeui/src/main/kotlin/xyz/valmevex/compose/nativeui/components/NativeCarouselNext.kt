/*
 * Wraps the arguments of one next call in a no-argument function object, so a carousel's next
 * action can be stored and invoked later. Plain values such as mergedIndex, displayTotal and
 * currentIndex are fixed when the object is built. The State holders are shared by reference, so
 * their values at call time are what next sees.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State

private class NativeCarouselNext(
    private val loop: Boolean,
    private val mergedIndex: Int,
    private val displayTotal: Int,
    private val canLoop: Boolean,
    private val currentIndex: Int?,
    private val latestIndex: State<Int>,
    private val visualIndexTarget: MutableFloatState,
    private val visualIndexDirection: MutableFloatState,
    private val uncontrolledIndex: MutableIntState,
    private val latestOnUpdate: State<(Int, Int) -> Unit>
) : () -> Unit {
    /**
     * Each invoke calls next again with the same captured indices, and only the shared state
     * holders can differ between calls.
     */
    override fun invoke() {
        next(
            mergedIndex = mergedIndex,
            displayTotal = displayTotal,
            canLoop = canLoop,
            currentIndex = currentIndex,
            latestIndex = latestIndex,
            visualIndexTarget = visualIndexTarget,
            visualIndexDirection = visualIndexDirection,
            uncontrolledIndex = uncontrolledIndex,
            latestOnUpdate = latestOnUpdate
        )
    }
}
