/*
 * Private helpers for popover layout and drawing on desktop. The section composable wraps content
 * in a Box that can fill the width, draws dividers behind it through drawNativePopoverDividers,
 * and pads the content. Default padding comes from the token's horizontal and vertical values. The
 * shadow modifier hands drawing to drawNativePopoverShadow inside drawWithCache. A Compose Color
 * is converted to a packed Skia ARGB int.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.graphics.Color
import kotlin.math.roundToInt
import xyz.valmevex.compose.nativeui.theme.NativePopoverTokens

@Composable
private fun NativePopoverSection(
    tokens: NativePopoverTokens,
    padding: PaddingValues,
    fillWidth: Boolean,
    dividerAtTop: Boolean = false,
    dividerAtBottom: Boolean = false,
    content: @Composable () -> Unit,
) {
    Box(
        modifier =
            Modifier
                .then(if (fillWidth) Modifier.fillMaxWidth() else Modifier)
                .drawBehind {
                    // This draw step comes before padding in the chain, so the dividers get the
                    // section's full bounds, padding included.
                    drawNativePopoverDividers(
                        dividerAtTop = dividerAtTop,
                        tokens = tokens,
                        dividerAtBottom = dividerAtBottom,
                        drawScope = this,
                    )
                }
                .padding(padding),
        contentAlignment = Alignment.TopStart,
    ) {
        content()
    }
}

private fun NativePopoverTokens.defaultPadding(): PaddingValues =
    PaddingValues(horizontal = paddingHorizontal, vertical = paddingVertical)

private fun Modifier.nativePopoverBoxShadow(
    elevation: Float,
    color: Color,
): Modifier =
    drawWithCache {
        drawNativePopoverShadow(elevation, color, this)
    }

/**
 * Each channel is scaled, then rounded, so a 0.5 red becomes 127.5 and then 128; makeARGB packs
 * the four bytes into one Skia colour int.
 */
private fun Color.toNativePopoverSkiaColor(): Int {
    // Scales a 0..1 colour channel to its 0..255 byte value.
    fun Float.channelToByte(): Int = (this * 255f).roundToInt()

    return org.jetbrains.skia.Color.makeARGB(
        alpha.channelToByte(),
        red.channelToByte(),
        green.channelToByte(),
        blue.channelToByte(),
    )
}
