/*
 * Pairs a column with its current filter values plus callbacks that replace those values or hide
 * the menu.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Immutable

@Immutable
data class NativeDataTableFilterMenuScope<T>(
    val column: NativeDataTableColumn<T>,
    val values: List<Any>,
    val setValues: (List<Any>) -> Unit,
    val hide: () -> Unit
)
