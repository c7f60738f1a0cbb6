/*
 * Pairs callbacks that move focus onto or away from a radio control.
 */
package xyz.valmevex.compose.nativeui.components

public data class NativeRadioControllerActions(
    val focus: () -> Unit,
    val blur: () -> Unit,
)
