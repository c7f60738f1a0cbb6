package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.layout
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

// Selection header: draws a checkbox for all rows and, when options exist, an expandable
// chevron that opens a popup of selection options.
@Composable
private fun <T> NativeDataTableSelectionHeader(
    column: NativeDataTableColumn<T>,
    checked: Boolean,
    indeterminate: Boolean,
    disabled: Boolean,
    onToggleAll: () -> Unit,
    onSelectionOption: (NativeDataTableSelectionOption<T>) -> Unit
) {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        // Wrapping the toggle in a remembered lambda keeps the checkbox callback stable across
        // recompositions. The checkbox's new value is ignored, so onToggleAll decides the
        // resulting state.
        val checkboxCallback = remember(onToggleAll) {
            { _: Boolean -> onToggleAll() }
        }
        NativeCheckbox(
            checked = checked,
            size = NativeSize.Small,
            indeterminate = indeterminate,
            disabled = disabled,
            onCheckedChange = checkboxCallback
        )
        // The chevron and its popup exist only when the column defines selection options.
        // Otherwise, just the checkbox is drawn.
        if (column.selectionOptions.isNotEmpty()) {
            var open by remember { mutableStateOf(false) }
            // Both the handler and pointerInput are keyed on disabled, so the gesture loop
            // restarts when it changes. While disabled, the handler returns at once and presses on
            // the chevron do nothing.
            val handlePointer = remember(disabled) {
                PointerInputEventHandler {
                    if (!disabled) {
                        awaitEachGesture {
                            // Each press on the chevron toggles the options popup.
                            awaitFirstDown()
                            // A press toggles rather than opens, so pressing the chevron while the
                            // popup is shown closes it.
                            open = !open
                        }
                    }
                }
            }
            Box(
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .offset(x = 4.dp)
                    .size(18.dp)
                    .pointerHoverIcon(nativeClickablePointerIcon(!disabled))
                    .pointerInput(disabled, handlePointer),
                contentAlignment = Alignment.Center
            ) {
                val chevronColor = if (disabled) {
                    NativeThemeDefaults.palette.textDisabled
                } else {
                    NativeThemeDefaults.semantic.dataTable.thIconColor
                }
                NativeDataTableChevronIcon(expanded = open, color = chevronColor)
                // The popup is composed only while open, so visible stays true. Dismissing the
                // popup or choosing an option sets open to false, which removes it.
                if (open) {
                    NativePopupLayer(
                        visible = true,
                        positionProvider = NativeFollowerPositionProvider(
                            placement = NativePopupPlacement.BottomStart,
                            gapDp = 4,
                            overflowMarginDp = 8
                        ),
                        initialScale = 0.85f,
                        onDismissRequest = remember { { open = false } },
                        animation = { motion ->
                            Box(
                                modifier = Modifier
                                    .nativeShadow(
                                        elevation = 5,
                                        shape = RoundedCornerShape(NativeThemeDefaults.layout.overlayRadius),
                                        ambientColor = Color(0x38000000),
                                        spotColor = Color(0x38000000),
                                        clip = false
                                    )
                                    .layout { measurable, constraints ->
                                        constraints.nativePopupWidthAnchor?.let { anchorWidth ->
                                            val maxWidth = constraints.maxWidth
                                            // The popup matches the anchor's width, capped at the
                                            // available width. For example, an anchor of 240 px
                                            // with a maxWidth of 200 gives 200, and an anchor of
                                            // 120 gives 120.
                                            val measureWidth = anchorWidth.coerceAtMost(maxWidth)
                                            val mn = minOf(measurable.minIntrinsicWidth(constraints.maxHeight), measureWidth)
                                            val targetW = measureWidth.coerceAtLeast(mn)
                                            // The width is fixed at pw. The height may grow from 0
                                            // up to maxHeight to fit the options.
                                            val pw = minOf(targetW, maxWidth)
                                            val ph = constraints.maxHeight
                                            val placeable = measurable.measure(
                                                Constraints(pw, pw, 0, ph)
                                            )
                                            // The reported height comes from the content, so the
                                            // surface hugs its option rows.
                                            return@layout layout(pw, placeable.height) {
                                                placeable.place(0, 0)
                                            }
                                        }
                                        // Without an anchor width, the popup takes the full
                                        // maximum width.
                                        val pw = constraints.maxWidth
                                        val ph = constraints.maxHeight
                                        val placeable = measurable.measure(
                                            Constraints(pw, pw, 0, ph)
                                        )
                                        return@layout layout(pw, placeable.height) {
                                            placeable.place(0, 0)
                                        }
                                    }
                                    .graphicsLayer { this.alpha = motion.alpha }
                                    .clip(RoundedCornerShape(NativeThemeDefaults.layout.overlayRadius))
                                    .nativeOverlaySurface()
                                    .padding(vertical = 4.dp)
                            ) {
                                Column {
                                    // Options are actions rather than states, so none is shown as
                                    // selected. A click closes the popup before calling
                                    // onSelectionOption. Disabled options are still listed.
                                    column.selectionOptions.forEach { option ->
                                        NativeDataTableDropdownItem(
                                            label = option.label,
                                            selected = false,
                                            disabled = !option.enabled,
                                            interactive = true,
                                            onClick = {
                                                open = false
                                                onSelectionOption(option)
                                            }
                                        )
                                    }
                                }
                            }
                        }
                    )
                }
            }
        }
    }
}
