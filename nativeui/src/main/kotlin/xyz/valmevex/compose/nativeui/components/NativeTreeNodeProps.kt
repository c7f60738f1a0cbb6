package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Immutable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset

/**
 * Props for one tree node content view.
 */
@Immutable
data class NativeTreeNodeProps(
    val modifier: Modifier = Modifier,
    val onClick: (() -> Unit)? = null,
    val onDoubleClick: (() -> Unit)? = null,
    val onSecondaryClick: ((position: Offset) -> Unit)? = null
)
