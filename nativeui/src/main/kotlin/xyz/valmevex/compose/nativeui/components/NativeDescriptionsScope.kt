/*
 * Collects description entries from a builder block: each item call wraps its arguments unchanged
 * in a NativeDescriptionItem and appends it, so the list keeps call order.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

class NativeDescriptionsScope {
    internal val items = mutableListOf<NativeDescriptionItem>()

    fun item(
        label: String? = null,
        span: Int = 1,
        labelModifier: Modifier = Modifier,
        contentModifier: Modifier = Modifier,
        labelContent: (@Composable BoxScope.() -> Unit)? = null,
        content: @Composable BoxScope.() -> Unit,
    ) {
        // Nothing is checked here: duplicates, null labels and any span, including zero or
        // negative, are stored as given.
        items += NativeDescriptionItem(
            label = label,
            span = span,
            labelModifier = labelModifier,
            contentModifier = contentModifier,
            labelContent = labelContent,
            content = content,
        )
    }
}
