/*
 * Lays out a popover as a body plus an optional arrow, choosing the stacking direction and order
 * from the placement's side. The body and arrow are built as lambdas and then invoked in one of
 * four orders. A Column is used for Top and Bottom, and a Row for Left and Right. The whole group
 * is wrapped in a padded Box.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import xyz.valmevex.compose.nativeui.theme.NativePopoverTokens

// Places the body and the arrow next to each other according to the side of the placement.
@Composable
internal fun NativePopoverPanel(
    placement: NativePopoverPlacement,
    tokens: NativePopoverTokens,
    showArrow: Boolean,
    raw: Boolean,
    arrowPointToCenter: Boolean,
    scrollable: Boolean,
    width: Dp?,
    minWidth: Dp?,
    maxWidth: Dp?,
    maxHeight: Dp?,
    contentPadding: PaddingValues,
    headerPadding: PaddingValues,
    footerPadding: PaddingValues,
    header: (@Composable () -> Unit)?,
    footer: (@Composable () -> Unit)?,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // The side is computed once and selects the single layout branch below.
    val popoverSide = placement.side()
    // The body is kept as a lambda so each branch can place it before or after the arrow without
    // repeating the long argument list.
    val body: @Composable () -> Unit = {
        NativePopoverBody(
            tokens = tokens,
            raw = raw,
            scrollable = scrollable,
            width = width,
            minWidth = minWidth,
            maxWidth = maxWidth,
            maxHeight = maxHeight,
            contentPadding = contentPadding,
            headerPadding = headerPadding,
            footerPadding = footerPadding,
            header = header,
            footer = footer,
            content = content,
        )
    }
    // When showArrow is false the arrow lambda emits nothing.
    val arrow: @Composable () -> Unit = {
        if (showArrow) {
            // The arrow's modifier comes from the placement together with arrowPointToCenter.
            NativePopoverArrow(
                placement = placement,
                tokens = tokens,
                modifier = placement.arrowModifier(tokens, arrowPointToCenter),
            )
        }
    }

    // NativePopoverShadowInset is added on every side, after the caller's modifier.
    Box(
        modifier = modifier.padding(NativePopoverShadowInset),
        contentAlignment = Alignment.TopStart,
    ) {
        when (popoverSide) {
            // For Top, the body comes first and the arrow below it. The cross-axis alignment
            // decides where the narrower child sits horizontally.
            NativePopoverSide.Top -> Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = placement.horizontalArrowAlignment(arrowPointToCenter),
            ) {
                body()
                arrow()
            }
            // Bottom reverses the Top order, so the arrow comes first.
            NativePopoverSide.Bottom -> Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = placement.horizontalArrowAlignment(arrowPointToCenter),
            ) {
                arrow()
                body()
            }
            // Left and Right use a Row, so the arrow alignment is vertical instead of horizontal.
            NativePopoverSide.Left -> Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = placement.verticalArrowAlignment(arrowPointToCenter),
            ) {
                body()
                arrow()
            }
            // Right reverses the Left order, so the arrow comes first.
            NativePopoverSide.Right -> Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = placement.verticalArrowAlignment(arrowPointToCenter),
            ) {
                arrow()
                body()
            }
        }
    }
}
