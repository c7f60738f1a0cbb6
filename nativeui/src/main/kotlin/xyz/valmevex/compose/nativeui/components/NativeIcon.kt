/*
 * Renders icons whose tint is resolved once and handed down through LocalContentColor, so the
 * drawable or the custom content inside picks it up. NativeIcon takes an explicit color, or a
 * theme-based black or white when a depth is given, or the inherited content color. When a depth
 * is given, it also fades that color by a depth alpha. NativeIconWrapper clips a fixed-size
 * rounded box filled with a background color and provides an icon color to its content. Both read
 * NativeThemeDefaults.palette.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.painterResource
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

// Alpha applied to the icon color for each depth level (1..5)
private val NativeIconDepthAlphaMap = mapOf(1 to 0.82f, 2 to 0.72f, 3 to 0.38f, 4 to 0.24f, 5 to 0.18f)

@Composable
fun NativeIcon(
    modifier: Modifier = Modifier,
    size: Dp? = null,
    color: Color? = null,
    depth: Int? = null,
    component: DrawableResource? = null,
    contentDescription: String? = null,
    content: @Composable (() -> Unit)? = null,
) {
    val palette = NativeThemeDefaults.palette
    // An explicit color wins even when depth is set, but depth still replaces that color's alpha
    // below.
    val baseColor = color ?: if (depth != null) {
        if (palette.isDark) Color.White else Color.Black
    } else {
        LocalContentColor.current
    }

    val finalColor = if (depth != null) {
        // Depth is clamped into the map's key range, so depth 0 gives 0.82 and depth 9 gives 0.18.
        baseColor.copy(alpha = NativeIconDepthAlphaMap[depth.coerceIn(1, 5)] ?: 1f)
    } else {
        baseColor
    }

    // Providing the final color lets both the Icon tint and any custom content inherit it.
    CompositionLocalProvider(LocalContentColor provides finalColor) {
        Box(
            modifier = modifier.then(if (size != null) Modifier.size(size) else Modifier),
            contentAlignment = Alignment.Center
        ) {
            if (component != null) {
                Icon(
                    painter = painterResource(component),
                    contentDescription = contentDescription,
                    modifier = if (size != null) Modifier.fillMaxSize() else Modifier,
                    tint = LocalContentColor.current,
                )
            } else {
                // With neither a component nor content, the box renders empty.
                content?.invoke()
            }
        }
    }
}

// Icon placed on a filled, rounded background
@Composable
fun NativeIconWrapper(
    modifier: Modifier = Modifier,
    size: Dp = 24.dp,
    borderRadius: Dp = 6.dp,
    color: Color? = null,
    iconColor: Color? = null,
    content: @Composable () -> Unit,
) {
    val palette = NativeThemeDefaults.palette
    val backgroundColor = color ?: palette.primary
    val resolvedIconColor = iconColor ?: Color.White

    Box(
        modifier = modifier
            .size(size)
            .clip(RoundedCornerShape(borderRadius))
            .background(backgroundColor),
        contentAlignment = Alignment.Center
    ) {
        // Content that reads LocalContentColor, such as a nested NativeIcon with no color or
        // depth, gets the resolved icon color, which defaults to white.
        CompositionLocalProvider(LocalContentColor provides resolvedIconColor) {
            content()
        }
    }
}
