/*
 * Shows caller content next to an image preview whose visible flag and current index can each be
 * driven by the caller or held internally. Preview sources come from srcList when it is non-empty;
 * otherwise children register id/source pairs through the context supplied by
 * LocalNativeImageGroupContext, kept in registration order. The content's update callback, the
 * context's open action and the preview's own callbacks all feed the same state and report changes
 * to onUpdateShow and onUpdateCurrent. The preview is hosted in a zero-size box after the content.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun NativeImageGroup(
    srcList: List<String> = emptyList(),
    modifier: Modifier = Modifier,
    show: Boolean? = null,
    defaultShow: Boolean = false,
    current: Int? = null,
    defaultCurrent: Int = 0,
    showToolbar: Boolean = true,
    showToolbarTooltip: Boolean = false,
    toolbarStyle: NativeImageToolbarStyle = NativeImageToolbarStyle(),
    onUpdateShow: ((Boolean) -> Unit)? = null,
    onUpdateCurrent: ((Int) -> Unit)? = null,
    onPreviewPrev: (() -> Unit)? = null,
    onPreviewNext: (() -> Unit)? = null,
    renderToolbar: (@Composable NativeImageToolbarScope.() -> Unit)? = null,
    content: (@Composable (updateCurrent: (Int) -> Unit) -> Unit)? = null,
) {
    val innerShow = remember { mutableStateOf(defaultShow) }
    // Only read on first composition; a negative default starts at index 0.
    val innerCurrent = remember { mutableIntStateOf(defaultCurrent.coerceAtLeast(0)) }
    val registeredEntries = remember { mutableStateListOf<NativeImageGroupEntry>() }

    // Indexed ids "p0", "p1", … are given when srcList drives the preview; otherwise a snapshot of
    // the registered entries is used.
    val previewSources = if (srcList.isNotEmpty()) {
        srcList.mapIndexed { index, value ->
            NativeImageGroupEntry(id = "p$index", src = value)
        }
    } else {
        registeredEntries.toList()
    }
    val previewSrcList = previewSources.map { it.src }

    // Clamps to the valid range, e.g. three sources with current 5 gives 2; an empty list gives
    // range 0..0, so 0.
    val safeCurrent = (current ?: innerCurrent.intValue)
        .coerceIn(0, (previewSrcList.size - 1).coerceAtLeast(0))
    val currentShow = show ?: innerShow.value

    // The remembered lambdas below read these holders, so they always call the newest callbacks
    // without being recreated.
    val latestOnUpdateShow = rememberUpdatedState(onUpdateShow)
    val latestOnUpdateCurrent = rememberUpdatedState(onUpdateCurrent)
    val showControlled = show != null
    val currentControlled = current != null

    // Keeps the inner state only when uncontrolled, and always reports the change.
    fun updateShow(next: Boolean) {
        if (!showControlled) {
            innerShow.value = next
        }
        latestOnUpdateShow.value?.invoke(next)
    }

    fun updateCurrent(next: Int) {
        // Clamped the same way as safeCurrent, so -1 becomes 0 and the callback never receives an
        // out-of-range index.
        val safeNext = next.coerceIn(0, (previewSrcList.size - 1).coerceAtLeast(0))
        if (!currentControlled) {
            innerCurrent.intValue = safeNext
        }
        latestOnUpdateCurrent.value?.invoke(safeNext)
    }

    // Rebuilt when srcList or either controlled flag changes, which makes children see a new
    // context value.
    val context = remember(
        srcList,
        showControlled,
        currentControlled,
    ) {
        // The first lambda registers an entry and returns its unregister action; with a non-empty
        // srcList it registers nothing and returns a no-op.
        NativeImageGroupContext(
            { id, src ->
                if (srcList.isNotEmpty()) return@NativeImageGroupContext { }
                // An id already present is replaced in place, keeping its position and so its
                // preview index; a new id is appended.
                val existedIndex = registeredEntries.indexOfFirst { it.id == id }
                if (existedIndex >= 0) {
                    registeredEntries[existedIndex] = NativeImageGroupEntry(id = id, src = src)
                } else {
                    registeredEntries.add(NativeImageGroupEntry(id = id, src = src))
                }
                {
                    // Looks the id up again because earlier removals may have shifted its index.
                    val removeIndex = registeredEntries.indexOfFirst { it.id == id }
                    if (removeIndex >= 0) {
                        registeredEntries.removeAt(removeIndex)
                    }
                }
            },
            { id: String ->
                // Opens the preview at the registered entry with this id.
                val index = registeredEntries.indexOfFirst { it.id == id }
                // An unknown id leaves show and current unchanged.
                if (index >= 0) {
                    if (!currentControlled) {
                        innerCurrent.intValue = index
                    }
                    latestOnUpdateCurrent.value?.invoke(index)
                    updateShow(true)
                }
            },
        )
    }

    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart,
    ) {
        // Registration only matters without srcList, so the context is provided only in that case.
        if (srcList.isEmpty()) {
            CompositionLocalProvider(LocalNativeImageGroupContext provides context) {
                content?.invoke { index ->
                    updateCurrent(index)
                    updateShow(true)
                }
            }
        } else {
            if (content != null) {
                // Memoized so content does not receive a new lambda on every recomposition.
                val registerUpdateCurrent = remember(
                    previewSrcList,
                    currentControlled,
                    latestOnUpdateCurrent,
                    showControlled,
                    latestOnUpdateShow,
                ) {
                    { index: Int ->
                        updateCurrent(index)
                        updateShow(true)
                    }
                }
                content(registerUpdateCurrent)
            }
        }
    }

    // Zero-size host for the preview overlay.
    Box(modifier = Modifier.requiredSize(0.dp)) {
        val setShow: (Boolean) -> Unit = remember(
            showControlled,
            latestOnUpdateShow,
        ) {
            { next: Boolean ->
                updateShow(next)
            }
        }
        val setCurrent: (Int) -> Unit = remember(
            previewSrcList,
            currentControlled,
            latestOnUpdateCurrent,
        ) {
            { next: Int ->
                updateCurrent(next)
            }
        }

        // The preview gets the clamped index and the merged show flag, and its changes go back
        // through the same update paths.
        NativeImagePreview(
            srcList = previewSrcList,
            current = safeCurrent,
            show = currentShow,
            showToolbar = showToolbar,
            showToolbarTooltip = showToolbarTooltip,
            previewModifier = Modifier,
            toolbarStyle = toolbarStyle,
            onUpdateShow = setShow,
            onUpdateCurrent = setCurrent,
            onPreviewPrev = onPreviewPrev,
            onPreviewNext = onPreviewNext,
            renderToolbar = renderToolbar,
        )
    }
}
