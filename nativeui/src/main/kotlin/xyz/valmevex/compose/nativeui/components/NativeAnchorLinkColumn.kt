/*
 * Renders one level of anchor links as a full-width column. Each href is normalised once and
 * reused for the duplicate count, the row key and the active check. Each row is wrapped in a key
 * so Compose can keep its state when links are reordered.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.theme.NativeAnchorTokens

// Lays out a column of anchor links, normalising their hrefs, counting duplicates and giving each
// link a stable identity before it is drawn.
@Composable
internal fun NativeAnchorLinkColumn(
    links: List<NativeAnchorLinkSpec>,
    state: NativeAnchorState,
    tokens: NativeAnchorTokens,
    type: NativeAnchorType,
    showRail: Boolean,
    level: Int,
    onTitleCoordinates: (String, LayoutCoordinates) -> Unit,
) {
    val normalizedHrefs = links.map { it.href?.let(::nativeAnchorNormalizeHref) }
    // Only non-null hrefs are counted. Two links whose hrefs normalise to the same value each get
    // a count of 2, so both fall back to position keys.
    val hrefCounts = normalizedHrefs.filterNotNull().groupingBy { it }.eachCount()
    // Block type is checked first, so nested block lists still use blockItemGap. Top-level
    // non-block lists get no spacing.
    val gap = when {
        type == NativeAnchorType.Block -> tokens.blockItemGap
        level > 0 -> tokens.nestedItemGap
        else -> 0.dp
    }
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(gap),
    ) {
        links.forEachIndexed { index, link ->
            val normalizedHref = normalizedHrefs[index]
            // An explicit key wins; a unique href comes next; otherwise fall back to the position.
            val linkKey = when {
                // The kind label keeps an explicit key from clashing with an href or index of
                // equal value.
                link.key != null -> NativeAnchorLinkIdentity("explicit", link.key)
                normalizedHref != null && hrefCounts[normalizedHref] == 1 -> {
                    NativeAnchorLinkIdentity("href", normalizedHref)
                }
                else -> NativeAnchorLinkIdentity("position", index)
            }
            key(linkKey) {
                // A link without an href is never marked active.
                NativeAnchorLink(
                    link = link,
                    state = state,
                    tokens = tokens,
                    type = type,
                    showRail = showRail,
                    level = level,
                    active = normalizedHref != null && normalizedHref == state.activeHref,
                    onTitleCoordinates = onTitleCoordinates,
                )
            }
        }
    }
}
