/*
 * Holds the three callbacks that open, close or toggle a dropdown.
 */
package xyz.valmevex.compose.nativeui.components

data class NativeDropdownControllerActions(
    val open: () -> Unit,
    val close: () -> Unit,
    val toggle: () -> Unit,
)
