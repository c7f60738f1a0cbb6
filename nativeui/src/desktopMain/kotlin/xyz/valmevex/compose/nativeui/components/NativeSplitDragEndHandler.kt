/*
 * Packages the end of a drag as a suspend function value taking a coroutine scope and a fling
 * velocity, so it can be handed to a drag gesture detector. All values captured at construction
 * are forwarded unchanged to finishDrag, so the pane size, limits, snap settings and state holders
 * are those from when the handler was built, not from when the drag ends.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Density
import kotlinx.coroutines.CoroutineScope

internal class NativeSplitDragEndHandler(
    private val currentPanePx: Float,
    private val minPx: Float,
    private val maxPx: Float,
    private val usablePx: Float,
    private val mergedKind: NativeSplitValueKind,
    private val density: Density,
    private val onDragEnd: ((NativeSplitValue) -> Unit)?,
    private val draggingDelegate: MutableState<Boolean>,
    private val dragOverridePxDelegate: MutableState<Float?>,
    private val snapPoints: List<NativeSplitValue>,
    private val snapThresholdPx: Float,
    private val onUpdateSize: ((NativeSplitValue) -> Unit)?,
    private val uncontrolledSizeDelegate: MutableState<NativeSplitValue>,
) : suspend (CoroutineScope, Float) -> Unit {
    /**
     * Fields are fixed at construction, so a new instance is needed whenever currentPanePx or the
     * limits change; otherwise finishDrag receives the old values.
     */
    override suspend operator fun invoke(scope: CoroutineScope, velocity: Float) {
        finishDrag(
            currentPanePx = currentPanePx,
            minPx = minPx,
            maxPx = maxPx,
            usablePx = usablePx,
            mergedKind = mergedKind,
            density = density,
            onDragEnd = onDragEnd,
            draggingDelegate = draggingDelegate,
            dragOverridePxDelegate = dragOverridePxDelegate,
            snapPoints = snapPoints,
            snapThresholdPx = snapThresholdPx,
            onUpdateSize = onUpdateSize,
            uncontrolledSizeDelegate = uncontrolledSizeDelegate,
        )
    }
}
