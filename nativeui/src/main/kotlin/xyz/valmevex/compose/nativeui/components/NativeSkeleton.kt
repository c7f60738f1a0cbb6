/*
 * Draws placeholder blocks filled with a theme skeleton color, either as one block or as a
 * vertical stack of identical copies. NativeSkeleton builds one item modifier and one color, then
 * reuses both for every copy, so all copies share size, shape and pulse timing. Explicit arguments
 * win over the component defaults from NativeThemeDefaults, and those win over hard-coded
 * fallbacks. The color comes from an infinite transition unless animation is turned off, and the
 * shape follows a fixed priority of circle, round, sharp, then the theme radius.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.animateColor
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.keyframes
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * Symmetric ease-in-out curve, applied to every keyframe segment of the pulse.
 */
private val NativeSkeletonEasing = CubicBezierEasing(0.36f, 0f, 0.64f, 1f)

@Composable
fun NativeSkeleton(
    modifier: Modifier = Modifier,
    text: Boolean = false,
    round: Boolean = false,
    circle: Boolean = false,
    height: Dp? = null,
    width: Dp? = null,
    size: NativeSize? = null,
    repeat: Int = 1,
    animated: Boolean? = null,
    sharp: Boolean? = null,
) {
    // Zero or negative counts still render one block.
    val safeRepeat = repeat.coerceAtLeast(1)
    // With one copy, the caller's modifier goes on the item itself. With several, it goes on the
    // Column instead, so it is not applied once per row.
    val itemModifier = nativeSkeletonItemModifier(
        modifier = if (safeRepeat == 1) {
            modifier
        } else {
            Modifier
        },
        text = text,
        round = round,
        circle = circle,
        height = height,
        width = width,
        size = size,
        sharp = sharp,
    )
    val color = nativeSkeletonColor(animated = animated)
    if (safeRepeat == 1) {
        NativeSkeletonItem(modifier = itemModifier, color = color)
        return
    }
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(if (text) 6.dp else 8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        repeat(safeRepeat) {
            NativeSkeletonItem(modifier = itemModifier, color = color)
        }
    }
}

@Composable
private fun nativeSkeletonColor(animated: Boolean?): Color {
    val tokens = NativeThemeDefaults.semantic.skeleton
    val defaults = NativeThemeDefaults.componentDefaults.skeleton
    // Null means unset at each level. With no argument and no component default, animation is on.
    val resolvedAnimated = animated ?: defaults?.animated ?: true
    if (!resolvedAnimated) {
        return tokens.color
    }
    val transition = rememberInfiniteTransition(label = "nativeSkeleton")
    // Pulses from the base color to colorEnd and back, then holds until the cycle restarts.
    val color by transition.animateColor(
        initialValue = tokens.color,
        targetValue = tokens.color,
        animationSpec = infiniteRepeatable(
            animation = keyframes<Color> {
                // Of the 2000 ms cycle, 800 ms are spent reaching colorEnd and 800 ms returning,
                // and the last 400 ms stay on the base color.
                durationMillis = 2000
                tokens.color at 0 using NativeSkeletonEasing
                tokens.colorEnd at 800 using NativeSkeletonEasing
                tokens.color at 1600 using NativeSkeletonEasing
                tokens.color at 2000 using NativeSkeletonEasing
            },
        ),
        label = "nativeSkeletonColor",
    )
    return color
}

@Composable
private fun nativeSkeletonItemModifier(
    modifier: Modifier,
    text: Boolean,
    round: Boolean,
    circle: Boolean,
    height: Dp?,
    width: Dp?,
    size: NativeSize?,
    sharp: Boolean?,
): Modifier {
    val tokens = NativeThemeDefaults.semantic.skeleton
    val defaults = NativeThemeDefaults.componentDefaults.skeleton
    // Size falls back to the component default but may stay null, in which case no size-based
    // height is used.
    val resolvedSize = size ?: defaults?.size
    val resolvedSharp = sharp ?: defaults?.sharp ?: true
    val sizeHeight = when (resolvedSize) {
        // Tiny shares the small height token.
        NativeSize.Tiny -> tokens.heightSmall
        NativeSize.Small -> tokens.heightSmall
        NativeSize.Medium -> tokens.heightMedium
        NativeSize.Large -> tokens.heightLarge
        null -> null
    }
    // A circle uses one diameter for both axes, preferring width, then height, then the size
    // token. For example, width 40.dp and height 20.dp give a 40.dp circle. If all three are null,
    // the block fills the width and is 16.dp tall.
    val resolvedHeight = if (circle) {
        width ?: height ?: sizeHeight
    } else {
        // Non-circle blocks default to 16.dp tall and, with no width, fill the available width.
        height ?: sizeHeight ?: 16.dp
    }
    val resolvedWidth = if (circle) {
        width ?: height ?: sizeHeight
    } else {
        width
    }
    val shape = nativeSkeletonShape(
        circle = circle,
        round = round,
        sharp = resolvedSharp,
    )
    return modifier
        .then(
            if (resolvedWidth == null) {
                Modifier.fillMaxWidth()
            } else {
                Modifier.width(resolvedWidth)
            },
        )
        .then(
            if (resolvedHeight == null) {
                Modifier.height(16.dp)
            } else {
                Modifier.height(resolvedHeight)
            },
        )
        .then(if (text) Modifier.offset(y = (-2).dp) else Modifier)
        .defaultMinSize(minHeight = 1.dp)
        .clip(shape)
}

@Composable
private fun nativeSkeletonShape(
    circle: Boolean,
    round: Boolean,
    sharp: Boolean,
): Shape {
    val tokens = NativeThemeDefaults.semantic.skeleton
    // Cases are checked in order, so circle overrides round and round overrides sharp. Because
    // sharp resolves to true unless set otherwise, the theme radius is used only when sharp is
    // false.
    return when {
        circle -> CircleShape
        // A very large corner radius yields a fully rounded pill shape.
        round -> RoundedCornerShape(4096.dp)
        sharp -> RoundedCornerShape(0.dp)
        else -> RoundedCornerShape(tokens.borderRadius)
    }
}

@Composable
private fun NativeSkeletonItem(
    modifier: Modifier,
    color: Color,
) {
    // The Box has no content, so its size comes entirely from the modifier chain.
    Box(
        modifier = modifier.background(color),
    )
}
