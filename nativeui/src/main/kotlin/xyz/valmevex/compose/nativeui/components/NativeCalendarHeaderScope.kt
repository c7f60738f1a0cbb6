package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Stable

/**
 * 头部 scope
 */
@Stable
public class NativeCalendarHeaderScope internal constructor(
    public val year: Int,
    public val month: Int,
)
