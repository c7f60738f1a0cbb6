/*
 * Wraps a single play callback in a data class value.
 */
package xyz.valmevex.compose.nativeui.components

internal data class NativeNumberAnimationControllerActions(
    val play: () -> Unit,
)
