package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * Renders a fourth-level semantic heading.
 *
 * Headings support decorative prefixes. Plain text can be provided through [content], or through the convenience overload that accepts `text`.
 *
 * @param modifier Modifier applied to the heading wrapper.
 * @param type Semantic typography variant and color role.
 * @param prefix Optional native prefix rendered before the heading content.
 * @param alignText Whether prefix and content should use text-aligned vertical alignment.
 * @param content Heading content.
 */
@Composable
public fun NativeH4(
    modifier: Modifier = Modifier,
    type: NativeTypographyType = NativeTypographyType.Default,
    prefix: NativeTypographyHeadingPrefix? = null,
    alignText: Boolean = false,
    content: @Composable () -> Unit,
) {
    // Each fixed-level wrapper only pins the level and forwards everything else unchanged.
    NativeH(
        level = 4,
        modifier = modifier,
        type = type,
        prefix = prefix,
        alignText = alignText,
        content = content,
    )
}

/**
 * Renders a fifth-level semantic heading from plain text.
 *
 * @param text Heading text.
 * @param modifier Modifier applied to the heading wrapper.
 * @param type Semantic typography variant and color role.
 * @param prefix Optional native prefix rendered before the heading content.
 * @param alignText Whether prefix and content should use text-aligned vertical alignment.
 */
@Composable
public fun NativeH5(
    text: String,
    modifier: Modifier = Modifier,
    type: NativeTypographyType = NativeTypographyType.Default,
    prefix: NativeTypographyHeadingPrefix? = null,
    alignText: Boolean = false,
) {
    NativeH(
        level = 5,
        modifier = modifier,
        type = type,
        prefix = prefix,
        alignText = alignText,
    ) {
        // The text overload only wraps plain text in NativeText. Otherwise it behaves exactly like
        // the content overload.
        NativeText(text = text)
    }
}

/**
 * Renders a fifth-level semantic heading.
 *
 * Headings support decorative prefixes. Plain text can be provided through [content], or through the convenience overload that accepts `text`.
 *
 * @param modifier Modifier applied to the heading wrapper.
 * @param type Semantic typography variant and color role.
 * @param prefix Optional native prefix rendered before the heading content.
 * @param alignText Whether prefix and content should use text-aligned vertical alignment.
 * @param content Heading content.
 */
@Composable
public fun NativeH5(
    modifier: Modifier = Modifier,
    type: NativeTypographyType = NativeTypographyType.Default,
    prefix: NativeTypographyHeadingPrefix? = null,
    alignText: Boolean = false,
    content: @Composable () -> Unit,
) {
    NativeH(
        level = 5,
        modifier = modifier,
        type = type,
        prefix = prefix,
        alignText = alignText,
        content = content,
    )
}

/**
 * Renders a sixth-level semantic heading from plain text.
 *
 * @param text Heading text.
 * @param modifier Modifier applied to the heading wrapper.
 * @param type Semantic typography variant and color role.
 * @param prefix Optional native prefix rendered before the heading content.
 * @param alignText Whether prefix and content should use text-aligned vertical alignment.
 */
@Composable
public fun NativeH6(
    text: String,
    modifier: Modifier = Modifier,
    type: NativeTypographyType = NativeTypographyType.Default,
    prefix: NativeTypographyHeadingPrefix? = null,
    alignText: Boolean = false,
) {
    NativeH(
        level = 6,
        modifier = modifier,
        type = type,
        prefix = prefix,
        alignText = alignText,
    ) {
        NativeText(text = text)
    }
}

/**
 * Renders a sixth-level semantic heading.
 *
 * Headings support decorative prefixes. Plain text can be provided through [content], or through the convenience overload that accepts `text`.
 *
 * @param modifier Modifier applied to the heading wrapper.
 * @param type Semantic typography variant and color role.
 * @param prefix Optional native prefix rendered before the heading content.
 * @param alignText Whether prefix and content should use text-aligned vertical alignment.
 * @param content Heading content.
 */
@Composable
public fun NativeH6(
    modifier: Modifier = Modifier,
    type: NativeTypographyType = NativeTypographyType.Default,
    prefix: NativeTypographyHeadingPrefix? = null,
    alignText: Boolean = false,
    content: @Composable () -> Unit,
) {
    NativeH(
        level = 6,
        modifier = modifier,
        type = type,
        prefix = prefix,
        alignText = alignText,
        content = content,
    )
}

/**
 * Renders a semantic heading at the given level.
 *
 * Headings support decorative prefixes.
 *
 * @param level Heading level, clamped to the range 1..6.
 * @param modifier Modifier applied to the heading wrapper.
 * @param type Semantic typography variant and color role.
 * @param prefix Optional native prefix rendered before the heading content.
 * @param alignText Whether prefix and content should use text-aligned vertical alignment.
 * @param content Heading content.
 */
@Composable
public fun NativeH(
    level: Int,
    modifier: Modifier = Modifier,
    type: NativeTypographyType = NativeTypographyType.Default,
    prefix: NativeTypographyHeadingPrefix? = null,
    alignText: Boolean = false,
    content: @Composable () -> Unit,
) {
    // Out-of-range levels never throw: 0 or a negative level renders as level 1, and 9 renders as
    // level 6.
    val safeLevel = level.coerceIn(1, 6)
    val typography = NativeThemeDefaults.semantic.typography
    // Margins and the prefix are sized from this one spec, so they always match the clamped level
    // rather than the requested one.
    val spec = nativeTypographyHeadingSpec(typography, safeLevel)

    // The spec's top and bottom margins go on the outer block, so they sit outside the caller's
    // modifier; the bar prefix and the heading style come from nativeHBlock.
    NativeTypographyBlock(
        modifier = modifier,
        marginTop = spec.marginTop,
        marginBottom = spec.marginBottom,
    ) {
        nativeHBlock(
            tokens = typography,
            type = type,
            prefix = prefix,
            alignText = alignText,
            spec = spec,
            content = content,
        )
    }
}
