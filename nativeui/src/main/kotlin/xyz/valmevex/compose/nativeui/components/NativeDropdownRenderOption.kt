/*
 * A keyed dropdown node that has a show flag and whose content comes from a caller-supplied
 * composable.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable

data class NativeDropdownRenderOption(
    val key: Any,
    val show: Boolean = true,
    val render: @Composable () -> Unit,
) : NativeDropdownNode
