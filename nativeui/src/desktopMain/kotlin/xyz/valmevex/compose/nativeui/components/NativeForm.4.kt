/*
 * Renders a form item's label inside a Box whose width, minimum height and content alignment come
 * from the parameters, and marks required items with an asterisk in the palette's error color.
 * With Left or Right mark placement, a plain text label becomes one styled string with the mark
 * inline, while custom label content sits in a Row between separate mark texts. RightHanging puts
 * the label in a box that can take the leftover row width and always lays out a trailing mark, so
 * labels line up whether required or not.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * text is read only when labelContent is null, and a null text shows as an empty label; a width of
 * zero or less leaves the label sized by its content unless fillWidth is set.
 */
@Composable
private fun FormItemLabel(
    text: String?,
    labelContent: (@Composable () -> Unit)?,
    fontSize: TextUnit,
    align: NativeFormLabelAlign,
    width: Dp,
    minHeight: Dp,
    paddingStart: Dp,
    paddingEnd: Dp,
    paddingBottom: Dp,
    required: Boolean,
    requireMarkPlacement: NativeFormRequireMarkPlacement,
    fillWidth: Boolean,
    modifier: Modifier = Modifier
) {
    val palette = NativeThemeDefaults.palette
    // The same align value drives both the Box content alignment and the text alignment, so
    // wrapped or width-filling text lines up the same way as the box.
    val alignment = when (align) {
        NativeFormLabelAlign.Left -> Alignment.CenterStart
        NativeFormLabelAlign.Center -> Alignment.Center
        NativeFormLabelAlign.Right -> Alignment.CenterEnd
    }
    val textAlign = when (align) {
        NativeFormLabelAlign.Left -> TextAlign.Start
        NativeFormLabelAlign.Center -> TextAlign.Center
        NativeFormLabelAlign.Right -> TextAlign.End
    }
    // Only a positive width fixes the label width; the caller's modifier is kept in both cases.
    val labelModifier = if (width > 0.dp) modifier.width(width) else modifier
    // Inner content fills the label width when fillWidth is set or a width is given, which gives
    // textAlign room to act; otherwise it wraps its content.
    val contentModifier = when {
        fillWidth -> Modifier.fillMaxWidth()
        width > 0.dp -> Modifier.fillMaxWidth()
        else -> Modifier
    }
    // Padding sits inside the fill, so a width of 120.dp with paddingEnd 12.dp leaves 108.dp for
    // the text.
    val innerModifier = contentModifier.padding(
        start = paddingStart,
        end = paddingEnd,
        bottom = paddingBottom
    )
    val asteriskStyle = SpanStyle(
        color = palette.error,
        fontWeight = FontWeight.Medium
    )
    // Used only by the Left and Right placements; the non-breaking space keeps the asterisk with
    // its neighbouring word when the label wraps, so required "Name" with Right placement shows
    // "Name *" with a red asterisk.
    val inlineLabelText = buildAnnotatedString {
        if (required && requireMarkPlacement == NativeFormRequireMarkPlacement.Left) {
            withStyle(asteriskStyle) { append("*\u00A0") }
        }
        append(text.orEmpty())
        if (required && requireMarkPlacement == NativeFormRequireMarkPlacement.Right) {
            withStyle(asteriskStyle) { append("\u00A0*") }
        }
    }

    Box(
        modifier = labelModifier.heightIn(min = minHeight),
        contentAlignment = alignment
    ) {
        when (requireMarkPlacement) {
            NativeFormRequireMarkPlacement.Left,
            NativeFormRequireMarkPlacement.Right -> {
                if (labelContent == null) {
                    // Plain labels get at most two lines with an ellipsis after that, at a line
                    // height of 1.25 times the font size, so 14.sp gives 17.5.sp.
                    Text(
                        text = inlineLabelText,
                        modifier = innerModifier,
                        color = palette.text,
                        fontSize = fontSize,
                        textAlign = textAlign,
                        maxLines = 2,
                        lineHeight = (fontSize.value * 1.25f).sp,
                        overflow = TextOverflow.Ellipsis
                    )
                } else {
                    // The Row arrangement follows align so the marks and custom content move
                    // together as one group.
                    val contentArrangement = when (align) {
                        NativeFormLabelAlign.Left -> Arrangement.Start
                        NativeFormLabelAlign.Center -> Arrangement.Center
                        NativeFormLabelAlign.Right -> Arrangement.End
                    }
                    Row(
                        modifier = innerModifier,
                        horizontalArrangement = contentArrangement,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Custom content cannot take the styled string, so each mark is its own
                        // Text beside it.
                        if (required && requireMarkPlacement == NativeFormRequireMarkPlacement.Left) {
                            Text(
                                text = "*\u00A0",
                                color = palette.error,
                                fontSize = fontSize,
                                fontWeight = FontWeight.Medium
                            )
                        }
                        labelContent()
                        if (required && requireMarkPlacement == NativeFormRequireMarkPlacement.Right) {
                            Text(
                                text = "\u00A0*",
                                color = palette.error,
                                fontSize = fontSize,
                                fontWeight = FontWeight.Medium,
                                lineHeight = (fontSize.value * 1.25f).sp
                            )
                        }
                    }
                }
            }

            NativeFormRequireMarkPlacement.RightHanging -> {
                Row(
                    modifier = innerModifier,
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // weight(1f) lets the label take all width left after the asterisk, pinning
                    // the asterisk to the right edge; without a fill the box is content-sized.
                    Box(
                        modifier = when {
                            fillWidth -> Modifier.weight(1f)
                            width > 0.dp -> Modifier.weight(1f)
                            else -> Modifier
                        },
                        contentAlignment = alignment
                    ) {
                        if (labelContent == null) {
                            // One line without wrapping keeps a long label from pushing the
                            // asterisk onto a new line; the padding is already on the Row, so only
                            // contentModifier is applied here.
                            Text(
                                text = text.orEmpty(),
                                modifier = contentModifier,
                                color = palette.text,
                                fontSize = fontSize,
                                textAlign = textAlign,
                                maxLines = 1,
                                lineHeight = (fontSize.value * 1.25f).sp,
                                overflow = TextOverflow.Ellipsis,
                                softWrap = false
                            )
                        } else {
                            labelContent()
                        }
                    }
                    // Always laid out; transparent when not required so the label keeps its alignment.
                    Text(
                        text = "\u00A0*",
                        color = palette.error.copy(alpha = if (required) 1f else 0f),
                        fontSize = fontSize,
                        fontWeight = FontWeight.Medium,
                        maxLines = 1,
                        lineHeight = (fontSize.value * 1.25f).sp,
                        softWrap = false
                    )
                }
            }
        }
    }
}
