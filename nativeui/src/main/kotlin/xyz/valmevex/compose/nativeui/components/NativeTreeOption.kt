/*
 * Describes one caller-supplied tree node: its key, label, disable flags, optional leaf override,
 * nested children and composable prefix and suffix slots.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable

data class NativeTreeOption(
    val key: Any,
    val label: String,
    val checkboxDisabled: Boolean = false,
    val disabled: Boolean = false,
    val isLeaf: Boolean? = null,
    val children: List<NativeTreeOption>? = null,
    val prefix: (@Composable () -> Unit)? = null,
    val suffix: (@Composable () -> Unit)? = null
)
