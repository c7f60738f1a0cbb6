/*
 * Groups the box size, icon stroke and label text size of a checkbox.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.unit.Dp

private data class NativeCheckboxSpec(
    val boxSize: Dp,
    val iconStroke: Float,
    val labelSizeSp: Int,
)
