package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable

/**
 * 总结行的一个单元格。
 */
@Immutable
public data class NativeDataTableSummaryCell(
    val key: Any,
    val text: String? = null,
    val align: NativeDataTableAlign? = null,
    val content: (@Composable () -> Unit)? = null,
)
