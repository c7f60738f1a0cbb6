/*
 * Wraps the end of a split-pane drag as a suspend function object that takes a coroutine scope and
 * a velocity, and forwards its captured values to finishDrag. The floats, kind and snap list are
 * fixed when the object is built, while the three state holders and the callbacks are shared by
 * reference with its creator.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Density
import kotlinx.coroutines.CoroutineScope

/**
 * A new instance is needed whenever the pane size, bounds or usable size change, or finishDrag
 * works on stale pixels.
 */
internal class NativeSplitDragEnd(
    private val currentPanePx: Float,
    private val minPx: Float,
    private val maxPx: Float,
    private val usablePx: Float,
    private val mergedKind: NativeSplitValueKind,
    private val density: Density,
    private val onDragEnd: ((NativeSplitValue) -> Unit)?,
    private val draggingState: MutableState<Boolean>,
    private val dragOverridePxState: MutableState<Float?>,
    private val snapPoints: List<NativeSplitValue>,
    private val snapThresholdPx: Float,
    private val onUpdateSize: (NativeSplitValue) -> Unit,
    private val uncontrolledSizeState: MutableState<NativeSplitValue?>,
) : suspend (CoroutineScope, Float) -> Unit {
    override suspend fun invoke(
        scope: kotlinx.coroutines.CoroutineScope,
        velocity: Float,
    ) = finishDrag(
        currentPanePx = currentPanePx,
        minPx = minPx,
        maxPx = maxPx,
        usablePx = usablePx,
        mergedKind = mergedKind,
        density = density,
        onDragEnd = onDragEnd,
        draggingState = draggingState,
        dragOverridePxState = dragOverridePxState,
        snapPoints = snapPoints,
        snapThresholdPx = snapThresholdPx,
        onUpdateSize = onUpdateSize,
        uncontrolledSizeState = uncontrolledSizeState,
    )
}
