/*
 * Holds one optional inverted flag for menus, defaulting to null.
 */
package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Immutable

@Immutable
data class NativeMenuDefaults(
    val inverted: Boolean? = null,
)
