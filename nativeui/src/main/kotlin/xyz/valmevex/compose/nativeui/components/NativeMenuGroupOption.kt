package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable

/**
 * Group node.
 */
data class NativeMenuGroupOption(
    override val key: Any,
    val label: String,
    val disabled: Boolean = false,
    val icon: (@Composable () -> Unit)? = null,
    val extra: (@Composable () -> Unit)? = null,
    override val show: Boolean = true,
    val children: List<NativeMenuOption>,
) : NativeMenuNode
