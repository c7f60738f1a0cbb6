/*
 * Holds two Dp gaps, one horizontal and one vertical, and equality compares both values.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.unit.Dp

internal data class NativeSpaceGap(val horizontal: Dp, val vertical: Dp)
