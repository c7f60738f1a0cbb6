/*
 * Pairs the focus and blur callbacks that a NativeCheckboxController uninstalls on dispose.
 */
package xyz.valmevex.compose.nativeui.components

internal data class NativeCheckboxControllerActions(
    val focus: () -> Unit,
    val blur: () -> Unit
)
