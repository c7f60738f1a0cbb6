/*
 * Thin wrappers that forward a heading level from 1 to 4, plus modifier, type, prefix and
 * alignText, to NativeH, which does all layout and styling. The text overloads wrap the string in
 * a private helper that calls Material3 Text with no style argument, so its look depends on the
 * text style in effect inside NativeH's content slot. The content overloads pass the caller's
 * lambda through unchanged.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

// Native heading composables with defaults for modifier, type, prefix and alignment.
// The text overloads draw the string as plain Text in the heading style, as NativeH1 does.

@Composable
private fun NativeH2Text(text: String) = Text(text)

/**
 * Identical to NativeH2Text; the level only matters through which NativeHn overload calls it.
 */
@Composable
private fun NativeH3Text(text: String) = Text(text)

@Composable
private fun NativeH4Text(text: String) = Text(text)

@Composable
fun NativeH1(
    modifier: Modifier = Modifier,
    type: NativeTypographyType = NativeTypographyType.Default,
    prefix: NativeTypographyHeadingPrefix? = null,
    alignText: Boolean = false,
    content: @Composable () -> Unit,
) = NativeH(1, modifier, type, prefix, alignText, content)

/**
 * The string is captured by the trailing lambda, so NativeH receives the same content shape as the
 * lambda overloads, with level 2 as its first argument.
 */
@Composable
fun NativeH2(
    text: String,
    modifier: Modifier = Modifier,
    type: NativeTypographyType = NativeTypographyType.Default,
    prefix: NativeTypographyHeadingPrefix? = null,
    alignText: Boolean = false,
) = NativeH(2, modifier, type, prefix, alignText) { NativeH2Text(text) }

@Composable
fun NativeH2(
    modifier: Modifier = Modifier,
    type: NativeTypographyType = NativeTypographyType.Default,
    prefix: NativeTypographyHeadingPrefix? = null,
    alignText: Boolean = false,
    content: @Composable () -> Unit,
) = NativeH(2, modifier, type, prefix, alignText, content)

@Composable
fun NativeH3(
    text: String,
    modifier: Modifier = Modifier,
    type: NativeTypographyType = NativeTypographyType.Default,
    prefix: NativeTypographyHeadingPrefix? = null,
    alignText: Boolean = false,
) = NativeH(3, modifier, type, prefix, alignText) { NativeH3Text(text) }

@Composable
fun NativeH3(
    modifier: Modifier = Modifier,
    type: NativeTypographyType = NativeTypographyType.Default,
    prefix: NativeTypographyHeadingPrefix? = null,
    alignText: Boolean = false,
    content: @Composable () -> Unit,
) = NativeH(3, modifier, type, prefix, alignText, content)

/**
 * Same forwarding as the NativeH2 and NativeH3 text overloads, with level 4.
 */
@Composable
fun NativeH4(
    text: String,
    modifier: Modifier = Modifier,
    type: NativeTypographyType = NativeTypographyType.Default,
    prefix: NativeTypographyHeadingPrefix? = null,
    alignText: Boolean = false,
) = NativeH(4, modifier, type, prefix, alignText) { NativeH4Text(text) }
