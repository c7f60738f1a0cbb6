/*
 * Describes a keyed, labelled dropdown entry that can be disabled or hidden and carries an
 * optional icon, optional props and nested child nodes.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable

data class NativeDropdownOption(
    val key: Any,
    val label: String,
    val disabled: Boolean = false,
    val icon: (@Composable () -> Unit)? = null,
    val show: Boolean = true,
    val props: NativeDropdownNodeProps? = null,
    val children: List<NativeDropdownNode> = emptyList(),
) : NativeDropdownNode
