package xyz.valmevex.compose.nativeui.core

import androidx.compose.runtime.Immutable

/**
 * 原生风格开发规范条目。
 */
@Immutable
data class NativeRule(
    val key: String,
    val title: String,
    val requirement: String,
    val example: String,
)
