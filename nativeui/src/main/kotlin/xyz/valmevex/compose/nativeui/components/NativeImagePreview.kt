/*
 * Picks one image source from a list and passes it, with normalized state and callbacks, to
 * NativeImagePreviewOverlay. Visibility is controlled when show is non-null and otherwise kept in
 * local state; nothing renders for an empty list.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier

// Resolves the shown state, clamps the current index and wires the close and update callbacks
// into the overlay.
@Composable
fun NativeImagePreview(
    srcList: List<String>,
    current: Int,
    modifier: Modifier = Modifier,
    show: Boolean? = null,
    defaultShow: Boolean = false,
    showToolbar: Boolean = true,
    showToolbarTooltip: Boolean = false,
    previewModifier: Modifier = Modifier,
    toolbarStyle: NativeImageToolbarStyle = NativeImageToolbarStyle(),
    onUpdateShow: ((Boolean) -> Unit)? = null,
    onUpdateCurrent: ((Int) -> Unit)? = null,
    onClose: (() -> Unit)? = null,
    onPreviewPrev: (() -> Unit)? = null,
    onPreviewNext: (() -> Unit)? = null,
    renderToolbar: (@Composable (NativeImageToolbarScope) -> Unit)? = null,
) {
    // Read only when show is null; remember has no keys, so later changes to defaultShow are
    // ignored.
    val innerShow = remember { mutableStateOf(defaultShow) }
    val mergedShow = show ?: innerShow.value
    // The upper bound is floored at zero so an empty list yields 0..0 rather than an invalid
    // range; with three sources, 7 becomes 2 and -1 becomes 0.
    val normalizedCurrent = current.coerceIn(0, (srcList.size - 1).coerceAtLeast(0))
    val src = srcList.getOrNull(normalizedCurrent) ?: return
    if (srcList.isEmpty()) {
        return
    }

    fun close() {
        // Closing an already hidden preview fires no callbacks.
        if (!mergedShow) return
        // Uncontrolled mode keeps its own visibility state
        if (show == null) {
            innerShow.value = false
        }
        onUpdateShow?.invoke(false)
        onClose?.invoke()
    }

    // Keyed on every value close reads, so the overlay gets a fresh reference whenever visibility
    // or a callback changes.
    val close = remember(mergedShow, onClose, show, onUpdateShow) { ::close }
    // A null onUpdateCurrent makes index changes no-ops.
    val notifyUpdateCurrent = remember(onUpdateCurrent) {
        { next: Int ->
            onUpdateCurrent?.invoke(next)
            Unit
        }
    }
    NativeImagePreviewOverlay(
        src = src,
        srcList = srcList,
        current = normalizedCurrent,
        show = mergedShow,
        modifier = modifier,
        showToolbar = showToolbar,
        showToolbarTooltip = showToolbarTooltip,
        previewModifier = previewModifier,
        toolbarStyle = toolbarStyle,
        onClose = close,
        onUpdateCurrent = notifyUpdateCurrent,
        onPreviewPrev = onPreviewPrev ?: {},
        onPreviewNext = onPreviewNext ?: {},
        renderToolbar = renderToolbar,
    )
}
