/*
 * Draws one emoji by loading its SVG bytes from NativeTwemojiSvgResourceCache, parsing them with
 * Skia's SVGDOM into a painter, and centering that painter in a fixed-size box. The painter is
 * remembered per resource path and install root, so recomposition reuses the parsed SVG. If the
 * cache returns no bytes, the painter is null and the box stays empty.
 */
package xyz.valmevex.compose.nativetwemoji

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.jetbrains.skia.Data
import org.jetbrains.skia.svg.SVGDOM

@Composable
fun rememberNativeTwemojiPainter(resourcePath: String): Painter? {
    val installRoot = NativeTwemojiSource.installRoot
    // Keyed on the install root as well, so the painter is rebuilt when the emoji set is reinstalled.
    return remember(resourcePath, installRoot) {
        // Returning null from the remember block caches the miss too, so the lookup is not retried
        // until the path or the install root changes.
        val bytes = NativeTwemojiSvgResourceCache.bytes(resourcePath) ?: return@remember null
        // The painter always gets a density of 1, whatever the screen density is.
        NativeTwemojiSvgPainter(
            svgDom = SVGDOM(Data.makeFromBytes(bytes)),
            density = Density(1f),
        )
    }
}

@Composable
fun NativeTwemojiImage(
    twemoji: NativeTwemojiRef,
    modifier: Modifier = Modifier,
    size: Dp = 24.dp,
    contentDescription: String? = null,
) {
    val painter = rememberNativeTwemojiPainter(twemoji.resourcePath)
    Box(
        modifier = modifier.size(size),
        contentAlignment = Alignment.Center,
    ) {
        // Even without a painter, the Box keeps its size, so the surrounding layout does not shift
        // when an emoji is missing.
        if (painter != null) {
            Image(
                painter = painter,
                contentDescription = contentDescription ?: twemoji.name,
                modifier = Modifier.fillMaxSize(),
            )
        }
    }
}
