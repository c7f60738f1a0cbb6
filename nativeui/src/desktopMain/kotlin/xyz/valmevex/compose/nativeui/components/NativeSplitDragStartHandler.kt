/*
 * Wraps the start of a drag as a suspend function value of scope and pointer offset, the shape a
 * drag detector's start callback takes. Invoking it forwards the captured focus requester, pane
 * size, kind, density and the two mutable states to beginDrag.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.Density
import kotlinx.coroutines.CoroutineScope

internal class NativeSplitDragStartHandler(
    private val triggerFocusRequester: FocusRequester,
    private val currentPanePx: Float,
    private val onDragStart: ((NativeSplitValue) -> Unit)?,
    private val usablePx: Float,
    private val mergedKind: NativeSplitValueKind,
    private val density: Density,
    private val draggingDelegate: MutableState<Boolean>,
    private val dragPanePxDelegate: MutableFloatState,
) : suspend (CoroutineScope, Offset) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope, offset: Offset) {
        // beginDrag receives only constructor values, so the press position and scope passed in
        // here do not reach it.
        beginDrag(
            triggerFocusRequester = triggerFocusRequester,
            currentPanePx = currentPanePx,
            onDragStart = onDragStart,
            usablePx = usablePx,
            mergedKind = mergedKind,
            density = density,
            draggingDelegate = draggingDelegate,
            dragPanePxDelegate = dragPanePxDelegate,
        )
    }
}
