package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Immutable
import androidx.compose.ui.unit.Dp
import xyz.valmevex.compose.nativeui.core.NativeSize

/** 输入框插槽作用域类型。 */
@Immutable
public data class NativeDynamicTagsInputScope(
    val submit: (String) -> Unit,
    val deactivate: () -> Unit,
    val size: NativeSize,
    val height: Dp,
)
