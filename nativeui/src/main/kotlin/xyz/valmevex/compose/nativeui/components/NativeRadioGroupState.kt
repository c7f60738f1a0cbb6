/*
 * Immutable group data handed to each radio item: the selected value, the callback that changes
 * it, and the shared keyboard registry.
 */
package xyz.valmevex.compose.nativeui.components

import xyz.valmevex.compose.nativeui.core.NativeSize

internal data class NativeRadioGroupState(
    val value: Any?,
    val disabled: Boolean,
    val size: NativeSize,
    val name: String?,
    val update: (Any?) -> Unit,
    val keyboardRegistry: NativeRadioKeyboardRegistry,
)
