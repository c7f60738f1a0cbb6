/*
 * Bundles a row and its index into one immutable value.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Immutable

@Immutable
data class NativeDataTableExpandScope<T>(
    val row: T,
    val rowIndex: Int,
)
