/*
 * Holds all settings for one watermark layer as an immutable value with field-wise equality.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.Dp

/**
 * The id is the key under which the host state stores the spec, and the comparators fall back on
 * it. The content and image fields may each be null, and the image size fields may also be null.
 */
internal data class NativeWatermarkOverlaySpec(
    val id: Long,
    val content: String?,
    val image: String?,
    val cross: Boolean,
    val debug: Boolean,
    val width: Dp,
    val height: Dp,
    val zIndex: Float,
    val xGap: Dp,
    val yGap: Dp,
    val xOffset: Dp,
    val yOffset: Dp,
    val rotate: Float,
    val globalRotate: Float,
    val textAlign: NativeWatermarkTextAlign,
    val fontSize: Dp,
    val fontFamily: FontFamily?,
    val fontStyle: NativeWatermarkFontStyle,
    val fontWeight: Int,
    val fontColor: Color?,
    val lineHeight: Dp,
    val imageWidth: Dp?,
    val imageHeight: Dp?,
    val imageOpacity: Float,
)
