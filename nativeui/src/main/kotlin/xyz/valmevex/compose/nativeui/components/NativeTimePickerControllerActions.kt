/*
 * Bundles the focus, blur, open and close callbacks of a time picker controller.
 */
package xyz.valmevex.compose.nativeui.components

public data class NativeTimePickerControllerActions(
    val focus: () -> Unit,
    val blur: () -> Unit,
    val open: () -> Unit,
    val close: () -> Unit
)
