package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Immutable

/**
 * 月面板信息
 */
@Immutable
public data class NativeCalendarPanelInfo(
    val year: Int,
    val month: Int,
)
