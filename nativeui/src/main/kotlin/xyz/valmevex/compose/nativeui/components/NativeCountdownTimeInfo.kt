package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Stable

/** Snapshot of the countdown decomposed into displayable time units. */
@Stable
data class NativeCountdownTimeInfo(
    val hours: Long,
    val minutes: Long,
    val seconds: Long,
    val milliseconds: Long,
    val totalMilliseconds: Long,
)
