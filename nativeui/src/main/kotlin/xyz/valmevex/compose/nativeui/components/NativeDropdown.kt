package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

// Animation tunables for [NativeDropdown]. Static constants only — none
// of these depend on dropdown content, style, or runtime values.

// Timing `cubic-bezier(0.4, 0, 0.2, 1)`.
private val NativeDropdownEaseInOut = CubicBezierEasing(0.4f, 0.0f, 0.2f, 1.0f)

// Timing `cubic-bezier(0, 0, 0.2, 1)`.
private val NativeDropdownEaseOut = CubicBezierEasing(0.0f, 0.0f, 0.2f, 1.0f)

// Timing `cubic-bezier(0.4, 0, 1, 1)`.
private val NativeDropdownEaseIn = CubicBezierEasing(0.4f, 0.0f, 1.0f, 1.0f)

// Transition duration in milliseconds.
internal const val NativeDropdownTransitionMillis = 150

// Delay in milliseconds before unmounting the popup.
internal const val NativeDropdownUnmountDelayMillis = 190

// Panel scale in the hidden state.
internal const val NativeDropdownPanelHiddenScale = 0.85f

// Maps a [NativeDropdownPlacement] to the matching [NativePopupPlacement].
internal fun NativeDropdownPlacement.toNativePopupPlacement(): NativePopupPlacement =
    when (this) {
        // The mapping is one-to-one by name. Because the when is exhaustive, adding a placement to
        // either enum breaks compilation until this mapping is updated.
        NativeDropdownPlacement.TopStart -> NativePopupPlacement.TopStart
        NativeDropdownPlacement.Top -> NativePopupPlacement.Top
        NativeDropdownPlacement.TopEnd -> NativePopupPlacement.TopEnd
        NativeDropdownPlacement.RightStart -> NativePopupPlacement.RightStart
        NativeDropdownPlacement.Right -> NativePopupPlacement.Right
        NativeDropdownPlacement.RightEnd -> NativePopupPlacement.RightEnd
        NativeDropdownPlacement.BottomStart -> NativePopupPlacement.BottomStart
        NativeDropdownPlacement.Bottom -> NativePopupPlacement.Bottom
        NativeDropdownPlacement.BottomEnd -> NativePopupPlacement.BottomEnd
        NativeDropdownPlacement.LeftStart -> NativePopupPlacement.LeftStart
        NativeDropdownPlacement.Left -> NativePopupPlacement.Left
        NativeDropdownPlacement.LeftEnd -> NativePopupPlacement.LeftEnd
    }

// Size spec for the given [size]. Non-null [optionTextSizeOverride] and
// [optionIconSizeOverride] replace the spec's text and icon sizes.
internal fun dropdownSizeSpec(
    size: NativeDropdownSize,
    optionTextSizeOverride: Int? = null,
    optionIconSizeOverride: Dp? = null,
): NativeDropdownSizeSpec {
    val base = when (size) {
        // Small and Medium differ only in the first and third arguments; the remaining values are
        // shared.
        NativeDropdownSize.Small -> NativeDropdownSizeSpec(28.dp, 14, 14.dp, 0.dp, 4.dp, 14.dp, 36.dp, 14.dp, 32.dp)
        NativeDropdownSize.Medium -> NativeDropdownSizeSpec(34.dp, 14, 16.dp, 0.dp, 4.dp, 14.dp, 36.dp, 14.dp, 32.dp)
        NativeDropdownSize.Large -> NativeDropdownSizeSpec(40.dp, 15, 16.dp, 0.dp, 4.dp, 16.dp, 40.dp, 16.dp, 36.dp)
        NativeDropdownSize.Huge -> NativeDropdownSizeSpec(46.dp, 16, 18.dp, 0.dp, 4.dp, 16.dp, 40.dp, 16.dp, 36.dp)
    }
    // Only the text and icon sizes can be overridden; every other field keeps the size's base
    // value. A null override keeps the base value.
    return base.copy(
        textSize = optionTextSizeOverride ?: base.textSize,
        iconSize = optionIconSizeOverride ?: base.iconSize,
    )
}

// Maximum label length in characters for each size.
private fun dropdownMaxLabelChars(size: NativeDropdownSize): Int =
    when (size) {
        // The cap grows by one character for each size step, from 12 for Small to 15 for Huge.
        NativeDropdownSize.Small -> 12
        NativeDropdownSize.Medium -> 13
        NativeDropdownSize.Large -> 14
        NativeDropdownSize.Huge -> 15
    }

// Returns the panel's transform origin for the given placement (0..1 fractions):
// the edge that faces the anchor.
internal fun dropdownTransformOrigin(placement: NativeDropdownPlacement): TransformOrigin =
    when (placement) {
        // For top placements the panel sits above the anchor, so it scales from the middle of its
        // bottom edge. For example, TransformOrigin(0.5f, 1f) is half the width across and the
        // full height down.
        NativeDropdownPlacement.TopStart,
        NativeDropdownPlacement.Top,
        NativeDropdownPlacement.TopEnd -> TransformOrigin(0.5f, 1f)

        // For right placements the panel scales from the middle of its left edge, the edge that
        // faces the anchor.
        NativeDropdownPlacement.RightStart,
        NativeDropdownPlacement.Right,
        NativeDropdownPlacement.RightEnd -> TransformOrigin(0f, 0.5f)

        NativeDropdownPlacement.BottomStart,
        NativeDropdownPlacement.Bottom,
        NativeDropdownPlacement.BottomEnd -> TransformOrigin(0.5f, 0f)

        NativeDropdownPlacement.LeftStart,
        NativeDropdownPlacement.Left,
        NativeDropdownPlacement.LeftEnd -> TransformOrigin(1f, 0.5f)
    }

