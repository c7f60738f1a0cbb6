/*
 * Bundles an item with its Before, Inside or After placement and its phase.
 */
package xyz.valmevex.compose.nativeui.core

data class NativeDropInfo<T>(
    val item: T,
    val dropPosition: NativeDropPosition,
    val phase: NativeDropPhase,
)
