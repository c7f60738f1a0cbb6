/*
 * Renders a form item's label inside a Box that takes a fixed width only when one is given, has a
 * minimum height, and places its content according to the label alignment. The asterisk for
 * required fields is drawn in one of three ways. Without custom content it is merged into a single
 * annotated Text. With custom content it is drawn as separate Texts around that content in a Row.
 * In right-hanging mode it sits in its own trailing slot that stays laid out and turns transparent
 * when the field is not required. The width and fillWidth values together decide whether the label
 * text fills its space or keeps its natural size.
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

// Draws a form item's label, including the required-field asterisk placement
// and the optional custom label content.
@Composable
internal fun FormItemLabel(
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
    // The palette supplies the normal text color and the error color used for every asterisk.
    val palette = NativeThemeDefaults.palette
    val contentAlignment = when (align) {
        NativeFormLabelAlign.Left -> Alignment.CenterStart
        NativeFormLabelAlign.Center -> Alignment.Center
        NativeFormLabelAlign.Right -> Alignment.CenterEnd
    }
    val textAlign = when (align) {
        NativeFormLabelAlign.Left -> TextAlign.Start
        NativeFormLabelAlign.Center -> TextAlign.Center
        NativeFormLabelAlign.Right -> TextAlign.End
    }

    // Only a positive width fixes the label's width; zero or a negative width leaves the Box sized
    // by its content.
    val labelBaseModifier = if (width > 0.dp) modifier.width(width) else modifier

    // With fillWidth or a fixed width, the text spans the whole Box so textAlign can position the
    // glyphs; otherwise the text keeps its natural size and the Box's contentAlignment places it.
    val textModifier = if (fillWidth) {
        Modifier.fillMaxWidth()
    } else if (width > 0.dp) {
        Modifier.fillMaxWidth()
    } else {
        Modifier
    }

    // Padding is chained after the fill, so it is taken from inside the filled width rather than
    // added to it.
    val labelPaddingModifier = textModifier.padding(
        start = paddingStart,
        end = paddingEnd,
        bottom = paddingBottom
    )

    val requiredAsteriskStyle = SpanStyle(
        color = palette.error,
        fontWeight = FontWeight.Medium
    )

    // Line height is derived from the font size, e.g. 14.sp gives 17.5.sp; the same value is
    // reused by the asterisk Texts so they line up with the label.
    val labelLineHeight = (fontSize.value * 1.25f).sp
    val labelTextStyle =
        // Build one AnnotatedString so left *... wraps as one text block naturally.
        buildAnnotatedString {
            // The non-breaking space binds the asterisk to the first word, so a wrap can never
            // leave "*" alone on a line.
            if (required && requireMarkPlacement == NativeFormRequireMarkPlacement.Left) {
                withStyle(requiredAsteriskStyle) { append("*\u00A0") }
            }
            // A null text becomes empty, so a required label with no text still shows just the
            // asterisk.
            append(text ?: "")
            // Here the non-breaking space binds the trailing asterisk to the last word instead.
            if (required && requireMarkPlacement == NativeFormRequireMarkPlacement.Right) {
                withStyle(requiredAsteriskStyle) { append("\u00A0*") }
            }
        }

    Box(
        modifier = labelBaseModifier.heightIn(min = minHeight),
        contentAlignment = contentAlignment
    ) {
        when (requireMarkPlacement) {
            NativeFormRequireMarkPlacement.Left, NativeFormRequireMarkPlacement.Right -> {
                // Without custom content the whole label, asterisk included, is one Text, which is
                // capped at two lines and ellipsized past that.
                if (labelContent == null) {
                    // IMPORTANT:
                    // Use a single text so the '*' participates in wrapping.
                    Text(
                        text = labelTextStyle,
                        modifier = labelPaddingModifier,
                        color = palette.text,
                        fontSize = fontSize,
                        textAlign = textAlign,
                        lineHeight = labelLineHeight,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2
                    )
                } else {
                    // NOTE: labelContent for Left/Right still uses split layout
                    // (custom content cannot be expressed as part of a single Text).
                    val labelHorizontalArrangement = when (align) {
                        // The Row's arrangement mirrors the label alignment, so custom content and
                        // its marks move together as one group.
                        NativeFormLabelAlign.Left -> Arrangement.Start
                        NativeFormLabelAlign.Center -> Arrangement.Center
                        NativeFormLabelAlign.Right -> Arrangement.End
                    }
                    Row(
                        modifier = labelPaddingModifier,
                        horizontalArrangement = labelHorizontalArrangement,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        if (required && requireMarkPlacement == NativeFormRequireMarkPlacement.Left) {
                            Text(
                                text = "*\u00A0",
                                color = palette.error,
                                fontSize = fontSize,
                                fontWeight = FontWeight.Medium
                            )
                        }
                        // Custom content is placed between the optional left and right marks,
                        // which are separate Texts and so wrap independently of it.
                        labelContent()
                        if (required && requireMarkPlacement == NativeFormRequireMarkPlacement.Right) {
                            Text(
                                text = "\u00A0*",
                                color = palette.error,
                                fontSize = fontSize,
                                fontWeight = FontWeight.Medium,
                                lineHeight = labelLineHeight
                            )
                        }
                    }
                }
            }

            // In this mode the label and its asterisk always take separate slots, whether or not
            // labelContent is given.
            NativeFormRequireMarkPlacement.RightHanging -> {
                // Right-hanging: the '*' sits in its own slot after the label text and is
                // only made transparent when the field is not required.
                Row(
                    modifier = labelPaddingModifier,
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // The text area takes the remaining row space with weight(1f) when it fills or
                    // has a fixed width, so the star is pushed to the far edge; otherwise the text
                    // keeps its natural size and the star follows it directly.
                    val labelTextBoxModifier = if (!fillWidth) {
                        if (width > 0.dp) Modifier.weight(1f) else Modifier
                    } else {
                        Modifier.weight(1f)
                    }
                    val labelTextAreaModifier = labelTextBoxModifier

                    Box(
                        modifier = labelTextAreaModifier,
                        contentAlignment = contentAlignment
                    ) {
                        // Plain text here stays on one line and is ellipsized rather than wrapped,
                        // which keeps the hanging star on the same line as the label.
                        if (labelContent == null) {
                            // Single line without soft wrapping, ellipsized when too long.
                            Text(
                                text = text.orEmpty(),
                                modifier = textModifier,
                                color = palette.text,
                                fontSize = fontSize,
                                textAlign = textAlign,
                                lineHeight = labelLineHeight,
                                overflow = TextOverflow.Ellipsis,
                                softWrap = false,
                                maxLines = 1
                            )
                        } else {
                            // Custom content is placed in the same aligned slot, so the hanging
                            // star still follows it.
                            labelContent()
                        }
                    }

                    // Hanging star is rendered on separate text so it stays "outside" the label text.
                    Text(
                        text = "\u00A0*",
                        color = palette.error.copy(alpha = if (required) 1f else 0f),
                        fontSize = fontSize,
                        fontWeight = FontWeight.Medium,
                        lineHeight = labelLineHeight,
                        softWrap = false,
                        maxLines = 1
                    )
                }
            }
        }
    }
}
