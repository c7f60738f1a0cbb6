package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import kotlin.collections.listOfNotNull

// Single-image preview: wraps the optional source in a list and delegates to the
// list-based NativeImagePreview, starting at the first image.
@Composable
public fun NativeImagePreview(
    src: String?,
    modifier: Modifier? = Modifier,
    show: Boolean? = null,
    defaultShow: Boolean = false,
    showToolbar: Boolean = true,
    showToolbarTooltip: Boolean = false,
    previewModifier: Modifier? = Modifier,
    toolbarStyle: NativeImageToolbarStyle = NativeImageToolbarStyle(),
    onUpdateShow: ((Boolean) -> Unit)? = null,
    onClose: (() -> Unit)? = null,
    renderToolbar: (@Composable NativeImageToolbarScope.() -> Unit)? = null,
) = NativeImagePreview(
    srcList = listOfNotNull(src),
    current = 0,
    modifier = modifier ?: Modifier,
    show = show,
    defaultShow = defaultShow,
    showToolbar = showToolbar,
    showToolbarTooltip = showToolbarTooltip,
    previewModifier = previewModifier ?: Modifier,
    toolbarStyle = toolbarStyle,
    onUpdateShow = onUpdateShow,
    onClose = onClose,
    renderToolbar = renderToolbar,
)
