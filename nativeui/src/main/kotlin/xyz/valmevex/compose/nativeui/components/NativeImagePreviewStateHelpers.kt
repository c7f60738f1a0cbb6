/*
 * Supports an image view that can open a full-size preview, either on its own or as part of a
 * group of images. It draws an error icon, wires disposable effects that attach a preview action
 * to a controller and register the image with a group, and updates the preview's visibility and
 * index. The visibility and index updaters share one pattern: inner state is written only when the
 * caller does not control that value, while the latest callback, if set, is still told the value.
 * Group entries sit in a snapshot list keyed by id, and an entry's position in that list is the
 * index its preview opens at.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
internal fun NativeImageErrorIcon(
    color: Color,
    size: Dp = 40.dp
) {
    // The canvas is sized to the same Dp that the drawing routine receives, so the icon fills the
    // canvas exactly.
    Canvas(Modifier.size(size)) {
        drawNativeImageErrorIcon(iconSize = size, color = color)
    }
}

internal fun DisposableEffectScope.showPreviewDisposable(
    controller: NativeImageController?,
    clickable: Boolean,
    usesGroupPreview: Boolean,
    groupContext: NativeImageGroupContext?,
    imageId: String,
    showPreview: MutableState<Boolean>,
): DisposableEffectResult {
    // A non-clickable image leaves the controller with a null action, so the controller has
    // nothing to trigger.
    controller?.showPreviewAction = (
        if (clickable) {
            {
                if (usesGroupPreview) {
                    groupContext?.open?.invoke(imageId)
                } else {
                    showPreview.value = true
                }
            }
        } else {
            null
        }
    )
    // Clearing on dispose stops the controller from keeping a lambda that writes into state which
    // has left composition.
    return onDispose { controller?.showPreviewAction = null }
}

internal fun DisposableEffectScope.groupPreviewDisposable(
    groupContext: NativeImageGroupContext?,
    previewSource: String?,
    imageId: String,
): DisposableEffectResult {
    // Registration needs both a group and a non-blank source; otherwise disposal has nothing to
    // undo.
    val unregister = if (groupContext != null && !previewSource.isNullOrBlank()) {
        groupContext.register(imageId, previewSource)
    } else {
        null
    }
    return onDispose { unregister?.invoke() }
}

// Records the latest placement and marks the image ready once it enters the viewport.
private fun MutableState<LayoutCoordinates?>.placementUpdate(
    lazyViewportBounds: Rect,
    lazyBounds: MutableState<Rect?>,
    lazyReady: MutableState<Boolean>,
    coordinates: LayoutCoordinates,
) {
    value = coordinates
    val bounds = coordinates.boundsInWindow()
    lazyBounds.value = bounds
    // Readiness only ever turns on here, so a later placement outside the viewport does not hide
    // an image already marked ready.
    if (!lazyReady.value && nativeImageBoundsIntersect(bounds, lazyViewportBounds)) {
        lazyReady.value = true
    }
}

private fun MutableState<Boolean>.setShowPreviewFromCallback(value: Boolean) {
    this.value = value
}

internal fun MutableState<Boolean>.updateShow(
    showControlled: Boolean,
    latestOnUpdateShow: State<((Boolean) -> Unit)?>,
    next: Boolean,
) {
    if (!showControlled) {
        value = next
    }
    // The callback runs even in controlled mode so the owner can update its own state.
    latestOnUpdateShow.value?.invoke(next)
}

internal fun MutableIntState.updateCurrent(
    previewSources: List<String>,
    currentControlled: Boolean,
    latestOnUpdateCurrent: State<((Int) -> Unit)?>,
    next: Int,
) {
    // With 3 sources, next = 5 becomes 2 and next = -1 becomes 0; with no sources, the upper bound
    // is raised to 0, so the result is 0.
    val normalized = next.coerceIn(0, (previewSources.size - 1).coerceAtLeast(0))
    if (!currentControlled) {
        intValue = normalized
    }
    latestOnUpdateCurrent.value?.invoke(normalized)
}

// Entries are only registered when the group has no explicit source list; the result unregisters the entry.
private fun SnapshotStateList<NativeImageGroupEntry>.registerEntry(
    srcList: List<String>,
    id: String,
    source: String,
): () -> Unit {
    // A group with an explicit source list returns an unregister lambda that does nothing.
    if (srcList.isEmpty()) {
        val entry = NativeImageGroupEntry(id = id, src = source)
        val index = indexOfFirst { it.id == id }
        // Registering an id again replaces its entry in place, so its index does not change.
        if (index >= 0) {
            this[index] = entry
        } else {
            add(entry)
        }
        // Removal matches on id, so it also drops a replacement entry that was stored under the
        // same id.
        return { removeAll { it.id == id } }
    }
    return { }
}

private fun SnapshotStateList<NativeImageGroupEntry>.selectEntry(
    currentControlled: Boolean,
    latestOnUpdateCurrent: State<((Int) -> Unit)?>,
    showControlled: Boolean,
    latestOnUpdateShow: State<((Boolean) -> Unit)?>,
    innerCurrent: MutableIntState,
    innerShow: MutableState<Boolean>,
    id: String,
) {
    val index = indexOfFirst { it.id == id }
    // An id that is not in the list changes nothing and fires no callbacks.
    if (index >= 0) {
        if (!currentControlled) {
            innerCurrent.intValue = index
        }
        latestOnUpdateCurrent.value?.invoke(index)
        if (!showControlled) {
            innerShow.value = true
        }
        latestOnUpdateShow.value?.invoke(true)
    }
}
