/*
 * Describes one menu entry with optional composable icon and trailing slots, and nested entries
 * through children; hidden entries set show to false.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable

data class NativeMenuOption(
    override val key: Any,
    val label: String,
    val disabled: Boolean = false,
    val icon: (@Composable () -> Unit)? = null,
    val extra: (@Composable () -> Unit)? = null,
    override val show: Boolean = true,
    val children: List<NativeMenuNode> = emptyList(),
) : NativeMenuNode
