package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.unit.Dp
import xyz.valmevex.compose.nativeui.core.NativeSize

/**
 * Values exposed to custom add controls of dynamic tags so they can match the active tag size and disabled state.
 */
data class NativeDynamicTagsTriggerScope internal constructor(
    /** Activates the add trigger. */
    val activate: () -> Unit,
    val disabled: Boolean,
    val size: NativeSize,
    val height: Dp,
)