// Flattens the options into list items, skipping hidden nodes and expanding
// the visible children of visible groups after their header.
internal fun flattenDropdownItems(options: List<NativeDropdownNode>): List<NativeDropdownListItem> {
    // Items keep the order of the input, and each group's children follow directly after its
    // header.
    val items = mutableListOf<NativeDropdownListItem>()
    options.forEach { node ->
        when (node) {
            is NativeDropdownOption -> {
                if (node.show) items.add(NativeDropdownListItem.OptionEntry(node))
            }

            is NativeDropdownGroupOption -> {
                // A hidden group drops its header and every child, even children whose own show
                // flag is true.
                if (!node.show) return@forEach
                // The header is added even when none of its children are visible, so a group can
                // appear as a header with nothing under it.
                items.add(NativeDropdownListItem.GroupHeaderEntry(node))
                node.children.forEach { child ->
                    if (child.show) items.add(NativeDropdownListItem.OptionEntry(child))
                }
            }

            is NativeDropdownDividerOption -> {
                if (node.show) items.add(NativeDropdownListItem.DividerEntry(node))
            }

            is NativeDropdownRenderOption -> {
                if (node.show) items.add(NativeDropdownListItem.RenderEntry(node))
            }
        }
    }
    return items
}

// Returns a stable key for a menu list item. Prefixes by variant to avoid
// collisions between different item types.
internal fun dropdownListItemKey(item: NativeDropdownListItem): String =
    when (item) {
        is NativeDropdownListItem.OptionEntry -> "option-${item.option.key}"
        is NativeDropdownListItem.GroupHeaderEntry -> "group-${item.group.key}"
        is NativeDropdownListItem.DividerEntry -> "divider-${item.divider.key}"
        is NativeDropdownListItem.RenderEntry -> "render-${item.render.key}"
    }

// Estimates the maximum pixel width needed to render any menu label in
// [options] using the given [textMeasurer] and [textStyle].
internal fun estimateDropdownLabelWidthPx(
    options: List<NativeDropdownNode>,
    textMeasurer: TextMeasurer,
    textStyle: TextStyle,
): Int {
    var maxWidth = 0
    // Measures the flattened list, so hidden options and hidden groups never widen the menu. Group
    // headers are measured at Medium weight, which can make them wider than an option with the
    // same text.
    flattenDropdownItems(options).forEach { item ->
        when (item) {
            is NativeDropdownListItem.OptionEntry ->
                maxWidth = maxOf(
                    maxWidth,
                    textMeasurer.measure(
                        text = AnnotatedString(item.option.label),
                        style = textStyle,
                    ).size.width,
                )

            is NativeDropdownListItem.GroupHeaderEntry ->
                maxWidth = maxOf(
                    maxWidth,
                    textMeasurer.measure(
                        text = AnnotatedString(item.group.label),
                        style = textStyle.copy(fontWeight = FontWeight.Medium),
                    ).size.width,
                )

            is NativeDropdownListItem.DividerEntry,
            is NativeDropdownListItem.RenderEntry -> Unit
        }
    }
    // Returns 0 when no visible option or header exists, such as an empty list or one holding only
    // dividers and render entries.
    return maxWidth
}

// Estimates the maximum character count of any menu label in [options].
internal fun estimateDropdownLabelMaxChars(options: List<NativeDropdownNode>): Int {
    var maxChars = 0
    flattenDropdownItems(options).forEach { item ->
        when (item) {
            is NativeDropdownListItem.OptionEntry ->
                maxChars = maxOf(maxChars, item.option.label.length)

            is NativeDropdownListItem.GroupHeaderEntry ->
                maxChars = maxOf(maxChars, item.group.label.length)

            is NativeDropdownListItem.DividerEntry,
            is NativeDropdownListItem.RenderEntry -> Unit
        }
    }
    // Counts UTF-16 code units through String.length, so a surrogate pair counts as two. Returns 0
    // when there is no visible labeled item.
    return maxChars
}

// Returns whether any option, including group children, shows an icon:
// its own icon or one drawn by [renderIcon].
internal fun menuShowsIcon(
    options: List<NativeDropdownNode>,
    renderIcon: (@Composable (NativeDropdownOption) -> Unit)?,
): Boolean = options.any { node ->
    when (node) {
        is NativeDropdownOption -> node.show && (renderIcon != null || node.icon != null)
        is NativeDropdownGroupOption -> node.show && node.children.any { it.show && (renderIcon != null || it.icon != null) }
        is NativeDropdownDividerOption -> false
        is NativeDropdownRenderOption -> false
    }
}
