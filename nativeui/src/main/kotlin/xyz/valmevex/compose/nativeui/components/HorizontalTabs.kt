/*
 * Builds one horizontal tab navigation row: an optional prefix slot, the tab strip and an optional
 * suffix slot. The tab strip is chosen by type. Bar and Line both render through LineTabs, Card
 * through CardTabs and Segment through SegmentTabs. Each of those receives only the subset of
 * parameters it accepts. The prefix and suffix share one height and edge, both derived from type,
 * size and position, so they line up with the strip between them.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * 水平导航的布局：
 *
 *   prefix | <tabs 行> | suffix
 *
 * tabs 使用 `Modifier.weight(1f)`，占满 prefix 与 suffix 之间的剩余空间。
 */
@Composable
internal fun HorizontalTabs(
    items: List<String>,
    selectedIndex: Int,
    onSelectedChange: (Int) -> Unit,
    modifier: Modifier,
    type: NativeTabsType,
    size: NativeTabsSize,
    position: NativeTabsPosition,
    disabledIndices: Set<Int>,
    fullWidth: Boolean,
    justifyContent: NativeTabsJustifyContent?,
    trigger: NativeTabsTrigger,
    beforeChange: (suspend (from: Int, to: Int) -> Boolean)?,
    indicatorVersion: Int,
    addable: Boolean,
    addableDisabled: Boolean,
    onAdd: (() -> Unit)?,
    closable: Boolean,
    closableIndices: Set<Int>?,
    onClose: ((Int) -> Unit)?,
    autoScrollToSelected: Boolean,
    autoScrollToEndOnAdd: Boolean,
    barWidth: Dp?,
    tabMinWidth: Dp?,
    tabsPadding: Dp,
    tabModifier: Modifier,
    addTabModifier: Modifier,
    tabContent: (@Composable (Int, String, Boolean, Boolean) -> Unit)?,
    prefix: (@Composable () -> Unit)?,
    suffix: (@Composable () -> Unit)?
) {
    // Used only for the prefix and suffix slots, so they get the same height as the tab strip for
    // this type and size.
    val navHeight = horizontalTabsNavHeight(type, size)
    // For Line and Card, the edge is the side opposite the tab position: Bottom gives Top, and any
    // other position gives Bottom. Bar and Segment get null.
    val affixEdge: TabsNavEdge? = when (type) {
        NativeTabsType.Line -> if (position == NativeTabsPosition.Bottom) TabsNavEdge.Top else TabsNavEdge.Bottom
        NativeTabsType.Card -> if (position == NativeTabsPosition.Bottom) TabsNavEdge.Top else TabsNavEdge.Bottom
        else -> null
    }

    // spacedBy(0.dp) adds no gap between children. The only separation comes from the 16.dp
    // padding inside each affix.
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(0.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // With no prefix, nothing is added and the tab strip starts at the row's leading edge.
        if (prefix != null) {
            TabsNavAffix(
                modifier = Modifier.height(navHeight),
                edge = affixEdge,
                contentPadding = Modifier.padding(end = 16.dp),
                content = { prefix() }
            )
        }
        // weight is a RowScope modifier, so it is built inside this lambda. The affixes are
        // measured at their own width, and the tab strip takes whatever width is left.
        val navModifier = Modifier.weight(1f)
        when (type) {
            // Bar and Line differ only in barStyle. barWidth is passed to both.
            NativeTabsType.Bar -> LineTabs(
                items, selectedIndex, onSelectedChange, navModifier,
                size, position, disabledIndices, fullWidth, justifyContent,
                trigger, beforeChange, indicatorVersion,
                addable, addableDisabled, onAdd, closable, closableIndices, onClose,
                barStyle = true, barWidth, tabsPadding, tabModifier, addTabModifier, tabContent
            )
            NativeTabsType.Line -> LineTabs(
                items, selectedIndex, onSelectedChange, navModifier,
                size, position, disabledIndices, fullWidth, justifyContent,
                trigger, beforeChange, indicatorVersion,
                addable, addableDisabled, onAdd, closable, closableIndices, onClose,
                barStyle = false, barWidth, tabsPadding, tabModifier, addTabModifier, tabContent
            )
            // Only Card receives the auto-scroll flags and tabMinWidth, so those parameters have
            // no effect for other types.
            NativeTabsType.Card -> CardTabs(
                items, selectedIndex, onSelectedChange, navModifier,
                size, position, disabledIndices, fullWidth,
                trigger, beforeChange,
                addable, addableDisabled, onAdd, closable, closableIndices, onClose,
                autoScrollToSelected, autoScrollToEndOnAdd, tabMinWidth, tabsPadding,
                tabModifier, addTabModifier, tabContent
            )
            // Segment is not given position, fullWidth, justifyContent, indicatorVersion or
            // tabsPadding, so changing them does nothing for this type.
            NativeTabsType.Segment -> SegmentTabs(
                items, selectedIndex, onSelectedChange, navModifier,
                size, disabledIndices,
                trigger, beforeChange,
                addable, addableDisabled, onAdd, closable, closableIndices, onClose,
                tabModifier, addTabModifier, tabContent
            )
        }
        // Mirrors the prefix slot, with start padding so the 16.dp gap sits between the tabs and
        // the suffix.
        if (suffix != null) {
            TabsNavAffix(
                modifier = Modifier.height(navHeight),
                edge = affixEdge,
                contentPadding = Modifier.padding(start = 16.dp),
                content = { suffix() }
            )
        }
    }
}
