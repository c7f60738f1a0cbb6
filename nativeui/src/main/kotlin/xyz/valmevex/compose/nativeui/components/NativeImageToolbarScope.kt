/*
 * Gives toolbar content a composable callback that renders the control for a given action.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable

public data class NativeImageToolbarScope(
    val renderAction: @Composable (NativeImageToolbarAction) -> Unit,
)
