package xyz.valmevex.compose.nativeui.components

/** 时间值：时、分、秒。 */
public data class NativeTimeValue(
    public val hour: Int,
    public val minute: Int,
    public val second: Int
)
