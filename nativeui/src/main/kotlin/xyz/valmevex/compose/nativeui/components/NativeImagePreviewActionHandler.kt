/*
 * Packages the preview overlay's callbacks and state into a function object, so a toolbar action
 * is dispatched just by invoking it. The handler holds no logic: each captured argument goes
 * unchanged to nativeImagePreviewOverlayAction along with the action. The state holders are shared
 * references, so any writes through them reach the caller's state, while plain values such as
 * displayedSrc, srcList, result and containerSize stay as captured at construction.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize
import kotlinx.coroutines.CoroutineScope

// Forwards a toolbar action, together with the captured preview state, to the preview action handler.
internal class NativeImagePreviewActionHandler(
    private val onPreviewPrev: () -> Unit,
    private val onPreviewNext: () -> Unit,
    private val displayedSrc: String,
    private val onClose: () -> Unit,
    private val displayedCurrent: MutableIntState,
    private val srcList: List<String>,
    private val onUpdateCurrent: (Int) -> Unit,
    private val scale: MutableFloatState,
    private val rotate: MutableFloatState,
    private val offsetX: MutableFloatState,
    private val offsetY: MutableFloatState,
    private val dragging: MutableState<Boolean>,
    private val result: NativeImageLoadResult,
    private val density: Density,
    private val containerSize: IntSize,
    private val scope: CoroutineScope,
) : (NativeImageToolbarAction) -> Unit {
    /**
     * Implementing the function type lets an instance stand in wherever an action lambda is
     * expected, called as handler(action).
     */
    override fun invoke(action: NativeImageToolbarAction) {
        nativeImagePreviewOverlayAction(
            onPreviewPrev = onPreviewPrev,
            onPreviewNext = onPreviewNext,
            displayedSrc = displayedSrc,
            onClose = onClose,
            displayedCurrent = displayedCurrent,
            srcList = srcList,
            onUpdateCurrent = onUpdateCurrent,
            scale = scale,
            rotate = rotate,
            offsetX = offsetX,
            offsetY = offsetY,
            dragging = dragging,
            result = result,
            density = density,
            containerSize = containerSize,
            scope = scope,
            action = action,
        )
    }
}
