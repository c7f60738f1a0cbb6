/*
 * Places one slider mark label along the track by shifting it by the given translation minus half
 * its measured size, so its centre rather than its start sits at that point. Vertical sliders
 * shift along y, horizontal ones along x.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import kotlin.math.roundToInt
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

// Label drawn beside a slider mark, centred on the mark's position along the track
// using the label's own measured size.
@Composable
internal fun NativeSliderMarkLabelItem(
    mark: NativeSliderMark,
    value: Float,
    disabled: Boolean,
    active: Boolean,
    vertical: Boolean,
    translation: Float,
) {
    val tokens = NativeThemeDefaults.semantic.slider
    val textColor = if (active) tokens.markTextActive else tokens.markText
    // Keyed on value and orientation, so either change resets the size to zero and the label is
    // offset by the full translation until onSizeChanged reports the new size.
    var itemSize by remember(value, vertical) { mutableStateOf(IntSize.Zero) }
    if (vertical) {
        Box(
            modifier = Modifier
                .onSizeChanged { itemSize = it }
                .offset { IntOffset(0, (translation - itemSize.height / 2f).roundToInt()) },
        ) {
            NativeSliderMarkContent(mark, value, textColor)
        }
    } else {
        Box(
            modifier = Modifier
                .onSizeChanged { itemSize = it }
                .offset { IntOffset((translation - itemSize.width / 2f).roundToInt(), 0) },
            contentAlignment = Alignment.TopCenter,
        ) {
            NativeSliderMarkContent(mark, value, textColor)
        }
    }
}
