package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.Modifier

/**
 * 内容作用域，提供用于拖动弹层的 Modifier。
 */
class NativeModalScope internal constructor(
    val draggableModifier: Modifier,
)
