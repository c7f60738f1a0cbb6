/*
 * Groups an option with its composable node and a callback that selects it.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable

data class NativeDropdownRenderScope(
    val option: NativeDropdownOption,
    val node: @Composable () -> Unit,
    val onSelect: () -> Unit,
)
