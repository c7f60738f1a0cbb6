package xyz.valmevex.compose.nativeui.components

/**
 * 按钮长按连触配置。
 *
 * - [thresholdMillis]：达到多少毫秒后进入连触
 * - [intervalMillis]：进入连触后，每隔多少毫秒触发一次 [onRepeat]
 */
data class NativeButtonPressRepeat(
    val thresholdMillis: Long = 800L,
    val intervalMillis: Long = 100L,
    val onRepeat: () -> Unit
)
