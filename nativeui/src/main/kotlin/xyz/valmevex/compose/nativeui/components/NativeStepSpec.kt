/*
 * Describes one step as plain data, with optional text, an optional status, a disabled flag and
 * optional composable slots for the icon, the title and the body.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

data class NativeStepSpec(
    val title: String? = null,
    val description: String? = null,
    val status: NativeStepStatus? = null,
    val disabled: Boolean = false,
    val icon: (@Composable () -> Unit)? = null,
    val titleContent: (@Composable () -> Unit)? = null,
    val content: (@Composable ColumnScope.() -> Unit)? = null,
)
