/*
 * Works out popselect menu metrics from theme tokens: a menu width measured from the node labels,
 * plus an item height and font size for each NativeSize. The width path measures every group and
 * option label, keeps the widest, adds fixed dp extras for insets, padding, checkmark and icon
 * slots, and clamps the total. The two size lookups read theme metrics and select tokens directly
 * and keep no state.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

// Widest label plus paddings, checkmark and icon space, kept between the popselect min and max width.
@Composable
internal fun rememberPopselectMenuWidth(
    nodes: List<NativePopselectMenuNode>,
    itemFontSize: androidx.compose.ui.unit.TextUnit,
    showCheckmark: Boolean,
): Dp {
    val textMeasurer = rememberTextMeasurer()
    val density: Density = LocalDensity.current
    val tokens = NativeThemeDefaults.semantic.select
    // Labels are re-measured only when nodes or itemFontSize change. The icon check and the extras
    // below are recomputed on every composition.
    val measuredTextWidthPx =
        remember(nodes, itemFontSize) {
            // Group labels are measured in medium weight and option labels in normal weight. An
            // empty node list yields 0 px, so the width is the extras alone, raised to the minimum
            // if needed.
            nodes.maxOfOrNull { node ->
                val label = when (node) {
                    is NativePopselectMenuNode.Group -> node.label
                    is NativePopselectMenuNode.Option -> node.item.label
                }
                textMeasurer
                    .measure(
                        text = AnnotatedString(label),
                        style = TextStyle(
                            fontSize = itemFontSize,
                            fontWeight = if (node is NativePopselectMenuNode.Group) FontWeight.Medium else FontWeight.Normal,
                        ),
                    ).size
                    .width
            } ?: 0
        }
    // One icon anywhere reserves the icon slot for every row.
    val hasIcon = nodes.any { it is NativePopselectMenuNode.Option && it.item.icon != null }
    val checkmarkWidth = if (showCheckmark) {
        tokens.menuOptionCheckExtraWidth + NativePopselectCheckmarkWidth
    } else {
        0.dp
    }
    val iconWidth =
        if (hasIcon) {
            NativePopselectOptionIconWidth + NativePopselectOptionIconGap
        } else {
            0.dp
        }
    // Inset and padding apply to both sides of a row, so each is doubled.
    val extraWidth =
        tokens.menuOptionBackgroundInset * 2 +
            tokens.menuOptionHorizontalPadding * 2 + checkmarkWidth +
            iconWidth
    // The measurer returns pixels, so the text width is converted to dp before the dp extras are
    // added.
    val measured = with(density) { measuredTextWidthPx.toDp() } + extraWidth
    // However short or long the labels are, the result never falls below NativePopselectMinWidth
    // or rises above NativePopselectMaxMeasuredWidth.
    return measured.coerceIn(NativePopselectMinWidth, NativePopselectMaxMeasuredWidth)
}

/**
 * The when has no else branch, so adding a NativeSize value stops this from compiling until a
 * height is chosen for it.
 */
@Composable
internal fun popselectItemHeight(size: NativeSize): Dp {
    val metrics = NativeThemeDefaults.metrics
    return when (size) {
        NativeSize.Tiny -> metrics.heightTiny
        NativeSize.Small -> metrics.heightSmall
        NativeSize.Medium -> metrics.heightMedium
        NativeSize.Large -> metrics.heightLarge
    }
}

@Composable
internal fun popselectItemFontSize(size: NativeSize): androidx.compose.ui.unit.TextUnit {
    val tokens = NativeThemeDefaults.semantic.select
    return when (size) {
        NativeSize.Tiny -> tokens.menuFontSizeTiny
        NativeSize.Small -> tokens.menuFontSizeSmall
        NativeSize.Medium -> tokens.menuFontSizeMedium
        NativeSize.Large -> tokens.menuFontSizeLarge
    }
}
