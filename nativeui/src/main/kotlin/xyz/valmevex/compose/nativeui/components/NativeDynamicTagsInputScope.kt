package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.unit.Dp
import xyz.valmevex.compose.nativeui.core.NativeSize

/**
 * 内联输入态下可用的提交和取消能力。
 *
 * - `submit` 提交本次输入。
 * - `deactivate` 结束本次输入。
 */
data class NativeDynamicTagsInputScope internal constructor(
    val submit: (String) -> Unit,
    val deactivate: () -> Unit,
    val size: NativeSize,
    val height: Dp,
)
