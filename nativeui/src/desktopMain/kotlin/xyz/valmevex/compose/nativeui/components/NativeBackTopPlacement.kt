/*
 * Holds right and bottom offsets plus a visual inset in Dp, compared by value and marked stable
 * for Compose.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Stable
import androidx.compose.ui.unit.Dp

@Stable
private data class NativeBackTopPlacement(val right: Dp, val bottom: Dp, val visualInset: Dp)
