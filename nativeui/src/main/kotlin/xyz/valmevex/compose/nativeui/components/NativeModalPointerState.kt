/*
 * Keeps the latest pointer press in Compose snapshot state, so readers can ask where a press just
 * happened. recordPress stamps the position with the wall clock, and recentPressPositionInWindow
 * returns it only while it is fresh.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset

/**
 * 记录最近一次用户指针按下的位置与时间。
 */
@Stable
class NativeModalPointerState {
    private var latestRecord: NativeModalPointerRecord? by mutableStateOf(null)

    internal fun recordPress(position: Offset) {
        latestRecord = NativeModalPointerRecord(position, System.currentTimeMillis())
    }

    // 仅返回 65ms 内的按下位置，否则为 null
    internal fun recentPressPositionInWindow(): Offset? {
        val record = latestRecord ?: return null
        val age = System.currentTimeMillis() - record.timestampMillis
        // Negative ages, as after a clock set back, also give null. For example, an age of 64
        // returns the position and an age of 65 returns null.
        return record.positionInWindow.takeIf { age in 0L until 65L }
    }
}
