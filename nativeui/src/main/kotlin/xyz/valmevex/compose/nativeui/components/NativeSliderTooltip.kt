/*
 * Draws two parts of a slider's decoration: a small rounded tooltip bubble holding one line of
 * text, and a full-size overlay that places one dot per mark value along the rail. Both take their
 * colours from the slider tokens in NativeThemeDefaults. The dot overlay turns each mark into a
 * display fraction and then into a translation. It passes the thumb size along so the dots line up
 * with the thumb's travel.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.max
import kotlin.ranges.ClosedFloatingPointRange
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * Keeps the bubble at least 35dp in each direction, and the text never wraps, so a longer label
 * widens the box instead of adding lines.
 */
@Composable
internal fun NativeSliderTooltip(
    modifier: Modifier = Modifier,
    text: String,
) {
    val tokens = NativeThemeDefaults.semantic.slider

    Box(
        modifier = modifier
            .defaultMinSize(minWidth = 35.dp, minHeight = 35.dp)
            .widthIn(min = 35.dp)
            .background(tokens.tooltipBackground, RoundedCornerShape(6.dp))
            .border(1.dp, tokens.tooltipBorder, RoundedCornerShape(6.dp))
            .padding(horizontal = 10.dp, vertical = 6.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = text,
            color = tokens.tooltipText,
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center,
            softWrap = false,
            maxLines = 1,
        )
    }
}

@Composable
internal fun NativeSliderMarkDots(
    markValues: List<Float>,
    disabled: Boolean,
    activeRange: ClosedFloatingPointRange<Float>?,
    spec: NativeSliderSpec,
    vertical: Boolean,
    railSize: IntSize,
    min: Float,
    max: Float,
    reverse: Boolean,
) {
    // Only the axis the slider runs along matters. A horizontal rail 200px wide with a 20px thumb
    // leaves 180px of travel, while a rail narrower than the thumb gives 0.
    val lengthPx = if (vertical) railSize.height.toFloat() else railSize.width.toFloat()
    val thumbPx = with(LocalDensity.current) { spec.thumbSize.toPx() }
    // Distance the thumb can travel along the rail, never negative.
    val railTravelPx = max(lengthPx - thumbPx, 0f)

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart,
    ) {
        markValues.forEach { mark ->
            val fraction = nativeSliderDisplayFraction(mark, min, max, reverse)
            // A mark counts as active only when activeRange is non-null and contains it, so a null
            // range leaves every dot inactive.
            NativeSliderMarkDot(
                disabled = disabled,
                active = activeRange?.contains(mark) == true,
                spec = spec,
                vertical = vertical,
                railSize = railSize,
                translation = if (vertical) {
                    nativeSliderMarkTranslation(fraction, railTravelPx, thumbPx, vertical = true)
                } else {
                    nativeSliderMarkTranslation(fraction, railTravelPx, thumbPx, vertical = false)
                },
            )
        }
    }
}
