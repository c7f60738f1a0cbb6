/*
 * Builds an empty-state placeholder: a full-width, horizontally centered column holding an
 * optional icon, an optional description and optional extra content. NativeEmpty sizes the icon
 * slot and text from the chosen NativeEmptySize and either calls the caller's icon lambda or falls
 * back to NativeEmptyIcon. NativeEmptyIcon loads a bundled SVG and tints it.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * Because textColor defaults to iconColor, passing only iconColor recolors both icon and text.
 */
@Composable
fun NativeEmpty(
    text: String = NativeThemeDefaults.locale.emptyDescription,
    modifier: Modifier = Modifier,
    iconColor: Color = NativeThemeDefaults.palette.textDisabled,
    textColor: Color = iconColor,
    verticalPadding: Dp = 0.dp,
    size: NativeEmptySize = NativeEmptySize.Medium,
    showIcon: Boolean = true,
    showDescription: Boolean = true,
    icon: (@Composable (iconColor: Color, iconSize: Dp) -> Unit)? = null,
    extra: (@Composable () -> Unit)? = null,
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = verticalPadding),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        if (showIcon) {
            // The Box fixes the icon slot at size.iconSize, so a custom icon that draws larger or
            // smaller still takes the same layout space.
            Box(
                modifier = Modifier.size(size.iconSize),
                contentAlignment = Alignment.Center,
            ) {
                if (icon != null) {
                    icon(iconColor, size.iconSize)
                } else {
                    NativeEmptyIcon(
                        color = iconColor,
                        modifier = Modifier.size(size.iconSize),
                    )
                }
            }
        }

        if (showDescription) {
            // The 8 dp gap is added only when an icon sits above, so text shown alone starts flush
            // at the top.
            if (showIcon) {
                Spacer(modifier = Modifier.height(8.dp))
            }
            // Line height is 1.5 times the font size, so a 14 sp font gets 21 sp.
            Text(
                text = text,
                color = textColor,
                fontSize = size.fontSize,
                textAlign = TextAlign.Center,
                lineHeight = (size.fontSize.value * 1.5f).sp,
            )
        }

        // Optional extra content
        extra?.let {
            // This 12 dp gap is added whenever extra is given, even if the icon and description
            // are both hidden.
            Spacer(modifier = Modifier.height(12.dp))
            it()
        }
    }
}

@Composable
fun NativeEmptyIcon(
    color: Color,
    modifier: Modifier = Modifier,
) {
    // When no painter is returned, nothing is drawn, leaving the sized icon Box empty.
    val painter = rememberNativeResourcePainter("drawable/empty.svg") ?: return
    // The null content description marks the icon as decorative for accessibility services.
    Image(
        painter = painter,
        contentDescription = null,
        modifier = modifier,
        colorFilter = ColorFilter.tint(color),
    )
}
