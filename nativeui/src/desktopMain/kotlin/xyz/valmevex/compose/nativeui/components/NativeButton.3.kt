/*
 * Private drawing and layout helpers for a desktop button. The border helper builds a rounded path
 * and, for buttons inside a group, clips away a 1dp strip on the top or left edge. The label
 * helper shows exactly one piece of content, chosen by a fixed priority. The tag and row helpers
 * only pass their input to other composables.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp

// Draws the button outline. Inside a group the leading side can be clipped away by 1dp so
// neighbouring buttons share a single border line.
private fun ContentDrawScope.drawButtonBorder(
    groupContext: NativeButtonGroupContext?,
    cornerTopStart: Float,
    cornerTopEnd: Float,
    cornerBottomEnd: Float,
    cornerBottomStart: Float,
    minDim: Float,
    color: Color,
    style: Stroke,
    collapseLeadingSide: Boolean,
    extendLeadingSide: Boolean,
) {
    // At 2x density this is 2f, and it is 0f when not extending. It is passed as the last argument
    // to roundRectPath.
    val leadingExtension = if (extendLeadingSide) 1.dp.toPx() else 0f
    val path = roundRectPath(
        cornerTopStart,
        cornerTopEnd,
        cornerBottomEnd,
        cornerBottomStart,
        groupContext,
        this,
        minDim,
        0f,
        leadingExtension,
    )
    // The vertical check runs first, so a horizontal group, or a null groupContext with
    // collapseLeadingSide set, falls through to the left-edge clip.
    if (collapseLeadingSide && groupContext?.vertical == true) {
        clipRect(top = 1.dp.toPx()) {
            drawPath(path, color, style = style)
        }
    } else if (collapseLeadingSide) {
        clipRect(left = 1.dp.toPx()) {
            drawPath(path, color, style = style)
        }
    } else {
        drawPath(path, color, style = style)
    }
}

@Composable
private fun ButtonLabel(
    text: String,
    loading: Boolean,
    iconSize: Dp,
    textColor: Color,
    textSize: TextUnit,
    textWeight: FontWeight?,
    spinProps: NativeButtonSpinProps,
    icon: (@Composable () -> Unit)?,
    leadingContent: (@Composable () -> Unit)?,
    trailingContent: (@Composable () -> Unit)?,
    contentView: (@Composable RowScope.() -> Unit)?,
) {
    // Priority order: the spinner replaces everything while loading, then contentView, icon,
    // leadingContent and text. trailingContent appears only when text is empty and no earlier slot
    // is set, so supplying an icon hides the text.
    if (loading) {
        NativeButtonSpinner(iconSize, textColor, spinProps)
    } else if (contentView != null) {
        Row(horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically, content = contentView)
    } else if (icon != null) {
        icon()
    } else if (leadingContent != null) {
        leadingContent()
    } else if (text.isNotEmpty()) {
        Text(
            text = text,
            color = textColor,
            fontSize = textSize,
            fontWeight = textWeight,
            maxLines = 1,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
        )
    } else if (trailingContent != null) {
        trailingContent()
    }
}

@Composable
private fun tagLabel(title: String?) {
    // A null title throws NullPointerException here, so callers must pass a non-null title.
    NativeTagText(title!!)
}

@Composable
private fun RowScope.NativeTagRow(content: @Composable RowScope.() -> Unit) {
    // Runs content in the caller's RowScope and adds no layout of its own.
    content()
}
