/*
 * Turns up and down arrow key presses into a one-step resize of the split pane. Up asks for a size
 * one step smaller and Down for one step larger, and both return true to consume the key. Other
 * keys return false. Each target is computed from the captured currentPanePx and passed to
 * updatePane, so repeated presses only advance when the handler is rebuilt with the updated size.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp

internal class NativeSplitUpDownKeyHandler(
    private val density: Density,
    private val currentPanePx: Float,
    private val keyboardStep: Dp,
    private val minPx: Float,
    private val maxPx: Float,
    private val usablePx: Float,
    private val mergedKind: NativeSplitValueKind,
    private val onUpdateSize: ((NativeSplitValue) -> Unit)?,
    private val uncontrolledSizeDelegate: MutableState<NativeSplitValue>,
) : (KeyEvent) -> Boolean {
    override fun invoke(key: KeyEvent): Boolean {
        // Only key-down acts; key-up returns false, so a single press resizes once rather than
        // twice.
        if (key.type != KeyEventType.KeyDown) {
            return false
        }
        // The step is never below one pixel. A 4.dp step at density 2 gives 8px, while a zero step
        // still gives 1px.
        val step = with(density) { keyboardStep.toPx().coerceAtLeast(1f) }
        return when (key.key) {
            Key.DirectionUp -> {
                updatePane(
                    minPx = minPx,
                    maxPx = maxPx,
                    usablePx = usablePx,
                    mergedKind = mergedKind,
                    density = density,
                    onUpdateSize = onUpdateSize,
                    uncontrolledSizeDelegate = uncontrolledSizeDelegate,
                    panePx = currentPanePx - step,
                )
                true
            }

            // Down adds the step, for example 300px with an 8px step requests 308px.
            Key.DirectionDown -> {
                updatePane(
                    minPx = minPx,
                    maxPx = maxPx,
                    usablePx = usablePx,
                    mergedKind = mergedKind,
                    density = density,
                    onUpdateSize = onUpdateSize,
                    uncontrolledSizeDelegate = uncontrolledSizeDelegate,
                    panePx = currentPanePx + step,
                )
                true
            }

            else -> false
        }
    }
}
