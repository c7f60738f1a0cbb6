/*
 * Lays out the leading part of a tree-table row: a spacer that grows with depth, then either an
 * expand button or a 24 dp blank, plus a 10 dp canvas chevron. Expansion state is not kept here;
 * the caller passes expanded in and gets taps back through onToggle.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.theme.NativeDataTableTokens

@Composable
private fun NativeDataTableTreeIndent(
    depth: Int,
    indent: Dp,
    expanded: Boolean,
    expandable: Boolean,
    tokens: NativeDataTableTokens,
    onToggle: () -> Unit,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        if (depth > 0) {
            // Width is indent times depth, so depth 2 with indent 16.dp gives a 32.dp spacer;
            // depth zero or negative adds no spacer.
            Box(Modifier.width(indent * depth))
        }
        if (expandable) {
            NativeDataTableExpandButton(expanded, true, tokens.thIconColor, tokens.thIconColorActive, onToggle)
        } else {
            // Keeps leaf rows aligned with rows that show an expand button
            Box(Modifier.width(24.dp))
        }
    }
}

@Composable
private fun NativeDataTableChevronIcon(expanded: Boolean, color: Color) {
    // The canvas's DrawScope is passed on as this, so the chevron is drawn inside the 10 dp box.
    Canvas(modifier = Modifier.size(10.dp)) { drawNativeDataTableChevron(color, expanded, this) }
}
