/*
 * Optional dialog closing behaviours; a null field leaves that setting unset.
 */
package xyz.valmevex.compose.nativeui.theme

import androidx.compose.runtime.Immutable

@Immutable
data class NativeDialogDefaults(
    val closable: Boolean? = null,
    val closeOnEsc: Boolean? = null,
    val closeOnClickOutside: Boolean? = null,
)
