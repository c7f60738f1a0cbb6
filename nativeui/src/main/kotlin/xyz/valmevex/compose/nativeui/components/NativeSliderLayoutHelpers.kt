/*
 * Turns slider state into layout numbers. Measured tooltip and label sizes live in MutableState:
 * the write helpers store them and the offset helpers read them back, so each offset uses the last
 * stored size. Rail translations scale one half of a packed size by progress inside a graphics
 * layer. Dot and label offsets center an item on a translation along one axis, and tooltip values
 * display as rounded integers.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import kotlin.math.roundToInt

// Small helpers that read and write measured sizes, compute tooltip, rail, dot and label
// offsets, and format tooltip values.

/**
 * 读取提示气泡测量到的尺寸。
 */
private fun readTooltipSize(tooltipSize: MutableState<IntSize>): IntSize {
    return tooltipSize.value
}

/**
 * 记录提示气泡测量到的尺寸（由 onSizeChanged 回调写入）。
 */
private fun writeTooltipSize(tooltipSize: MutableState<IntSize>, size: IntSize) {
    tooltipSize.value = size
}

/**
 * 竖向滑条中提示气泡的偏移：横向位置固定为 0，纵向跟随滑块。
 */
private fun Density.tooltipOffset(
    placement: NativeSliderTooltipPlacement,
    thumbOffsetY: Float,
    thumbPx: Float,
    railSize: IntSize,
    tooltipGapPx: Float,
    tooltipSize: MutableState<IntSize>,
): IntOffset =
    nativeSliderTooltipOffset(
        placement,
        0f,
        thumbOffsetY,
        thumbPx,
        readTooltipSize(tooltipSize),
        railSize,
        tooltipGapPx,
    )

/**
 * roundToInt rounds ties upward, so 2.5 shows as "3"; a NaN value throws instead.
 */
private fun formatValueTooltip(value: Float): String = value.roundToInt().toString()

private fun applyRailTranslationY(railSize: Long, progress: Float, layer: GraphicsLayerScope) {
    // The low 32 bits hold the height, as in IntSize packing. The result is negated so the rail
    // moves up as progress grows: height 200 at progress 0.25 gives -50.
    val h = (railSize and 0xFFFFFFFFL).toInt()
    layer.translationY = -(h * progress)
}

private fun applyRailTranslationX(railSize: Long, progress: Float, layer: GraphicsLayerScope) {
    // The high 32 bits hold the width: width 300 at progress 0.5 gives 150.
    val w = (railSize shr 32).toInt()
    layer.translationX = (w * progress)
}

private fun readShadowElevation(shadowElevation: State<Float>): Float {
    return shadowElevation.value
}

// 竖向：刻度点在横向居中，沿 Y 方向按 translation 定位。
private fun Density.dotOffsetAlongX(size: IntSize, dotSizePx: Int, translation: Float): IntOffset {
    // Subtracting half the dot centers it on the translation: a dot of 8 at 100 gives y 96, and
    // width 40 gives x 16.
    val yOffset = (translation - dotSizePx / 2f).roundToInt()
    return IntOffset(
        ((size.width - dotSizePx) / 2f).roundToInt(),
        yOffset,
    )
}

// 横向：刻度点沿 X 方向按 translation 定位，在纵向居中。
private fun Density.dotOffsetAlongY(translation: Float, dotSizePx: Int, size: IntSize): IntOffset {
    val xOffset = (translation - dotSizePx / 2f).roundToInt()
    return IntOffset(
        xOffset,
        ((size.height - dotSizePx) / 2f).roundToInt(),
    )
}

/**
 * 读取标签测量到的尺寸。
 */
private fun readItemSize(itemSizes: MutableState<IntSize>): IntSize {
    return itemSizes.value
}

/**
 * 记录标签测量到的尺寸（由 onSizeChanged 回调写入）。
 */
private fun writeItemSize(itemSizes: MutableState<IntSize>, size: IntSize) {
    itemSizes.value = size
}

private fun Density.labelOffsetY(translation: Float, itemSizes: MutableState<IntSize>): IntOffset {
    val h = readItemSize(itemSizes).height
    // Example: a label of height 20 at translation 50 lands at y 40.
    val centerY = (translation - (h / 2f)).roundToInt()
    return IntOffset(0, centerY)
}

private fun Density.labelOffsetX(translation: Float, itemSizes: MutableState<IntSize>): IntOffset {
    val w = readItemSize(itemSizes).width
    val centerX = (translation - (w / 2f)).roundToInt()
    return IntOffset(centerX, 0)
}
