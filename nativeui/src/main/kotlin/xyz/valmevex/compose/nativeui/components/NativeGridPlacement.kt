/*
 * A measured child and the pixel position where the grid places it.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.layout.Placeable

internal data class NativeGridPlacement(
    val placeable: Placeable,
    val x: Int,
    val y: Int,
)
