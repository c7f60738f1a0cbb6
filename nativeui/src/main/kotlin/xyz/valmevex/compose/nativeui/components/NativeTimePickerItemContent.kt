/*
 * Renders one row of a time picker column as a lazy-list item. Each call looks up the entry by
 * index, checks whether it is the selected value, tracks pointer hover locally, and animates its
 * background and text colors toward targets picked from the disabled, active and hover states. The
 * class holds the column's entries, theme values and selection callback, so one instance can
 * render any index of the list. A click passes the entry to onSelect unless the entry is disabled.
 * Hover tracking and the hover pointer icon are attached only when supportsMouseHover is true.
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
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import xyz.valmevex.compose.nativeui.core.nativeOnPointerEvent
import xyz.valmevex.compose.nativeui.theme.NativeMetrics
import xyz.valmevex.compose.nativeui.theme.NativeMotion
import xyz.valmevex.compose.nativeui.theme.NativePalette

// Content of a single entry in a time picker column list.
internal class NativeTimePickerItemContent(
	private val items: List<NativeTimeColumnItem>,
	private val selected: Int?,
	private val itemHoverBackground: Color,
	private val itemRestBackground: Color,
	private val motion: NativeMotion,
	private val palette: NativePalette,
	private val supportsMouseHover: Boolean,
	private val onSelect: (NativeTimeColumnItem) -> Unit,
	private val firstColumn: Boolean,
	private val metrics: NativeMetrics,
	private val invalidActive: Boolean,
) {
	@Composable
	fun invoke(scope: LazyItemScope, index: Int) {
		val item = items[index]
		// An entry is active only when a selection exists and its value equals it, so a null
		// selection leaves every entry inactive.
		val active = selected != null && item.value == selected
		// Hover state is remembered per composed item, so it starts false whenever the item enters
		// composition.
		var itemHovered by remember { mutableStateOf(false) }
		// Disabled takes priority over active and hover, so a disabled entry that is also selected
		// keeps the rest background.
		val itemBg by animateColorAsState(
			targetValue = if (item.disabled) {
				itemRestBackground
			} else if (active || itemHovered) {
				itemHoverBackground
			} else {
				itemRestBackground
			},
			animationSpec = tween(motion.durationMid, easing = NativeTimePickerEaseOut),
			label = "nativeTimePickerItemBackground",
		)
		// The text color follows the same priority: disabled first, then active with the primary
		// color, then the normal text color.
		val itemTextColor by animateColorAsState(
			targetValue = if (item.disabled) palette.textDisabled else if (active) palette.primary else palette.text,
			animationSpec = tween(motion.durationMid, easing = NativeTimePickerEaseOut),
			label = "nativeTimePickerItemTextColor",
		)
		val modifier = Modifier
			.fillMaxWidth()
			.height(NativeTimePickerItemHeight)
			.then(
				if (supportsMouseHover) {
					Modifier
						.nativeOnPointerEvent(PointerEventType.Enter) { _, _ -> itemHovered = true }
						.nativeOnPointerEvent(PointerEventType.Exit) { _, _ -> itemHovered = false }
				} else {
					Modifier
				},
			)
		val interactionSource = remember { MutableInteractionSource() }
		// The lambda is keyed on onSelect and item, so it is rebuilt only when either of them
		// changes.
		val onClick = remember(onSelect, item) { { onSelect(item) } }
		Box(
			modifier
				.clickable(
					enabled = !item.disabled,
					indication = null,
					interactionSource = interactionSource,
					onClick = onClick,
				)
				.then(if (supportsMouseHover) Modifier.pointerHoverIcon(nativeClickablePointerIcon(!item.disabled)) else Modifier),
			contentAlignment = Alignment.Center,
		) {
			// The inner box insets the rounded highlight by 4.dp at the top and end, and at the
			// start only in the first column, with no bottom inset.
			Box(
				Modifier
					.fillMaxSize()
					.padding(
						start = if (firstColumn) 4.dp else 0.dp,
						top = 4.dp,
						end = 4.dp,
						bottom = 0.dp,
					)
					.clip(RoundedCornerShape(metrics.radiusSmall))
					.background(itemBg),
				contentAlignment = Alignment.Center,
			) {
				// The strike-through appears only when invalidActive is set and this entry is the
				// active one.
				Text(
					text = item.label,
					color = itemTextColor,
					fontSize = 12.sp,
					textDecoration = if (invalidActive && active) TextDecoration.LineThrough else null,
				)
			}
		}
	}
}
