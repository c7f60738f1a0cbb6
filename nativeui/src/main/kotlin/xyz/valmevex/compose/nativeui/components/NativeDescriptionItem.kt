/*
 * Holds one description entry: an optional text label or custom label slot, a column span, label
 * and content modifiers, and the required content slot.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

data class NativeDescriptionItem(
    val label: String? = null,
    val span: Int = 1,
    val labelModifier: Modifier = Modifier,
    val contentModifier: Modifier = Modifier,
    val labelContent: (@Composable BoxScope.() -> Unit)? = null,
    val content: @Composable BoxScope.() -> Unit,
)
