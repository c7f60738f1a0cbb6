/*
 * Renders one entry of an anchor navigation list. Its title colour animates between the idle,
 * hover, pressed and active token colours. For the Block type, a rounded background also fades in
 * behind the active entry. A link with an href is normalized once; that value both keys the
 * title's layout coordinates sent to onTitleCoordinates and is handed to scrollToAnchorHref with
 * the shared NativeAnchorState on click. Child links recurse through NativeAnchorLinkColumn at
 * level + 1, so depth feeds into the start padding.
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
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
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
import xyz.valmevex.compose.nativeui.theme.NativeAnchorTokens
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

// Draws one anchor link: its title with hover and click handling, and its nested child links.
@Composable
private fun NativeAnchorLink(
    link: NativeAnchorLinkSpec,
    state: NativeAnchorState,
    tokens: NativeAnchorTokens,
    type: NativeAnchorType,
    showRail: Boolean,
    level: Int,
    active: Boolean,
    onTitleCoordinates: (String, LayoutCoordinates) -> Unit,
) {
    // Remembered with the composition so the click lambda has a scope to pass to
    // scrollToAnchorHref, and coroutines launched in it are cancelled when this link leaves
    // composition.
    val scope = rememberCoroutineScope()
    // One source is shared by hoverable and clickable, so the hover and pressed states below come
    // from the same pointer events.
    val interactionSource = remember { MutableInteractionSource() }
    val hovered by interactionSource.collectIsHoveredAsState()
    val pressed by interactionSource.collectIsPressedAsState()
    val motion = NativeThemeDefaults.motion
    // The branch order sets priority: active beats pressed, and pressed beats hovered, so hovering
    // or pressing the active link keeps linkTextColorActive.
    val textColor by animateColorAsState(
        targetValue =
            when {
                active -> tokens.linkTextColorActive
                pressed -> tokens.linkTextColorPressed
                hovered -> tokens.linkTextColorHover
                else -> tokens.linkTextColor
            },
        animationSpec = tween(durationMillis = motion.durationMid, easing = NativeAnchorEasing),
        label = "nativeAnchorLinkColor",
    )
    // Only an active Block link targets linkColor; every other case targets Transparent, so the
    // fill fades out when a link stops being active.
    val blockBackground by animateColorAsState(
        targetValue = if (type == NativeAnchorType.Block && active) tokens.linkColor else Color.Transparent,
        animationSpec = tween(durationMillis = motion.durationMid, easing = NativeAnchorEasing),
        label = "nativeAnchorBlockBackground",
    )
    // A null href leaves the title as plain text, with no reported coordinates, hand cursor or
    // click handler.
    val normalizedHref = link.href?.let { nativeAnchorNormalizeHref(it) }
    val clickable = normalizedHref != null
    // The same padding indents both this title row (for non-Block types) and the children
    // container, so nested links are indented once more per level.
    val linkStartPadding = nativeAnchorLinkStartPadding(type, showRail, level, tokens)

    Column(modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier =
                Modifier.fillMaxWidth().then(
                    if (type == NativeAnchorType.Block) {
                        // The Block type skips linkStartPadding on the row. Clipping comes before
                        // the background so the fill gets rounded corners, and the later padding
                        // sits inside the fill.
                        Modifier
                            .padding(bottom = 0.dp)
                            .clip(RoundedCornerShape(tokens.linkBorderRadius))
                            .background(blockBackground)
                            .padding(horizontal = tokens.blockPaddingHorizontal, vertical = tokens.blockPaddingVertical)
                    } else {
                        Modifier.padding(start = linkStartPadding)
                    },
                ),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                modifier =
                    if (normalizedHref != null) {
                        // Runs on every global repositioning, so the caller always holds current
                        // title coordinates keyed by the normalized href.
                        Modifier.onGloballyPositioned { coordinates -> onTitleCoordinates(normalizedHref, coordinates) }
                    } else {
                        Modifier
                    },
            ) {
                // hoverable is applied even without an href, so plain titles still take the hover
                // colour.
                Box(
                    modifier =
                        Modifier
                            .padding(end = tokens.titlePaddingEnd)
                            .hoverable(interactionSource)
                            .then(
                                if (clickable) {
                                    Modifier.pointerHoverIcon(nativeClickablePointerIcon(true))
                                } else {
                                    Modifier
                                },
                            )
                            .then(
                                if (clickable) {
                                    // With the indication set to null there is no ripple; the
                                    // animated text colour is the only press feedback.
                                    Modifier.clickable(interactionSource = interactionSource, indication = null) {
                                        val href = normalizedHref ?: return@clickable
                                        scrollToAnchorHref(state, scope, href, true)
                                    }
                                } else {
                                    Modifier
                                },
                            ),
                ) {
                    NativeAnchorTextProvider(tokens, textColor) {
                        NativeAnchorLinkText(link)
                    }
                }
            }
        }
        // The recursion stops at links whose children list is empty.
        if (link.children.isNotEmpty()) {
            Box(modifier = Modifier.padding(start = linkStartPadding)) {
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

/**
 * Shared by both colour animations above, so the text and block background change on the same
 * curve over motion.durationMid.
 */
private val NativeAnchorEasing = CubicBezierEasing(0.4f, 0.0f, 0.2f, 1.0f)
