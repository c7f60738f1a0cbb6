/*
 * Bundles a column with its active and show flags into one immutable value.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Immutable

@Immutable
data class NativeDataTableFilterIconScope<T>(
    val column: NativeDataTableColumn<T>,
    val active: Boolean,
    val show: Boolean,
)
