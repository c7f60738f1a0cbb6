/*
 * Draws one cascader option as a select-option row. The path's last node supplies the disabled
 * flag and the plain label, while the selection state sets the checkbox and the text colour. The
 * prefix, label and suffix slots all receive the same slot scope wrapping that node. A trailing
 * mark follows any suffix, and the lambdas passed in are invoked only when they are not null.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/** Receiver of a cascader row's prefix, label and suffix slots. */
class NativeCascaderItemSlotScope<T> internal constructor(val option: T)

// One cascader row. Entering it calls onExpandClick; a click calls onRowClick, or onCheckmarkClick
// when there is none. compactIndicator rows (flat search results) show the whole path as label.
@Composable
internal fun NativeCascaderMenuItem(
    option: NativeCascaderPath,
    selectionState: NativeCascaderSelectionState,
    hovered: Boolean,
    showCheckbox: Boolean,
    showCheckmark: Boolean,
    loading: Boolean,
    hasChildren: Boolean,
    size: NativeSize,
    optionHeight: Dp,
    optionFontSize: TextUnit,
    compactIndicator: Boolean,
    separator: String,
    renderPrefix: (@Composable NativeCascaderItemSlotScope<NativeCascaderOption>.(NativeCascaderOption) -> Unit)?,
    renderLabel: (@Composable NativeCascaderItemSlotScope<NativeCascaderOption>.(NativeCascaderOption) -> Unit)?,
    renderSuffix: (@Composable NativeCascaderItemSlotScope<NativeCascaderOption>.(NativeCascaderOption) -> Unit)?,
    onRowClick: (() -> Unit)?,
    onExpandClick: (() -> Unit)?,
    onCheckboxClick: (() -> Unit)?,
    onCheckmarkClick: (() -> Unit)?,
) {
    /**
     * The last node is the option this row stands for; the rest of the path is used only for the
     * compact label.
     */
    val node = option.last
    val tokens = NativeThemeDefaults.semantic.select
    val checked = selectionState == NativeCascaderSelectionState.Checked
    /**
     * Disabled wins over checked. The selected colour is used only when no checkbox is shown,
     * since the checkbox already shows the checked state.
     */
    val color = when {
        node.disabled -> tokens.optionDisabledText
        checked && !showCheckbox -> tokens.optionSelectedText
        else -> NativeThemeDefaults.palette.text
    }
    val style = TextStyle(color = color, fontSize = optionFontSize)
    /**
     * A new scope wrapping the node is made on each composition and shared by all three render
     * slots.
     */
    val slotScope = NativeCascaderItemSlotScope(node)
    NativeInternalSelectOptionRow(
        disabled = node.disabled,
        pending = hovered,
        itemHeight = optionHeight,
        onPending = { onExpandClick?.invoke() },
        onClick = { (onRowClick ?: onCheckmarkClick)?.invoke() },
    ) {
        // Indeterminate is passed on its own, so a partly selected parent shows the mixed box
        // while checked stays false.
        if (showCheckbox) {
            NativeCheckbox(
                checked = checked,
                indeterminate = selectionState == NativeCascaderSelectionState.Indeterminate,
                disabled = node.disabled,
                size = size,
                onCheckedChange = { onCheckboxClick?.invoke() },
            )
        }
        renderPrefix?.invoke(slotScope, node)
        if (renderLabel != null) {
            renderLabel(slotScope, node)
        } else {
            BasicText(if (compactIndicator) option.text(separator) else node.label, style = style)
        }
        // The weighted spacer takes the remaining space, so the suffix and the trailing mark sit
        // after it.
        Spacer(Modifier.weight(1f))
        renderSuffix?.invoke(slotScope, node)
        // Only one trailing mark shows. Loading beats the child arrow, which beats the checkmark,
        // so a checked row that has children shows the arrow, not the tick.
        when {
            loading -> BasicText("…", style = style)
            hasChildren -> BasicText("›", style = style)
            showCheckmark && checked -> BasicText("✓", style = style)
        }
    }
}
