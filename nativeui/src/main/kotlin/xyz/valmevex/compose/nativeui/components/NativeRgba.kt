/*
 * Module-internal holder of three Int channels and a Float alpha, with data-class value equality.
 */
package xyz.valmevex.compose.nativeui.components

internal data class NativeRgba(
    val r: Int,
    val g: Int,
    val b: Int,
    val a: Float
)
