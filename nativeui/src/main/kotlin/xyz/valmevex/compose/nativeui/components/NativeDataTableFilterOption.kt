/*
 * Immutable pairing of a display label with an arbitrary filter value.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Immutable

@Immutable
data class NativeDataTableFilterOption(
    val label: String,
    val value: Any
)
