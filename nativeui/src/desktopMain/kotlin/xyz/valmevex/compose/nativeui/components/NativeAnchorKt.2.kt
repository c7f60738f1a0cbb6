/*
 * Part of the multifile NativeAnchorKt class. It renders one level of anchor links as a full-width
 * column, choosing the gap from the anchor type and nesting depth and computing each link's active
 * flag before handing rendering to NativeAnchorLink.
 */
@file:JvmName("NativeAnchorKt")
@file:JvmMultifileClass

package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.theme.NativeAnchorTokens

// Lays out the anchor links of one navigation level; a link is active when its normalized href
// matches the state's active href.
@Composable
private fun NativeAnchorLinkColumn(
    links: List<NativeAnchorLinkSpec>,
    state: NativeAnchorState,
    tokens: NativeAnchorTokens,
    type: NativeAnchorType,
    showRail: Boolean,
    level: Int,
    onTitleCoordinates: (String, LayoutCoordinates) -> Unit,
) {
    // Block type always uses blockItemGap; otherwise only nested levels get nestedItemGap, so
    // level 0 non-block links sit at 0.dp.
    val itemSpacing = if (type == NativeAnchorType.Block) tokens.blockItemGap else if (level > 0) tokens.nestedItemGap else 0.dp
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(itemSpacing),
    ) {
        // A link without an href is never active; links whose hrefs normalize to the same value
        // are all active together.
        links.forEach { link ->
            NativeAnchorLink(
                link,
                state,
                tokens,
                type,
                showRail,
                level,
                link.href != null && nativeAnchorNormalizeHref(link.href) == state.activeHref,
                onTitleCoordinates,
            )
        }
    }
}
