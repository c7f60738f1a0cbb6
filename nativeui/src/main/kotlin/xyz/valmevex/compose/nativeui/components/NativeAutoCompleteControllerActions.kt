/*
 * Bundles the focus and blur callbacks into one value.
 */
package xyz.valmevex.compose.nativeui.components

data class NativeAutoCompleteControllerActions(
    val focus: () -> Unit,
    val blur: () -> Unit,
)
