/*
 * Bundles a row, its index and its expanded flag into one immutable value.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Immutable

@Immutable
data class NativeDataTableExpandIconScope<T>(
    val row: T,
    val rowIndex: Int,
    val expanded: Boolean,
)
