/*
 * Pairs a color and an opacity for disabled button content.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.graphics.Color

data class NativeButtonDisabledContentOverride(
    val color: Color,
    val opacity: Float,
)
