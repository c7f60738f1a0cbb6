/*
 * Holds the optional modifier and click, press and secondary-click callbacks for one dropdown
 * node, where a secondary click also receives an Offset.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Immutable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset

@Immutable
data class NativeDropdownNodeProps(
    val modifier: Modifier = Modifier,
    val onClick: (() -> Unit)? = null,
    val onPress: (() -> Unit)? = null,
    val onSecondaryClick: ((Offset) -> Unit)? = null,
)
