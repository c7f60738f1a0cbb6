/*
 * Holds default dropdown options; inverted starts as null, separate from an explicit true or
 * false.
 */
package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Immutable

@Immutable
data class NativeDropdownDefaults(
    val inverted: Boolean? = null,
)
