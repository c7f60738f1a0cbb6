/*
 * Carries an optional avatar size and a bordered flag that is true unless set.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.unit.Dp

internal data class NativeAvatarGroupContext(
    val size: Dp?,
    val bordered: Boolean = true,
)
