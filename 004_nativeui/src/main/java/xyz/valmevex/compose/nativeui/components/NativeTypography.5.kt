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
    val spec = typography.nativeTypographyHeadingSpec(safeLevel)

    // The spec's top and bottom margins go on the outer block, so they sit outside the caller's
    // modifier and the full-width container.
    NativeTypographyBlock(
        modifier = modifier,
        top = spec.marginTop,
        bottom = spec.marginBottom,
    ) {
        NativeTypographyContainer(
            type = type,
            typography = typography,
            newLine = false,
            alignText = alignText,
            modifier = Modifier.fillMaxWidth(),
        ) {
            if (prefix != null) {
                // The prefix gets a fixed 2.dp on top of the theme inset as its trailing gap. For
                // example, an inset of 8.dp gives 10.dp between prefix and content. With no prefix
                // there is neither box nor gap.
                Box(modifier = Modifier.padding(end = typography.spaceInset1 + 2.dp)) {
                    // The same spec is passed on so the prefix can be sized to the heading level.
                    NativeHeadingPrefix(prefix = prefix, type = type, spec = spec)
                }
            }
            if (alignText) {
                // With alignText, the content lines up with the prefix by its first text baseline
                // instead of the container's default alignment.
                Box(modifier = Modifier.alignByBaseline()) {
                    content()
                }
            } else {
                // Without alignText, content is placed unwrapped and keeps the container's default
                // alignment.
                content()
            }
        }
    }
}
