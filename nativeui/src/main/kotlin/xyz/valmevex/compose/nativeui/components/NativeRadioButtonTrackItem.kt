/*
 * One radio entry's checked and disabled state, matched by key.
 */
package xyz.valmevex.compose.nativeui.components

internal data class NativeRadioButtonTrackItem(
    val key: Any,
    val checked: Boolean,
    val disabled: Boolean,
)
