/*
 * Draws one carousel arrow button: a rounded box with a stroked chevron inside, turned to face the
 * way this arrow navigates. Hover tracking and the click share one interaction source. The
 * background switches to the hover colour only while the button is enabled. The extension at the
 * end picks where the dot strip sits, moving it off the corner that arrowAlignment gives the arrow
 * group whenever arrows are shown.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import xyz.valmevex.compose.nativeui.core.LocalNativePlatformInfo
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * forward picks between the next and previous orientation of the chevron; enabled gates the click,
 * the hover colour and the 0.45 alpha together.
 */
@Composable
internal fun NativeCarouselArrowButton(
    forward: Boolean,
    direction: NativeCarouselDirection,
    enabled: Boolean,
    contentDescription: String,
    onClick: () -> Unit,
) {
    val tokens = NativeThemeDefaults.semantic.carousel
    // Remembered so the clickable and the hover reading below keep using the same source across
    // recompositions.
    val interactionSource = remember { MutableInteractionSource() }
    val supportsMouseHover = LocalNativePlatformInfo.current.capabilities.supportsMouseHover
    val layoutDirection = LocalLayoutDirection.current
    // Hover state is only tracked on platforms with a mouse pointer.
    val hovered = if (supportsMouseHover) {
        interactionSource.collectIsHoveredAsState().value
    } else {
        false
    }
    // A disabled button keeps the plain background even while the pointer is over it.
    val background = if (hovered && enabled) {
        tokens.arrowBackgroundHover
    } else {
        tokens.arrowBackground
    }
    Box(
        modifier = Modifier
            .size(tokens.arrowSize)
            .background(background, RoundedCornerShape(tokens.arrowBorderRadius))
            .alpha(if (enabled) 1f else 0.45f)
            .pointerHoverIcon(nativeClickablePointerIcon(enabled))
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                enabled = enabled,
                role = Role.Button,
                onClick = onClick,
            )
            .semantics(mergeDescendants = false) {
                // The caller's label becomes the spoken name of the button.
                this.contentDescription = contentDescription
            },
        contentAlignment = Alignment.Center,
    ) {
        Box(
            modifier = Modifier
                .size(tokens.arrowIconSize)
                .graphicsLayer {
                    // The chevron points right; rotate it to face the navigation direction.
                    rotationZ = when {
                        // Rotation is clockwise from a right-pointing chevron. Vertical forward
                        // gives 90° (down) and vertical backward gives 270° (up). Horizontally it
                        // turns 180° (left) when RTL equals forward: LTR backward or RTL forward.
                        // LTR forward and RTL backward keep 0° (right).
                        direction == NativeCarouselDirection.Vertical && forward -> 90f
                        direction == NativeCarouselDirection.Vertical -> 270f
                        (layoutDirection == LayoutDirection.Rtl) == forward -> 180f
                        else -> 0f
                    }
                }
                .drawWithContent {
                    val color = tokens.arrowColor
                    // Coordinates are measured from the smaller side m. half is m/2 and is used
                    // for both x and y.
                    val half = size.minDimension / 2f
                    val path = Path().apply {
                        // With m = 20 px the open V runs (7.6, 5.2) → (14.4, 10) → (7.6, 14.8),
                        // apex on the right, and the stroke is 8% of m, 1.6 px.
                        moveTo(half - size.minDimension * 0.12f, half - size.minDimension * 0.24f)
                        lineTo(half + size.minDimension * 0.22f, half)
                        lineTo(half - size.minDimension * 0.12f, half + size.minDimension * 0.24f)
                    }
                    drawPath(
                        path = path,
                        color = color,
                        style = Stroke(width = size.minDimension * 0.08f),
                    )
                },
        )
    }
}

/**
 * With arrows shown the dots go to the opposite end of arrowAlignment's corner (Top → TopStart vs
 * TopEnd, Left → TopStart vs BottomStart). Without arrows they are centred on their edge.
 */
internal fun NativeCarouselDotPlacement.dotAlignment(
    showArrow: Boolean,
): Alignment = when (this) {
    NativeCarouselDotPlacement.Top -> if (showArrow) Alignment.TopStart else Alignment.TopCenter
    NativeCarouselDotPlacement.Bottom -> if (showArrow) Alignment.BottomStart else Alignment.BottomCenter
    NativeCarouselDotPlacement.Left -> if (showArrow) Alignment.TopStart else Alignment.CenterStart
    NativeCarouselDotPlacement.Right -> if (showArrow) Alignment.TopEnd else Alignment.CenterEnd
}
