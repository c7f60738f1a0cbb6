/*
 * Renders two building blocks of an Android native data table: a per-row expand control and a
 * generic cell box. The expand control either wraps a caller-supplied icon in a 24dp clickable box
 * or falls back to the stock expand button. The cell sizes and paints a box from table tokens,
 * draws its borders and fixed-column shadow, then places arbitrary content inside it.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.theme.NativeDataTableTokens

/**
 * Clicks and the hover pointer icon both follow expandable, so a non-expandable row shows its icon
 * but ignores taps.
 */
@Composable
private fun <T> NativeDataTableExpandControl(
    row: T,
    rowIndex: Int,
    expanded: Boolean,
    expandable: Boolean,
    renderExpandIcon: (@Composable (NativeDataTableExpandIconScope<T>.() -> Unit))?,
    color: Color,
    activeColor: Color,
    onClick: () -> Unit,
) {
    if (renderExpandIcon != null) {
        // The interaction source is remembered so it survives recomposition, and indication is
        // null, so no ripple is drawn over the custom icon.
        val interactionSource = remember { MutableInteractionSource() }
        Box(
            modifier = Modifier
                .size(24.dp)
                .pointerHoverIcon(nativeClickablePointerIcon(expandable))
                .clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    enabled = expandable,
                    onClick = onClick,
                ),
            contentAlignment = Alignment.Center,
        ) {
            // A new scope is built on each composition, so the custom icon always sees the current
            // row, index and expanded state.
            NativeDataTableExpandIconScope(row, rowIndex, expanded).renderExpandIcon()
        }
    } else {
        // color and activeColor are only used on this default path.
        NativeDataTableExpandButton(expanded, expandable, color, activeColor, onClick)
    }
}

@Composable
internal fun NativeDataTableCell(
    columnType: NativeDataTableColumnType,
    width: Dp,
    height: Dp,
    tokens: NativeDataTableTokens,
    size: NativeSize,
    align: NativeDataTableAlign,
    background: Color,
    fixedShadow: NativeDataTableFixedShadow?,
    isLast: Boolean,
    singleLine: Boolean,
    drawBottom: Boolean,
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.() -> Unit,
) {
    // Selection and expand columns are centered and carry no horizontal padding.
    val horizontalPadding = if (columnType == NativeDataTableColumnType.Selection || columnType == NativeDataTableColumnType.Expand) 0.dp else tokens.tdPadding(size)
    // Padding is applied last, so it shrinks only the content area and not the background, border
    // or shadow. The second border flag is true only when singleLine and isLast are both false.
    Box(
        modifier = modifier
            .width(width)
            .height(height)
            .background(background)
            .drawNativeTableCellBorder(
                tokens.borderColor,
                drawBottom,
                !singleLine && !isLast,
            )
            .drawNativeDataTableFixedShadow(fixedShadow, tokens.fixedColumnShadow)
            .padding(horizontal = horizontalPadding),
        contentAlignment = if (columnType == NativeDataTableColumnType.Selection || columnType == NativeDataTableColumnType.Expand) Alignment.Center else align.toAlignment(),
    ) {
        // Content is centered for selection and expand columns and otherwise placed by align.
        content()
    }
}
