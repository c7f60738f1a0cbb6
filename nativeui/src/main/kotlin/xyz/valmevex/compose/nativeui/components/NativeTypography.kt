/*
 * Supplies an optional ordered-list counter to composables through the composition, and adds a
 * string overload of NativeText that wraps the string in a Material 3 Text and forwards every
 * styling argument unchanged.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Modifier

/**
 * Reads outside any provider yield null, so consumers must handle the absence of a counter.
 */
internal val LocalNativeOrderedListCounter = compositionLocalOf<NativeOrderedListCounter?> { null }

// Convenience overload: renders plain text through the content-based NativeText.
@Composable
fun NativeText(
    text: String,
    modifier: Modifier = Modifier,
    type: NativeTypographyType = NativeTypographyType.Default,
    strong: Boolean = false,
    italic: Boolean = false,
    underline: Boolean = false,
    delete: Boolean = false,
    code: Boolean = false,
    depth: NativeTypographyDepth? = null,
    tag: String? = null,
) {
    // The trailing lambda fills the content slot of the other overload.
    NativeText(
        modifier = modifier,
        type = type,
        strong = strong,
        italic = italic,
        underline = underline,
        delete = delete,
        code = code,
        depth = depth,
        tag = tag,
    ) { Text(text) }
}
