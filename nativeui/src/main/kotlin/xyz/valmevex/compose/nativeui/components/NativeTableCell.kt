/*
 * Describes one table cell, which may carry text, custom composable content, an alignment and an
 * optional width.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import androidx.compose.ui.unit.Dp

/**
 * Every field has a default, so a call with no arguments yields a left-aligned cell with no text,
 * width or content.
 */
@Immutable
public data class NativeTableCell(
    val text: String? = null,
    val align: NativeTableAlign = NativeTableAlign.Left,
    val width: Dp? = null,
    val content: (@Composable BoxScope.() -> Unit)? = null
)
