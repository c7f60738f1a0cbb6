/*
 * Five picker callbacks that the dispose effect matches by reference when detaching them.
 */
package xyz.valmevex.compose.nativeui.components

internal data class NativeColorPickerControllerActions(
    val focus: () -> Unit,
    val blur: () -> Unit,
    val open: () -> Unit,
    val close: () -> Unit,
    val clear: () -> Unit,
)
