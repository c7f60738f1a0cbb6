/*
 * Lays out one table cell box and the control that expands a row. NativeDataTableCell fixes the
 * size, then paints the background, cell borders and fixed-column shadow over the full area, and
 * pads only the content. NativeDataTableExpandControl draws either a caller-supplied icon in a
 * clickable box or the default expand button, giving both the same expanded state and click
 * handler.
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
 * The right border is drawn only when singleLine is false and the cell is not the last one, so
 * singleLine tables get no vertical dividers; the bottom border follows drawBottom.
 */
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
    // Selection and expand columns are centered and have no horizontal padding.
    Box(
        modifier = modifier
            .width(width)
            .height(height)
            .background(background)
            .drawNativeTableCellBorder(
                color = tokens.borderColor,
                drawBottom = drawBottom,
                drawRight = !singleLine && !isLast,
            )
            .drawNativeDataTableFixedShadow(fixedShadow, tokens.fixedColumnShadow)
            .padding(
                horizontal = if (columnType == NativeDataTableColumnType.Selection || columnType == NativeDataTableColumnType.Expand) {
                    0.dp
                } else {
                    // Other column types take the size-dependent horizontal padding from the
                    // tokens.
                    tokens.tdPadding(size)
                },
            ),
        contentAlignment = if (columnType == NativeDataTableColumnType.Selection || columnType == NativeDataTableColumnType.Expand) {
            Alignment.Center
        } else {
            // Other column types are placed by the column's own alignment.
            align.toAlignment()
        },
        content = content,
    )
}

@Composable
internal fun <T> NativeDataTableExpandControl(
    row: T,
    rowIndex: Int,
    expanded: Boolean,
    expandable: Boolean,
    renderExpandIcon: (@Composable NativeDataTableExpandIconScope<T>.() -> Unit)?,
    color: Color,
    activeColor: Color,
    onClick: () -> Unit,
) {
    if (renderExpandIcon != null) {
        // The custom icon gets a 24dp hit area with no ripple, and both clicks and the clickable
        // pointer icon are enabled only when expandable.
        Box(
            modifier = Modifier
                .size(24.dp)
                .pointerHoverIcon(nativeClickablePointerIcon(expandable))
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    enabled = expandable,
                    onClick = onClick,
                ),
            contentAlignment = Alignment.Center,
        ) {
            // The icon renders with the row, its index and the expanded flag as its receiver
            // scope.
            NativeDataTableExpandIconScope(row = row, rowIndex = rowIndex, expanded = expanded)
                .renderExpandIcon()
        }
    } else {
        NativeDataTableExpandButton(expanded, expandable, color, activeColor, onClick)
    }
}
