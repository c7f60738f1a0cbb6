/*
 * Holds three transition durations as plain Ints, all required, unlike the override variant.
 */
package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Immutable

@Immutable
data class NativeMotion(
    /** 快速转场时长 */
    val durationFast: Int,
    /** 中速转场时长 */
    val durationMid: Int,
    /** 慢速转场时长 */
    val durationSlow: Int,
)
