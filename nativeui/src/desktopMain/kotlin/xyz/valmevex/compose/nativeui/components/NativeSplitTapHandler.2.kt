/*
 * Handles taps on the split trigger through Compose's detectTapGestures. Every single tap moves
 * focus to the trigger. When reset is allowed and the split is enabled, a double tap moves focus
 * and then passes the captured sizes, bounds, snap settings and state holders to
 * resetByDoubleClick.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.Density

internal class NativeSplitTapHandler(
    private val doubleClickToReset: Boolean,
    private val disabled: Boolean,
    private val triggerFocusRequester: FocusRequester,
    private val defaultSize: NativeSplitValue?,
    private val usablePx: Float,
    private val density: Density,
    private val minPx: Float,
    private val maxPx: Float,
    private val onResetByDoubleClick: ((NativeSplitValue) -> Unit)?,
    private val mergedKind: NativeSplitValueKind,
    private val snapPoints: List<NativeSplitValue>,
    private val snapThresholdPx: Float,
    private val dragPanePxState: MutableFloatState,
    private val dragOverridePxState: MutableState<Float?>,
    private val onUpdateSize: (NativeSplitValue) -> Unit,
    private val uncontrolledSizeState: MutableState<NativeSplitValue?>,
) : PointerInputEventHandler {
    /**
     * Because onDoubleTap is always passed, detectTapGestures holds each single tap until the
     * double-tap timeout passes, and the second tap of a pair fires onDoubleTap instead of onTap.
     */
    override suspend fun PointerInputScope.invoke() = detectTapGestures(
        onDoubleTap = {
            if (doubleClickToReset && !disabled) {
                triggerFocusRequester.requestFocus()
                resetByDoubleClick(
                    defaultSize = defaultSize,
                    usablePx = usablePx,
                    density = density,
                    minPx = minPx,
                    maxPx = maxPx,
                    onResetByDoubleClick = onResetByDoubleClick,
                    mergedKind = mergedKind,
                    snapPoints = snapPoints,
                    snapThresholdPx = snapThresholdPx,
                    dragPanePxState = dragPanePxState,
                    dragOverridePxState = dragOverridePxState,
                    onUpdateSize = onUpdateSize,
                    uncontrolledSizeState = uncontrolledSizeState,
                )
            }
        },
        onTap = { triggerFocusRequester.requestFocus() },
    )
}
