/*
 * Draws one selectable row of a time picker column inside a lazy list. The row compares its item's
 * value with the selected value to decide if it is active, and tracks pointer hover in local
 * state. Both feed animated background and text colors that share the motion's mid duration and
 * ease-out curve. A click reports the item through onSelect unless the item is disabled.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import xyz.valmevex.compose.nativeui.theme.NativeMetrics
import xyz.valmevex.compose.nativeui.theme.NativeMotion
import xyz.valmevex.compose.nativeui.theme.NativePalette

@Composable
internal fun LazyItemScope.NativeTimePickerColumnItem(
    item: NativeTimeColumnItem,
    selected: Int?,
    palette: NativePalette,
    itemHoverBackground: Color,
    itemRestBackground: Color,
    motion: NativeMotion,
    metrics: NativeMetrics,
    firstColumn: Boolean,
    invalidActive: Boolean,
    onSelect: (NativeTimeColumnItem) -> Unit,
) {
    // The row is active when the selected value equals this item's value.
    val isActive = selected == item.value
    // Tracks pointer hover over this row.
    var interactive by remember { mutableStateOf(false) }
    // Active or hovered rows get the hover background, but a disabled row always stays at the rest
    // background, even when it is selected.
    val background by animateColorAsState(
        targetValue = if (!item.disabled && (isActive || interactive)) itemHoverBackground else itemRestBackground,
        animationSpec = tween(motion.durationMid, easing = NativeTimePickerEaseOut),
        label = "nativeTimePickerItemBackground",
    )
    // The disabled check comes first, so a disabled row that is also selected shows the disabled
    // text color rather than the primary color.
    val textColor by animateColorAsState(
        targetValue = when {
            item.disabled -> palette.textDisabled
            isActive -> palette.primary
            else -> palette.text
        },
        animationSpec = tween(motion.durationMid, easing = NativeTimePickerEaseOut),
        label = "nativeTimePickerItemTextColor",
    )
    // The click passes this remembered source with no indication, so there is no ripple; the only
    // visual feedback is the hover-driven background.
    val interactionSource = remember { MutableInteractionSource() }

    // The outer box spans the full row height, so the padded gaps around the inner box still take
    // hover and clicks.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(NativeTimePickerItemHeight)
            .onPointerEvent(PointerEventType.Enter) { interactive = true }
            .onPointerEvent(PointerEventType.Exit) { interactive = false }
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                enabled = !item.disabled,
            ) {
                // The clickable is turned off for disabled items, so onSelect is only called for
                // enabled rows.
                onSelect(item)
            }
            .pointerHoverIcon(if (item.disabled) NativePointerIcons.disabled else PointerIcon.Hand),
        contentAlignment = Alignment.Center,
    ) {
        // The start inset applies only in the first column, so neighbouring columns share one 4dp
        // gap. The bottom inset is zero because the next row's top inset spaces the rows. Clipping
        // comes before the background so the fill gets rounded corners.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(
                    start = if (firstColumn) 4.dp else 0.dp,
                    end = 4.dp,
                    top = 4.dp,
                    bottom = 0.dp,
                )
                .clip(RoundedCornerShape(metrics.radiusSmall))
                .background(background),
            contentAlignment = Alignment.Center,
        ) {
            // The strikethrough shows only on the active row, and only while invalidActive is
            // true.
            Text(
                text = item.label,
                color = textColor,
                fontSize = 12.sp,
                textDecoration = if (invalidActive && isActive) TextDecoration.LineThrough else null,
            )
        }
    }
}
