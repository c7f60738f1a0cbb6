/*
 * Renders one entry of an anchor navigation tree: a title row that reacts to hover, press and
 * active state, followed by its child links, drawn through NativeAnchorLinkColumn at level + 1
 * with the same state, tokens and callback. One MutableInteractionSource is shared by the
 * hoverable and clickable modifiers, and the hovered and pressed states collected from it drive an
 * animated text color. Block-type anchors also animate a rounded background fill while active. A
 * link whose href normalizes to a non-null value reports its title coordinates through
 * onTitleCoordinates and scrolls the shared NativeAnchorState on click; any other link is static
 * text.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.core.LocalNativePlatformInfo
import xyz.valmevex.compose.nativeui.theme.NativeAnchorTokens
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * Easing shared by the text color and block background animations, so both change in step.
 */
private val NativeAnchorEasing = CubicBezierEasing(
    a = 0.40f,
    b = 0.00f,
    c = 0.20f,
    d = 1.00f,
)

// One anchor link row; its children are rendered as a nested, indented column below it.
@Composable
internal fun NativeAnchorLink(
    link: NativeAnchorLinkSpec,
    state: NativeAnchorState,
    tokens: NativeAnchorTokens,
    type: NativeAnchorType,
    showRail: Boolean,
    level: Int,
    active: Boolean,
    onTitleCoordinates: (String, LayoutCoordinates) -> Unit,
) {
    val scope = rememberCoroutineScope()
    val interactionSource = remember { MutableInteractionSource() }
    val supportsHover = LocalNativePlatformInfo.current.capabilities.supportsMouseHover
    // Without mouse hover support the hover state stays false.
    val hovered by if (supportsHover) {
        interactionSource.collectIsHoveredAsState()
    } else {
        remember { mutableStateOf(false) }
    }
    val pressed by interactionSource.collectIsPressedAsState()

    val motion = NativeThemeDefaults.motion
    val textColor by animateColorAsState(
        targetValue = when {
            active -> tokens.linkTextColorActive
            pressed -> tokens.linkTextColorPressed
            hovered -> tokens.linkTextColorHover
            else -> tokens.linkTextColor
        },
        animationSpec = tween(durationMillis = motion.durationMid, easing = NativeAnchorEasing),
        label = "nativeAnchorLinkColor",
    )
    // Only an active Block-type link gets a fill; it animates to and from Transparent, so it fades
    // rather than snapping.
    val blockBackground by animateColorAsState(
        targetValue = if (type == NativeAnchorType.Block && active) {
            tokens.linkColor
        } else {
            Color.Transparent
        },
        animationSpec = tween(durationMillis = motion.durationMid, easing = NativeAnchorEasing),
        label = "nativeAnchorBlockBackground",
    )

    val href = link.href
    // Both a null href and a null result from normalization leave the link without click handling
    // and without coordinate reporting.
    val normalizedHref = href?.let(::nativeAnchorNormalizeHref)
    val clickable = normalizedHref != null
    val startPadding = nativeAnchorLinkStartPadding(type, showRail, level, tokens)

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        var row = Modifier.fillMaxWidth()
        // Clip comes before background so the fill takes the rounded corners, and the inner
        // padding is applied after it so the text sits inside the colored area.
        if (type == NativeAnchorType.Block) {
            row = row
                .padding(bottom = 0.dp)
                .clip(RoundedCornerShape(tokens.linkBorderRadius))
                .background(blockBackground)
                .padding(
                    horizontal = tokens.blockPaddingHorizontal,
                    vertical = tokens.blockPaddingVertical,
                )
        } else {
            // Only non-Block rows indent by startPadding; Block rows keep full width for their
            // background, though their children below are still indented.
            row = row.padding(start = startPadding)
        }

        androidx.compose.foundation.layout.Row(
            modifier = row,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Coordinates are keyed by the normalized href, the same value passed to
            // scrollToAnchorHref.
            val coordinateModifier = if (normalizedHref != null) {
                // Remembering the lambda on the callback and href hands onGloballyPositioned a
                // stable function across recompositions.
                Modifier.onGloballyPositioned(remember(onTitleCoordinates, normalizedHref) {
                    { coordinates: LayoutCoordinates -> onTitleCoordinates(normalizedHref, coordinates) }
                })
            } else {
                Modifier
            }
            Box(modifier = coordinateModifier) {
                val clickableModifier = if (clickable) {
                    // With indication set to null there is no ripple; press feedback comes only
                    // from the text color, through the shared interactionSource.
                    Modifier.clickable(
                        interactionSource = interactionSource,
                        indication = null,
                        onClick = remember(state, scope, normalizedHref) {
                            { if (normalizedHref != null) state.scrollToAnchorHref(scope, normalizedHref, true) }
                        },
                    )
                } else {
                    Modifier
                }

                // Hover, pointer icon and click handling sit on the inner box inside
                // titlePaddingEnd, so the trailing padding is not interactive.
                Box(
                    modifier = Modifier
                        .padding(end = tokens.titlePaddingEnd)
                        .then(if (supportsHover) Modifier.hoverable(interactionSource) else Modifier)
                        .then(if (clickable) Modifier.pointerHoverIcon(nativeClickablePointerIcon(true)) else Modifier)
                        .then(clickableModifier),
                ) {
                    NativeAnchorTextProvider(tokens = tokens, color = textColor) {
                        NativeAnchorLinkTitle(link = link)
                    }
                }
            }
        }

        // Leaf links add no nested column; otherwise recursion continues one level deeper for each
        // nesting of children.
        if (link.children.isNotEmpty()) {
            Box(modifier = Modifier.padding(start = startPadding)) {
                NativeAnchorLinkColumn(
                    links = link.children,
                    state = state,
                    tokens = tokens,
                    type = type,
                    showRail = showRail,
                    level = level + 1,
                    onTitleCoordinates = onTitleCoordinates,
                )
            }
        }
    }
}
