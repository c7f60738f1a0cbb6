/*
 * Draws the colour picker's trigger: a card-coloured box whose inner area, inset by 4 dp and
 * clipped to the theme's small corner radius, stacks a checkerboard, the chosen colour and centred
 * text for the value. Text appears only when both value and rgba are non-null, and with rgba null
 * only the checkerboard shows. A caller's label replaces the default 12 sp text and gets its
 * colour through LocalContentColor, set by the private helper.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * Trigger button for the color picker: a checkerboard, the chosen colour and an optional
 * label drawn in a contrasting colour.
 */
@Composable
internal fun NativeColorPickerTrigger(
    value: String?,
    rgba: NativeRgba?,
    modifier: Modifier,
    disabled: Boolean,
    label: (@Composable (String) -> Unit)?
) {
    val palette = NativeThemeDefaults.palette
    val metrics = NativeThemeDefaults.metrics
    val shape = RoundedCornerShape(metrics.radiusSmall)

    // Within this function, disabled only switches the outer background to cardAlt.
    Box(
        modifier = modifier.background(if (disabled) palette.cardAlt else palette.card)
    ) {
        // Checkerboard background and color swatch (inset by padding)
        Box(
            modifier = Modifier
                .matchParentSize()
                .padding(4.dp)
                .clip(shape)
        ) {
            // Painted first, so any transparency in the swatch above lets the checkerboard show
            // through.
            CheckerboardBackground(modifier = Modifier.matchParentSize(), cellSize = 4.dp)

            // Color swatch
            if (rgba != null) {
                // Same size as the checkerboard and later in the Box, so it paints over it.
                Box(
                    modifier = Modifier
                        .matchParentSize()
                        .background(rgba.toComposeColor())
                )
            }

            // Center content label with auto-contrast color
            if (value != null && rgba != null) {
                Box(
                    modifier = Modifier.matchParentSize(),
                    contentAlignment = Alignment.Center
                ) {
                    // Derived from rgba alone, so the text colour follows the swatch beneath
                    // rather than the theme palette.
                    val textColor = calculateContrastTextColor(rgba)

                    if (label != null) {
                        Box(modifier = Modifier.padding(horizontal = 8.dp)) {
                            // The label receives no colour argument, so it must read
                            // LocalContentColor (as Material Text does by default) to pick up
                            // textColor.
                            CompositionLocalTextColor(textColor) {
                                label(value)
                            }
                        }
                    } else {
                        // maxLines = 1 keeps a long value on one line inside the swatch.
                        Text(
                            text = value,
                            color = textColor,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Medium,
                            maxLines = 1
                        )
                    }
                }
            }
        }
    }
}

/**
 * Provides a local text color composition for the color picker trigger overlay.
 */
@Composable
private fun CompositionLocalTextColor(color: Color, content: @Composable () -> Unit) {
    // Only LocalContentColor is overridden; other composition locals pass through from the caller.
    CompositionLocalProvider(
        LocalContentColor provides color,
        content = content
    )
}
