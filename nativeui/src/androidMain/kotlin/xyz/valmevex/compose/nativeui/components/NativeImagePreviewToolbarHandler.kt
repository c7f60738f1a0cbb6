/*
 * Wraps a set of image-preview callbacks and state as a toolbar action handler, forwarding each
 * action unchanged to nativeImagePreviewBasicOverlayAction. Because it implements the function
 * type (NativeImageToolbarAction) -> Unit, an instance can be passed wherever such a lambda is
 * expected. The MutableIntState and MutableFloatState delegates are shared objects, so each call
 * sees their current values. The displayed source, list, load result and container size are plain
 * values fixed when the handler is built.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.unit.Density
import kotlinx.coroutines.CoroutineScope

private class NativeImagePreviewToolbarHandler(
    private val onPreviewPrev: (() -> Unit)?,
    private val onPreviewNext: (() -> Unit)?,
    private val displayedSrc: String,
    private val onClose: (() -> Unit)?,
    private val displayedCurrentDelegate: MutableIntState,
    private val srcList: List<String>,
    private val onUpdateCurrent: ((Int) -> Unit)?,
    private val scaleDelegate: MutableFloatState,
    private val rotateDelegate: MutableFloatState,
    private val result: NativeImageLoadResult,
    private val density: Density,
    private val containerSize: androidx.compose.ui.unit.IntSize,
    private val scope: CoroutineScope,
) : (NativeImageToolbarAction) -> Unit {
    override fun invoke(action: NativeImageToolbarAction) {
        // Each captured field goes through by name along with the action, so all per-action
        // behaviour is decided inside the forwarded function.
        nativeImagePreviewBasicOverlayAction(
            onPreviewPrev = onPreviewPrev,
            onPreviewNext = onPreviewNext,
            displayedSrc = displayedSrc,
            onClose = onClose,
            displayedCurrentDelegate = displayedCurrentDelegate,
            srcList = srcList,
            onUpdateCurrent = onUpdateCurrent,
            scaleDelegate = scaleDelegate,
            rotateDelegate = rotateDelegate,
            result = result,
            density = density,
            containerSize = containerSize,
            scope = scope,
            action = action,
        )
    }
}
