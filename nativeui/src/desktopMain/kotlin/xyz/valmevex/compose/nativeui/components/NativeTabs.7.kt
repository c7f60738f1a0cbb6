/*
 * Draws the overflow list of tab options as a material3 DropdownMenu, styled by the theme palette
 * and the size metrics. The caller owns the open flag. The menu shows while open is true, and this
 * code never changes open itself. It only reports back through onDismiss and onSelect, so the
 * caller decides whether to close the menu or switch tabs. Each option is matched against
 * source.activeKey to choose its weight and colors. Disabled options stay listed but cannot be
 * clicked.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

@Composable
private fun NativeOverflowMenu(
    options: List<NativeTabsOption>,
    open: Boolean,
    source: NativeTabsSource,
    dropdownShape: NativeTabsDropdownShape,
    metrics: NativeTabsMetrics,
    menuBackground: Color,
    onDismiss: () -> Unit,
    onSelect: (String) -> Unit,
) {
    val palette = NativeThemeDefaults.palette
    // Rounded follows the theme's small shape, None gives square corners, and Path uses
    // NavigationPathShape.
    val shape = when (dropdownShape) {
        NativeTabsDropdownShape.Rounded -> MaterialTheme.shapes.small
        NativeTabsDropdownShape.Path -> NavigationPathShape(6)
        NativeTabsDropdownShape.None -> RoundedCornerShape(0.dp)
    }
    // The menu width is fixed at metrics.overflowWidth and its height is capped at
    // metrics.overflowMaxHeight, with a 1.dp border in palette.divider. Dismissal only calls
    // onDismiss, so the menu stays open until the caller sets open to false.
    DropdownMenu(
        expanded = open,
        onDismissRequest = onDismiss,
        shape = shape,
        containerColor = menuBackground,
        border = BorderStroke(1.dp, palette.divider),
        modifier = Modifier.width(metrics.overflowWidth).heightIn(max = metrics.overflowMaxHeight),
    ) {
        // Selection is plain key equality with source.activeKey. If several options share that
        // key, every one of them renders as selected.
        options.forEach { option ->
            val selected = option.key == source.activeKey
            DropdownMenuItem(
                text = {
                    Text(
                        text = option.label,
                        fontSize = metrics.fontSize,
                        fontWeight = if (selected) FontWeight.Medium else FontWeight.Normal,
                        color = if (selected) palette.primary else palette.textSecondary,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                },
                leadingIcon = if (source.showIcons) {
                    {
                        Box(Modifier.size(metrics.iconSize)) {
                            // An option with no icon falls back to a fixed file icon name. The
                            // tint checks disabled before selected, so a disabled option that is
                            // also active gets textDisabled rather than primary.
                            NativeIcon(
                                name = option.icon ?: "i-ri:file-3-line",
                                tint = if (option.disabled) palette.textDisabled else if (selected) palette.primary else palette.textMuted,
                                modifier = Modifier.fillMaxSize(),
                                contentDescription = null,
                            )
                        }
                    }
                } else null,
                enabled = !option.disabled,
                onClick = { onSelect(option.key) },
            )
        }
    }
}
