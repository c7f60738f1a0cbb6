/*
 * Per-field optional counterpart of NativeMotion; a null field leaves that duration unset.
 */
package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Immutable

@Immutable
data class NativeMotionOverrides(
    val durationFast: Int? = null,
    val durationMid: Int? = null,
    val durationSlow: Int? = null,
)
