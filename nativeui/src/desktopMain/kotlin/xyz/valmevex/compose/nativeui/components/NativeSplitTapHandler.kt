/*
 * Handles taps on the split's pointer area. A single tap moves focus to the trigger, even when the
 * split is disabled. A double tap, only when reset is enabled and the split is not disabled, also
 * focuses the trigger and calls resetByDoubleClick with the default size, limits, snap settings
 * and every state holder. The class is the handler object installed on a pointer input modifier,
 * and detectTapGestures runs inside the PointerInputScope it provides.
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
    private val defaultSize: NativeSplitValue,
    private val usablePx: Float,
    private val density: Density,
    private val minPx: Float,
    private val maxPx: Float,
    private val onResetByDoubleClick: ((NativeSplitValue) -> Unit)?,
    private val mergedKind: NativeSplitValueKind,
    private val snapPoints: List<NativeSplitValue>,
    private val snapThresholdPx: Float,
    private val dragPanePxDelegate: MutableFloatState,
    private val dragOverridePxDelegate: MutableState<Float?>,
    private val onUpdateSize: ((NativeSplitValue) -> Unit)?,
    private val uncontrolledSizeDelegate: MutableState<NativeSplitValue>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // Because onDoubleTap is supplied, detectTapGestures waits for the double-tap timeout
        // before firing onTap, so single-tap focus arrives slightly later than the press.
        detectTapGestures(
            onTap = {
                triggerFocusRequester.requestFocus()
            },
            onDoubleTap = {
                if (doubleClickToReset && !disabled) {
                    // Focus is requested before the reset, so the trigger already holds focus for
                    // arrow-key resizing once the reset is done.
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
                        dragPanePxDelegate = dragPanePxDelegate,
                        dragOverridePxDelegate = dragOverridePxDelegate,
                        onUpdateSize = onUpdateSize,
                        uncontrolledSizeDelegate = uncontrolledSizeDelegate,
                    )
                }
            },
        )
    }
}
