/*
 * Bundles a title font size, a font size and an icon size into one value.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Immutable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

/**
 * Marked immutable so Compose can skip recomposing readers when an equal spec is passed.
 */
@Immutable
internal data class NativeResultSizeSpec(
    val titleFontSize: TextUnit,
    val fontSize: TextUnit,
    val iconSize: Dp
)
