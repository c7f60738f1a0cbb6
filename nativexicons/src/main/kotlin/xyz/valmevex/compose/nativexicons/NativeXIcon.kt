/*
 * Draws an icon from its resource path inside a box of the given size, centered. An unspecified
 * tint falls back to the inherited content color. The painter is requested in white and the
 * resolved tint is applied by the Icon, so a null painter leaves only an empty, sized box.
 */
package xyz.valmevex.compose.nativexicons

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
public fun NativeXIcon(
    icon: NativeXIconRef,
    modifier: Modifier = Modifier,
    size: Dp = 24.dp,
    tint: Color = Color.Unspecified,
    contentDescription: String? = null,
) {
    val inheritedTint = LocalContentColor.current
    // Color.Unspecified is the default and means the caller chose no tint, so the nearest
    // LocalContentColor is used.
    val effectiveTint = if (tint == Color.Unspecified) inheritedTint else tint
    val painter = rememberNativeXIconPainter(icon.resourcePath, Color.White)
    Box(
        modifier = modifier.size(size),
        contentAlignment = Alignment.Center,
    ) {
        if (painter != null) {
            Icon(
                painter = painter,
                contentDescription = contentDescription ?: icon.name,
                modifier = Modifier.fillMaxSize(),
                tint = effectiveTint,
            )
        }
    }
}
