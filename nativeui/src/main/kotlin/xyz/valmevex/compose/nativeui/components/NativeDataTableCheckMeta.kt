/*
 * Pairs a check action with its row; the row is nullable and may be absent.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Immutable

@Immutable
data class NativeDataTableCheckMeta<T>(
    val row: T?,
    val action: NativeDataTableCheckAction,
)
