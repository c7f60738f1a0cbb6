/*
 * Keeps a modal's drag offset and panel size as Compose state, so writes recompose any readers.
 * Both values start at zero.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.IntSize

/**
 * 拖拽状态：[offset] 位移；[panelSize] 面板尺寸。
 */
internal class NativeModalDragState {
    var offset by mutableStateOf(Offset.Zero)
    var panelSize by mutableStateOf(IntSize.Zero)
}
