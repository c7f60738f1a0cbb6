/*
 * Holds a checkbox's drawing sizes: box size, icon stroke width and label text size in sp.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.unit.Dp

internal data class NativeCheckboxSpec(
    val boxSize: Dp,
    val iconStroke: Float,
    val labelSizeSp: Int
)
