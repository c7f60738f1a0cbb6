/*
 * Wraps the start of a split-pane drag as a suspend function object that takes a coroutine scope
 * and a pointer offset, and hands its captured values to beginDrag. The focus requester, callback
 * and both state holders are the caller's own objects, so anything beginDrag writes into
 * draggingState or dragPanePxState is seen by their owner.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.Density
import kotlinx.coroutines.CoroutineScope

internal class NativeSplitDragStart(
    private val triggerFocusRequester: FocusRequester,
    private val currentPanePx: Float,
    private val onDragStart: ((NativeSplitValue) -> Unit)?,
    private val usablePx: Float,
    private val mergedKind: NativeSplitValueKind,
    private val density: Density,
    private val draggingState: MutableState<Boolean>,
    private val dragPanePxState: MutableFloatState,
) : suspend (CoroutineScope, Offset) -> Unit {
    override suspend fun invoke(scope: CoroutineScope, offset: Offset) = beginDrag(
        triggerFocusRequester = triggerFocusRequester,
        currentPanePx = currentPanePx,
        onDragStart = onDragStart,
        usablePx = usablePx,
        mergedKind = mergedKind,
        density = density,
        draggingState = draggingState,
        dragPanePxState = dragPanePxState,
    )
}
