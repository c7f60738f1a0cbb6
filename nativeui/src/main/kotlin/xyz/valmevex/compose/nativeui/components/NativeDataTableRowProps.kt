/*
 * Per-row options whose fields all have defaults; the callbacks receive the row item, and null
 * means unset.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

data class NativeDataTableRowProps<T>(
    val modifier: Modifier = Modifier,
    val onClick: ((T) -> Unit)? = null,
    val onContextMenu: (NativeDataTableContextMenuScope<T>.() -> Unit)? = null,
    val backgroundColor: Color? = null,
)
