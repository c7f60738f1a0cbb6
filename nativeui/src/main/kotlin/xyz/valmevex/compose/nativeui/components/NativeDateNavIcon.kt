package xyz.valmevex.compose.nativeui.components

/** 导航箭头方向 */
internal enum class NativeDateNavIcon { PrevYear, PrevMonth, NextMonth, NextYear }
