/*
 * Renders content through NativeSpace using CSS flexbox-style options. The size becomes a
 * horizontal and vertical gap pair, the justify and align strings are normalized and matched
 * against fixed keyword lists, and the ambient layout direction sets right-to-left ordering.
 * Unknown justify keywords fall back to Start, while unknown or missing align keywords become
 * null, which is then treated like stretch.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

/** Resolves a preset or explicit flex size to horizontal and vertical gaps. */
private fun NativeFlexSize.resolve(): NativeFlexGap =
    when (this) {
        NativeFlexSize.Small -> NativeFlexGap(horizontal = 8.dp, vertical = 4.dp)
        NativeFlexSize.Medium -> NativeFlexGap(horizontal = 12.dp, vertical = 8.dp)
        NativeFlexSize.Large -> NativeFlexGap(horizontal = 16.dp, vertical = 12.dp)
        is NativeFlexSize.Number -> NativeFlexGap(horizontal = value, vertical = value)
        is NativeFlexSize.Pair -> NativeFlexGap(horizontal = horizontal, vertical = vertical)
    }

/**
 * Trims, lower-cases and turns underscores and spaces into hyphens, so " Space_Between " becomes
 * "space-between" before matching.
 */
private fun normalizeCssAxisValue(value: String): String =
    value.trim().lowercase().replace("_", "-").replace(" ", "-")

/**
 * Never fails: "normal" and any unrecognized keyword both yield Start, so a misspelled value
 * aligns content to the start.
 */
private fun nativeFlexJustify(justify: String): NativeSpaceJustify =
    when (normalizeCssAxisValue(justify)) {
        "flex-start", "start", "left" -> NativeSpaceJustify.Start
        "flex-end", "end", "right" -> NativeSpaceJustify.End
        "center" -> NativeSpaceJustify.Center
        "space-between" -> NativeSpaceJustify.SpaceBetween
        "space-around" -> NativeSpaceJustify.SpaceAround
        "space-evenly" -> NativeSpaceJustify.SpaceEvenly
        "normal" -> NativeSpaceJustify.Start
        else -> NativeSpaceJustify.Start
    }

/**
 * One table serves both axes, so "top" and "left" both mean Start; a null input or an unknown
 * keyword returns null.
 */
private fun nativeFlexAlign(align: String?): NativeSpaceAlign? =
    align
        ?.let(::normalizeCssAxisValue)
        ?.let { value ->
            when (value) {
                "flex-start", "start", "top", "left" -> NativeSpaceAlign.Start
                "flex-end", "end", "bottom", "right" -> NativeSpaceAlign.End
                "center" -> NativeSpaceAlign.Center
                "stretch", "normal" -> NativeSpaceAlign.Stretch
                "baseline" -> NativeSpaceAlign.Baseline
                else -> null
            }
        }

/**
 * CSS-native-style Flex entrypoint.
 *
 * It accepts CSS-like axis strings and resolves them to [NativeSpace] enums.
 */
@Composable
fun NativeFlex(
    modifier: Modifier = Modifier,
    align: String? = null,
    inline: Boolean = false,
    justify: String = "start",
    size: NativeFlexSize = NativeFlexSize.Medium,
    vertical: Boolean = false,
    reverse: Boolean = false,
    wrap: Boolean = true,
    content: @Composable () -> Unit,
) {
    // Medium, the default, resolves to 12 dp horizontally and 8 dp vertically; a Number value uses
    // the same gap on both axes.
    val gap = size.resolve()
    // Read from the composition locals, so an Rtl context reaches NativeSpace as rightToLeft =
    // true.
    val direction = LocalLayoutDirection.current
    val nativeAlign = nativeFlexAlign(align)
    // Unset or stretch alignment fills the cross axis.
    val stretchCrossAxis = nativeAlign == null || nativeAlign == NativeSpaceAlign.Stretch
    // horizontalSize always takes the horizontal gap and verticalSize the vertical one, even when vertical is
    // true.
    NativeSpace(
        modifier = modifier,
        vertical = vertical,
        horizontalSize = gap.horizontal,
        verticalSize = gap.vertical,
        wrap = wrap,
        inline = inline,
        reverse = reverse,
        rightToLeft = direction == LayoutDirection.Rtl,
        align = nativeAlign,
        justify = nativeFlexJustify(justify),
        stretchCrossAxis = stretchCrossAxis,
        content = content,
    )
}
