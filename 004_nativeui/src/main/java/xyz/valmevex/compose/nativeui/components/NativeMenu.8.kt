package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

// Menu content inside the BoxWithConstraints scope: registers the controller
// callbacks, tracks the content coordinates, lays out one vertical menu node per
// option and shows a scrollbar when the available height is bounded.
@Composable
private fun BoxWithConstraintsScope.NativeMenuContent(
    scrollState: ScrollState,
    controller: NativeMenuController<Any>?,
    mergedValue: Any?,
    expandedKeys: List<Any>,
    parentMap: Map<Any, Any?>,
    accordion: Boolean,
    topLevelExpandableKeys: Set<Any?>,
    onUpdateExpandedKeys: Function1<List<Any>, Unit>?,
    inverted: Boolean,
    innerExpanded: MutableState<List<Any>>,
    responsiveMeasureRevision: MutableState<Int>,
    menuContentCoordinates: MutableState<LayoutCoordinates?>,
    options: List<NativeMenuNode<Any>>,
    mergedExpanded: List<Any>,
    descendantsMap: Map<Any, Set<Any>>,
    disabled: Boolean,
    collapsed: Boolean,
    indent: Dp,
    itemHeight: Dp,
    iconSize: Dp,
    keyIndent: Dp,
    rootIndent: Dp,
    dropdownSize: NativeDropdownSize,
    renderLabel: (@Composable (NativeMenuOption<Any>) -> Unit)?,
    renderIcon: (@Composable (NativeMenuOption<Any>) -> Unit)?,
    renderExtra: (@Composable (NativeMenuOption<Any>) -> Unit)?,
    expandIcon: (@Composable (NativeMenuOption<Any>, Boolean) -> Unit)?,
    optionMap: Map<Any, NativeMenuOption<Any>>,
    onVerticalOptionPositioned: ((Any, LayoutCoordinates, LayoutCoordinates?) -> Unit)?,
    value: Any?,
    onUpdateValue: ((Any, NativeMenuOption<Any>) -> Unit)?,
    onSelect: ((Any, NativeMenuOption<Any>) -> Unit)?,
    innerValue: MutableState<Any?>,
    menuHovered: MutableState<Boolean>,
) {
    // Compose throws if verticalScroll is measured with an unbounded max height, so scrolling, end
    // padding and the scrollbar all key off this one flag.
    val menuCanScroll = constraints.hasBoundedHeight

    // ── Root scrollable container ──
    // Column provides a vertical arrangement wrapping the root-level options.
    // Y-axis scrolling is enabled when available height is constrained.
    val rootColumnModifier = Modifier
        .fillMaxWidth()
        .then(if (menuCanScroll) Modifier.verticalScroll(scrollState) else Modifier)

    // Leave room on the end edge for the scrollbar.
    val contentEndPadding = if (menuCanScroll) 8.dp else 0.dp

    // Padding comes after verticalScroll in the chain, so it sits inside the scrolled content: the
    // 6dp bottom gap appears only at the end of the list, and the 8dp end gap keeps items clear of
    // the overlaid scrollbar.
    val contentModifier = rootColumnModifier.padding(
        end = contentEndPadding,
        bottom = 6.dp,
    )

    // ── Register controller callbacks ──
    // Bind controller's internal callbacks so that programmatic controls
    // (show option / derive responsive) can execute menu internal logic.
    SideEffect {
        // showOption callback
        controller?.setShowOptionAction { key ->
            NativeMenu_Wc718Z8_showOptionInternal(
                mergedValue, parentMap, accordion, topLevelExpandableKeys,
                expandedKeys, innerExpanded, onUpdateExpandedKeys, key,
            )
        }

        // deriveResponsive callback: bump the responsive measure revision
        controller?.setDeriveResponsiveAction {
            // Only the change matters, not the number; incrementing makes every call a new value,
            // so readers of this state recompose each time.
            responsiveMeasureRevision.value += 1
        }
    }

    // The coordinates written here are read by the nodes below, so they lag one layout pass
    // behind; on the first composition the nodes receive null.
    Column(
        modifier = contentModifier.onGloballyPositioned { menuContentCoordinates.value = it },
        verticalArrangement = Arrangement.spacedBy(0.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Root options get a null parent. The expand and select lambdas capture this composition's
        // expandedKeys and value, so they act on the latest state only after recomposition.
        options.forEach { option ->
            NativeVerticalMenuNode(
                option,
                null,
                false,
                mergedValue,
                mergedExpanded.toSet(),
                descendantsMap,
                disabled,
                collapsed,
                indent,
                itemHeight,
                iconSize,
                inverted,
                keyIndent,
                rootIndent,
                dropdownSize,
                renderLabel,
                renderIcon,
                renderExtra,
                expandIcon,
                optionMap,
                menuContentCoordinates.value,
                onVerticalOptionPositioned,
                { key ->
                    NativeMenu_Wc718Z8_toggleExpanded(
                        accordion, topLevelExpandableKeys, expandedKeys,
                        innerExpanded, onUpdateExpandedKeys, key,
                    )
                },
                { key, opt ->
                    NativeMenu_Wc718Z8_setValue(
                        value, onUpdateValue, onSelect, innerValue, key, opt,
                    )
                },
            )
        }
    }

    // This is a sibling of the Column, not a child, so it stays fixed at the end edge while the
    // content scrolls beneath it.
    if (menuCanScroll) {
        // Hover on the whole menu, not just the track, is passed in as externalHover.
        NativeScrollStateVerticalScrollbar(
            scrollState = scrollState,
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .fillMaxHeight()
                .padding(vertical = 6.dp),
            externalHover = menuHovered.value,
            inverted = inverted,
        )
    }
}
