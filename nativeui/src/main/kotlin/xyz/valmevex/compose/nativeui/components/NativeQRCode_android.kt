package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.IntSize

public val nativeQRCodeIconImageSupported: Boolean = true

@Composable
public fun NativeQRCodeIconImage(
    src: String,
    modifier: Modifier,
    fillBounds: Boolean,
    rasterSize: IntSize?,
) {
    // fillBounds selects Fill, which stretches to the bounds. Otherwise Contain keeps the aspect
    // ratio.
    NativeImageRasterized(
        src = src,
        modifier = modifier,
        objectFit = if (fillBounds) NativeImageObjectFit.Fill else NativeImageObjectFit.Contain,
        rasterSize = rasterSize,
    )
}
