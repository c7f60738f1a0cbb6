/*
 * Holds two keyboard switches, arrowUp and arrowDown, each true unless overridden.
 */
package xyz.valmevex.compose.nativeui.components

data class NativeInputNumberKeyboard(
    val arrowUp: Boolean = true,
    val arrowDown: Boolean = true,
)
