/*
 * Builds blockquote and list composables on top of shared helpers, and each text overload wraps
 * its string in NativeText before delegating to the content overload. The blockquote sizes its box
 * to the content's intrinsic height, so its fillMaxHeight rules span only the quote. NativeUl and
 * NativeOl both delegate to NativeListContainer and differ in the ordered flag, and NativeOl also
 * hands its content a numbering counter through a composition local.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults


@Composable
fun NativeBlockquote(
    text: String,
    modifier: Modifier = Modifier,
    alignText: Boolean = false
) {
    NativeBlockquote(modifier = modifier, alignText = alignText) {
        NativeText(text = text)
    }
}

@Composable
fun NativeBlockquote(
    modifier: Modifier = Modifier,
    alignText: Boolean = false,
    content: @Composable () -> Unit
) {
    // Only blockquotePrefixColor is read from these tokens, and it colours every rule bar.
    val tokens = NativeThemeDefaults.semantic.typography

    // The modifier and two 12dp values are passed positionally to NativeTypographyBlock, which
    // hosts the quote box.
    NativeTypographyBlock(
        modifier,
        12.dp,
        12.dp
    ) {
        // The rules fill the height of the quoted text, not of the space the parent offers.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(IntrinsicSize.Min)
                .padding(12.dp)
        ) {
            // Content is offset from the side that carries the rules: 12dp at the end when
            // alignText is true, otherwise 14dp at the start.
            if (alignText) {
                Box(
                    modifier = Modifier.align(Alignment.TopStart).fillMaxWidth().padding(end = 12.dp)
                ) {
                    content()
                }
            } else {
                Box(
                    modifier = Modifier.align(Alignment.TopStart).fillMaxWidth().padding(start = 14.dp)
                ) {
                    content()
                }
            }

            // Each branch draws two 2dp rounded bars in the same colour on one edge. The first is
            // padded 12dp on all sides before being sized, so it sits 12dp in from the edge and
            // 12dp short at top and bottom. The second runs flush along the edge over the full
            // height.
            if (alignText) {
                Box(
                    modifier =
                        Modifier
                            .align(Alignment.CenterEnd)
                            .padding(12.dp)
                            .fillMaxHeight()
                            .width(2.dp)
                            .clip(RoundedCornerShape(50))
                            .background(tokens.blockquotePrefixColor)
                )

                Box(
                    modifier =
                        Modifier
                            .align(Alignment.CenterEnd)
                            .fillMaxHeight()
                            .width(2.dp)
                            .clip(RoundedCornerShape(50))
                            .background(tokens.blockquotePrefixColor)
                )
            } else {
                // These bars mirror the end-aligned pair, placed on the start edge instead.
                Box(
                    modifier =
                        Modifier
                            .align(Alignment.CenterStart)
                            .padding(12.dp)
                            .fillMaxHeight()
                            .width(2.dp)
                            .clip(RoundedCornerShape(50))
                            .background(tokens.blockquotePrefixColor)
                )

                Box(
                    modifier =
                        Modifier
                            .align(Alignment.CenterStart)
                            .fillMaxHeight()
                            .width(2.dp)
                            .clip(RoundedCornerShape(50))
                            .background(tokens.blockquotePrefixColor)
                )
            }
        }
    }
}

/**
 * This list uses the same container as NativeOl, but with ordered set to false and no counter
 * provided.
 */
@Composable
fun NativeUl(
    modifier: Modifier = Modifier,
    alignText: Boolean = false,
    content: @Composable ColumnScope.() -> Unit
) {
    NativeListContainer(
        modifier = modifier,
        ordered = false,
        alignText = alignText,
        content = content
    )
}

@Composable
fun NativeOl(
    modifier: Modifier = Modifier,
    alignText: Boolean = false,
    start: Int = 1,
    content: @Composable ColumnScope.() -> Unit
) {
    // The counter is keyed on start, so the same instance survives recompositions and is replaced
    // only when start changes.
    val counter = remember(start) { NativeOrderedListCounter(start) }

    // Restart numbering on every recomposition so items are counted from `start` again.
    counter.nextIndex = start

    // Content reading LocalNativeOrderedListCounter gets this counter, and the reset above runs
    // first, so composition of the content begins with nextIndex equal to start.
    CompositionLocalProvider(LocalNativeOrderedListCounter provides counter) {
        NativeListContainer(
            modifier = modifier,
            ordered = true,
            alignText = alignText,
            content = content
        )
    }
}

/**
 * This is a text shorthand for a list item that puts a NativeText inside the content overload.
 */
@Composable
fun NativeLi(text: String, modifier: Modifier = Modifier) {
    NativeLi(modifier = modifier) {
        NativeText(text = text)
    }
}
