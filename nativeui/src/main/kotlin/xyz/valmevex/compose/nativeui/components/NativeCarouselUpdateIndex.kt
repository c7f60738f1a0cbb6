/*
 * Adapts updateIndex to a one-argument function, so a carousel's to(index) action can be held as a
 * value. The sizes, flags and currentIndex are fixed per instance, and only the requested index
 * varies between calls. The State holders are shared by reference, so updateIndex works on their
 * current values.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State

private class NativeCarouselUpdateIndex(
    private val displayTotal: Int,
    private val loop: Boolean,
    private val canLoop: Boolean,
    private val currentIndex: Int?,
    private val latestIndex: State<Int>,
    private val visualIndexTarget: MutableFloatState,
    private val visualIndexDirection: MutableFloatState,
    private val uncontrolledIndex: MutableIntState,
    private val latestOnUpdate: State<(Int, Int) -> Unit>
) : (Int) -> Unit {
    /**
     * No range check happens here: any Int, negative or past displayTotal, reaches updateIndex
     * unchanged.
     */
    override fun invoke(index: Int) {
        // The index passed in becomes target.
        updateIndex(
            displayTotal = displayTotal,
            canLoop = canLoop,
            currentIndex = currentIndex,
            latestIndex = latestIndex,
            visualIndexTarget = visualIndexTarget,
            visualIndexDirection = visualIndexDirection,
            uncontrolledIndex = uncontrolledIndex,
            latestOnUpdate = latestOnUpdate,
            target = index
        )
    }
}
