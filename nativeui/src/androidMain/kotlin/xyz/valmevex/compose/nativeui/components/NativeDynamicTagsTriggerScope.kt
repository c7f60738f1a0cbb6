package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Immutable
import androidx.compose.ui.unit.Dp
import xyz.valmevex.compose.nativeui.core.NativeSize

/** 触发器插槽作用域类型。 */
@Immutable
public data class NativeDynamicTagsTriggerScope(
    val activate: () -> Unit,
    val disabled: Boolean,
    val size: NativeSize,
    val height: Dp,
)
