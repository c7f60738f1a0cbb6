/*
 * Carries what a radio group gives each item: the current value, disabled flag, size, name, and
 * callbacks for selection and focus changes.
 */
package xyz.valmevex.compose.nativeui.components

import xyz.valmevex.compose.nativeui.core.NativeSize

internal data class NativeRadioGroupState(
    val value: Any?,
    val disabled: Boolean,
    val size: NativeSize,
    val name: String?,
    val update: (Any?) -> Unit,
    val onItemFocusChanged: (Boolean) -> Unit,
)
