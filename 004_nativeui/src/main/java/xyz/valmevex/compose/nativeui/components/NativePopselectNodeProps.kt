package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Immutable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset

/**
 * Both handlers default to null; secondary clicks also receive an Offset.
 */
@Immutable
data class NativePopselectNodeProps(
    val modifier: Modifier = Modifier,
    val onClick: (() -> Unit)? = null,
    val onSecondaryClick: ((Offset) -> Unit)? = null,
)
