/*
 * Immutable palette for syntax highlighting, one color for plain text and one for each token
 * category, compared by value.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

@Immutable
data class NativeCodeHighlightColors(
    val text: Color,
    val comment: Color,
    val keyword: Color,
    val section: Color,
    val literal: Color,
    val string: Color,
    val builtIn: Color,
    val number: Color,
    val title: Color,
)
