/*
 * Draws the "+" button that sits in a tab strip and calls onAdd when clicked, or draws nothing
 * when onAdd is null. tabsMetrics turns a NativeTabsSize into fixed dimensions, which set the
 * corner radius, the box size and the glyph's font size. A remembered interaction source reports
 * hover. Three animated colours (fill, border and glyph) follow hover and enabled through the
 * palette, all with the same duration and easing. The square flag switches the fill and border to
 * fixed colours and the box to a fixed-width shape at full item height.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * There is no else branch, so these three branches must cover every NativeTabsSize value. Each
 * Medium value lies between Small and Large or equals Small's: for example itemHeight is 28, 32
 * and 34 dp, and radius is 4, 4.5 and 5 dp.
 */
@Composable
internal fun tabsMetrics(size: NativeTabsSize): NativeTabsMetrics = when (size) {
    NativeTabsSize.Small -> NativeTabsMetrics(
        itemWidth = 128.dp,
        itemHeight = 28.dp,
        paddingHorizontal = 14.dp,
        paddingVertical = 4.dp,
        gap = 4.dp,
        fontSize = 12.sp,
        iconSize = 13.dp,
        radius = 4.dp,
    )
    NativeTabsSize.Large -> NativeTabsMetrics(
        itemWidth = 168.dp,
        itemHeight = 34.dp,
        paddingHorizontal = 20.dp,
        paddingVertical = 6.dp,
        gap = 6.dp,
        fontSize = 15.sp,
        iconSize = 14.dp,
        radius = 5.dp,
    )
    NativeTabsSize.Medium -> NativeTabsMetrics(
        itemWidth = 148.dp,
        itemHeight = 32.dp,
        paddingHorizontal = 18.dp,
        paddingVertical = 5.dp,
        gap = 5.dp,
        fontSize = 13.sp,
        iconSize = 13.dp,
        radius = 4.5.dp,
    )
}

/**
 * These are the same control points as Compose's FastOutSlowInEasing. All three colour animations
 * share it, so fill, border and glyph move in step.
 */
private val NaiveTabsEasing = CubicBezierEasing(0.4f, 0f, 0.2f, 1f)

@Composable
internal fun TabAddButton(
    onAdd: (() -> Unit)?,
    size: NativeTabsSize,
    modifier: Modifier = Modifier,
    square: Boolean = false,
    fullWidth: Boolean = false,
    enabled: Boolean = true,
    height: Dp? = null,
    shape: RoundedCornerShape? = null,
) {
    // Returning early emits no layout, so a null onAdd hides the button and it takes no space.
    // From here on, callback is non-null for clickable.
    val callback = onAdd ?: return
    val palette = NativeThemeDefaults.palette
    val motion = NativeThemeDefaults.motion
    val metrics = tabsMetrics(size)
    // An explicit shape wins; otherwise the size's radius is used, so Medium gives 4.5.dp corners.
    // The same shape then clips, fills and borders the box.
    val addShape = shape ?: RoundedCornerShape(metrics.radius)
    // Remembered so that one source survives recomposition. The clickable below writes hover into
    // it and collectIsHoveredAsState reads it, so both must share this instance.
    val interactionSource = remember { MutableInteractionSource() }
    val hovered by interactionSource.collectIsHoveredAsState()
    // In square mode the fill ignores hover and enabled and follows only palette.isDark. Otherwise
    // hover changes the fill only while the button is enabled.
    val background by animateColorAsState(
        targetValue = when {
            square -> if (palette.isDark) Color(0x0AFFFFFF) else Color(0xFFF7F7FA)
            hovered && enabled -> palette.cardPressed
            else -> palette.cardAlt
        },
        animationSpec = tween(motion.durationFast, easing = NaiveTabsEasing),
        label = "tabsAddBackground",
    )
    val border by animateColorAsState(
        targetValue = when {
            square -> if (palette.isDark) Color(0x17FFFFFF) else Color(0xFFEFEFF5)
            hovered && enabled -> palette.borderHover
            else -> palette.border
        },
        animationSpec = tween(motion.durationFast, easing = NaiveTabsEasing),
        label = "tabsAddBorder",
    )
    // Not tied to square. Disabled is checked first, so a disabled button keeps textDisabled even
    // under the pointer; otherwise hover turns the glyph primary.
    val foreground by animateColorAsState(
        targetValue = when {
            !enabled -> palette.textDisabled
            hovered -> palette.primary
            else -> palette.textMuted
        },
        animationSpec = tween(motion.durationFast, easing = NaiveTabsEasing),
        label = "tabsAddForeground",
    )
    // Square mode uses the given height or itemHeight, with width 34.dp unless fullWidth stretches
    // it. Otherwise the box is square with side height or itemHeight minus 2.dp, so Medium gives
    // 30.dp by 30.dp.
    val heightModifier = if (square) {
        Modifier.height(height ?: metrics.itemHeight)
            .then(if (fullWidth) Modifier.fillMaxWidth() else Modifier.width(34.dp))
    } else {
        Modifier.size(height ?: (metrics.itemHeight - 2.dp))
    }
    // The caller's modifier comes first, so it wraps the size set here. indication = null removes
    // the ripple, which leaves the colour animations as the only feedback, and enabled = false
    // blocks clicks.
    Box(
        modifier = modifier
            .then(heightModifier)
            .clip(addShape)
            .background(background, addShape)
            .border(1.dp, border, addShape)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                enabled = enabled,
                onClick = callback,
            )
            .pointerHoverIcon(nativeClickablePointerIcon(enabled)),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = "+",
            fontSize = metrics.fontSize,
            fontWeight = FontWeight.Medium,
            color = foreground,
            textAlign = TextAlign.Center,
        )
    }
}
