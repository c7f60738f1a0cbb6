/*
 * Pairs an indicator kind with a step index as one value compared by content.
 */
package xyz.valmevex.compose.nativeui.components

internal data class NativeStepsIndicatorContentState(val kind: NativeStepsIndicatorKind, val index: Int)
