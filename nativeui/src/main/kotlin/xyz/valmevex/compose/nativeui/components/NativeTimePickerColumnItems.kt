package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import xyz.valmevex.compose.nativeui.theme.NativeMetrics
import xyz.valmevex.compose.nativeui.theme.NativeMotion
import xyz.valmevex.compose.nativeui.theme.NativePalette

/**
 * Lazy content of a time picker column: one row per item, followed by a trailing "padding" item.
 */
internal fun LazyListScope.nativeTimePickerColumnItems(
    items: List<NativeTimeColumnItem>,
    selected: Int?,
    itemHoverBackground: Color,
    itemRestBackground: Color,
    motion: NativeMotion,
    palette: NativePalette,
    supportsMouseHover: Boolean,
    onSelect: (Int) -> Unit,
    firstColumn: Boolean,
    metrics: NativeMetrics,
    invalidActive: Boolean
) {
    itemsIndexed(
        items = items,
        key = { _, item -> nativeTimeColumnItemKey(item) }
    ) { index, _ ->
        NativeTimePickerItemContent(
            items = items,
            selected = selected,
            itemHoverBackground = itemHoverBackground,
            itemRestBackground = itemRestBackground,
            motion = motion,
            palette = palette,
            supportsMouseHover = supportsMouseHover,
            onSelect = { item -> onSelect(item.value) },
            firstColumn = firstColumn,
            metrics = metrics,
            invalidActive = invalidActive
        ).invoke(this, index)
    }
    // Lazy list keys must be unique, so nativeTimeColumnItemKey must never return "padding" for a
    // row.
    item(
        key = "padding"
    ) {
        NativeTimePickerPadding()
    }
}

// Trailing space of five rows, so the last item can still scroll to the top of the column.
@Composable
private fun NativeTimePickerPadding() {
    Spacer(Modifier.height(NativeTimePickerColumnPadding))
}

// Index 0 is AM, any other index is PM.
private fun selectAmPm(
    onSelect: Function1<String, Unit>,
    index: Int
) {
    // Negative indexes also map to "pm".
    onSelect(
        if (index == 0) {
            "am"
        } else {
            "pm"
        }
    )
}

/**
 * Draws a clock outline with a minute hand pointing up and an hour hand pointing right.
 */
private fun DrawScope.drawNativeTimePickerClockGlyph(
    color: Color
) {
    // The radius is inset by 1.2 so the 1.8-wide stroke, which extends 0.9 outward, stays inside
    // the bounds. In a 24×24 box the radius is 10.8 and the outer edge is at 11.7.
    drawCircle(
        color = color,
        radius = size.minDimension / 2f - 1.2f,
        style = Stroke(width = 1.8f)
    )
    // The minute hand is 22% of the height long, so 5.28 in a 24-high box.
    drawLine(
        color = color,
        start = this.center,
        end = Offset(
            x = this.center.x,
            y = this.center.y - (size.height * 0.22f)
        ),
        strokeWidth = 1.8f,
        cap = StrokeCap.Round
    )
    // The hour hand is 18% of the width, making it shorter than the minute hand.
    drawLine(
        color = color,
        start = this.center,
        end = Offset(
            x = this.center.x + (size.width * 0.18f),
            y = this.center.y
        ),
        strokeWidth = 1.8f,
        cap = StrokeCap.Round
    )
}
