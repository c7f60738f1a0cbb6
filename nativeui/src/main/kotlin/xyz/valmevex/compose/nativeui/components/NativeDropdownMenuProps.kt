package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Immutable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

/**
 * Bundles the menu's modifier with an optional width and maximum height, both null by default.
 */
@Immutable
data class NativeDropdownMenuProps(
    val modifier: Modifier = Modifier,
    val width: Dp? = null,
    val maxHeight: Dp? = null,
)
