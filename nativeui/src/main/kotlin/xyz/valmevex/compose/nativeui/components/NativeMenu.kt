/*
 * NativeMenu merges the controlled value and expanded keys with its internal state. It builds the
 * lookup maps it needs from the option tree once per options list. In horizontal mode it hands
 * everything to NativeHorizontalMenu and returns. Otherwise it lays out a column of
 * NativeVerticalMenuNode items that scrolls when the height is bounded, with a scrollbar that
 * shows while the pointer hovers. Controller actions are installed through SideEffect on every
 * composition and cleared by a DisposableEffect. Selection goes through nativeMenuSetValue, and
 * expansion goes through toggleExpand and showOptionInternal. Both receive the controlled inputs
 * and the internal MutableState, so each can pick which one to update.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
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

/**
 * Navigation menu of [options] (options, groups, dividers and nested submenus), laid out by [mode].
 * The chosen key is reported through [onUpdateValue] and [onSelect]; opening and closing a submenu
 * reports the expanded keys through [onUpdateExpandedKeys]. [value] and [expandedKeys] make either
 * controlled. A horizontal menu opens submenus as dropdowns and, when [responsive], moves the
 * options that do not fit into an overflow dropdown.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun NativeMenu(
    options: List<NativeMenuNode>,
    modifier: Modifier = Modifier,
    mode: NativeMenuMode = NativeMenuMode.Vertical,
    responsive: Boolean = false,
    dropdownPlacement: NativeDropdownPlacement = NativeDropdownPlacement.Bottom,
    value: Any? = null,
    defaultValue: Any? = null,
    expandedKeys: List<Any?>? = null,
    defaultExpandedKeys: List<Any?> = emptyList(),
    defaultExpandAll: Boolean = false,
    accordion: Boolean = false,
    collapsed: Boolean = false,
    collapsedWidth: Dp = 48.dp,
    iconSize: Dp = 20.dp,
    collapsedIconSize: Dp = 24.dp,
    indent: Dp = 32.dp,
    rootIndent: Dp? = null,
    disabled: Boolean = false,
    inverted: Boolean = false,
    dropdownSize: NativeDropdownSize = NativeDropdownSize.Medium,
    controller: NativeMenuController? = null,
    renderLabel: (@Composable (NativeMenuNode) -> Unit)? = null,
    renderIcon: (@Composable (NativeMenuOption) -> Unit)? = null,
    renderExtra: (@Composable (NativeMenuNode) -> Unit)? = null,
    expandIcon: (@Composable (NativeMenuOption, Boolean) -> Unit)? = null,
    onUpdateValue: ((Any?, NativeMenuOption) -> Unit)? = null,
    onUpdateExpandedKeys: ((List<Any?>) -> Unit)? = null,
    onSelect: ((Any?, NativeMenuOption) -> Unit)? = null,
) {
    // Uncontrolled state is used only while value / expandedKeys are null.
    val innerValue = remember { mutableStateOf(defaultValue) }
    val mergedValue = value ?: innerValue.value
    // These maps are rebuilt only when options changes by equality. Otherwise they persist across
    // recompositions.
    val parentMap: Map<Any, Any?> = remember(options) { buildMenuParentMap(options) }
    val descendantsMap = remember(options) { buildMenuDescendantsMap(options) }
    // If two options share a key, associateBy keeps the last one.
    val optionMap = remember(options) { collectMenuOptions(options).associateBy { it.key } }
    // These are top-level options with at least one visible child. The set is passed to
    // toggleExpand and showOptionInternal together with the accordion flag.
    val topLevelExpandableKeys: Set<Any?> = remember(options) {
        options.filterIsInstance<NativeMenuOption>().filter { option -> option.children.any { it.show } }.map { it.key }.toSet()
    }
    // The initial expansion is computed once, from the defaults and the value at first
    // composition. Later changes to defaultExpandAll or defaultExpandedKeys have no effect.
    val innerExpanded = remember {
        mutableStateOf(defaultExpandedState(defaultExpandAll, options, defaultExpandedKeys, parentMap, mergedValue))
    }
    val mergedExpanded = currentExpandedKeys(expandedKeys, innerExpanded)
    val scrollState = rememberScrollState()
    // This is only a counter. Each increment passes a new revision to the horizontal menu, which
    // asks it to measure its responsive layout again.
    val responsiveMeasureRevision = remember { mutableStateOf(0) }
    // This is written by onGloballyPositioned in the vertical content and handed to every node on
    // the next composition.
    val menuContentCoordinates = remember { mutableStateOf<LayoutCoordinates?>(null) }
    val menuHovered = remember { mutableStateOf(false) }
    // The controller's actions are cleared when it changes or the menu leaves composition.
    DisposableEffect(controller) { NativeMenuControllerDisposable(controller) }

    if (mode == NativeMenuMode.Horizontal) {
        // In horizontal mode, only the responsive action is installed.
        SideEffect {
            controller?.deriveResponsiveAction = { responsiveMeasureRevision.value += 1 }
        }
        // The icon size doubles as the gap between items. renderExtra is wrapped so the horizontal
        // menu can call it with a NativeMenuOption.
        NativeHorizontalMenu(
            options = options,
            modifier = modifier,
            selectedKey = mergedValue,
            descendantsMap = descendantsMap,
            optionMap = optionMap,
            disabled = disabled,
            responsive = responsive,
            responsiveMeasureRevision = responsiveMeasureRevision.value,
            dropdownPlacement = dropdownPlacement,
            dropdownSize = dropdownSize,
            inverted = inverted,
            gap = iconSize,
            renderLabel = renderLabel,
            renderIcon = renderIcon,
            renderExtra = renderExtra?.let { render -> { option: NativeMenuOption -> render(option) } },
            onSelect = { key, option -> nativeMenuSetValue(value, onUpdateValue, onSelect, innerValue, key, option) },
        )
        // Returning here keeps the vertical layout out of horizontal mode.
        return
    }

    // BoxWithConstraints exposes the incoming height limit that decides scrolling. Hover is
    // tracked on the whole box to reveal the scrollbar.
    BoxWithConstraints(
        modifier = modifier
            .onPointerEvent(PointerEventType.Enter) { menuHovered.value = true }
            .onPointerEvent(PointerEventType.Exit) { menuHovered.value = false },
    ) {
        // rootIndent falls back to indent. No per-option position callback is passed from here.
        NativeMenuContent(
            scrollState = scrollState,
            controller = controller,
            mergedValue = mergedValue,
            expandedKeys = expandedKeys,
            parentMap = parentMap,
            accordion = accordion,
            topLevelExpandableKeys = topLevelExpandableKeys,
            onUpdateExpandedKeys = onUpdateExpandedKeys,
            inverted = inverted,
            innerExpanded = innerExpanded,
            responsiveMeasureRevision = responsiveMeasureRevision,
            menuContentCoordinates = menuContentCoordinates,
            options = options,
            mergedExpanded = mergedExpanded,
            descendantsMap = descendantsMap,
            disabled = disabled,
            collapsed = collapsed,
            collapsedWidth = collapsedWidth,
            iconSize = iconSize,
            collapsedIconSize = collapsedIconSize,
            indent = indent,
            rootIndent = rootIndent ?: indent,
            dropdownSize = dropdownSize,
            renderLabel = renderLabel,
            renderIcon = renderIcon,
            renderExtra = renderExtra,
            expandIcon = expandIcon,
            optionMap = optionMap,
            onVerticalOptionPositioned = null,
            value = value,
            onUpdateValue = onUpdateValue,
            onSelect = onSelect,
            innerValue = innerValue,
            menuHovered = menuHovered,
        )
    }
}

// Menu content inside the BoxWithConstraints scope: registers the controller
// callbacks, tracks the content coordinates, lays out one vertical menu node per
// option and shows a scrollbar when the available height is bounded.
@Composable
private fun BoxWithConstraintsScope.NativeMenuContent(
    scrollState: ScrollState,
    controller: NativeMenuController?,
    mergedValue: Any?,
    expandedKeys: List<Any?>?,
    parentMap: Map<Any, Any?>,
    accordion: Boolean,
    topLevelExpandableKeys: Set<Any?>,
    onUpdateExpandedKeys: ((List<Any?>) -> Unit)?,
    inverted: Boolean,
    innerExpanded: MutableState<List<Any?>>,
    responsiveMeasureRevision: MutableState<Int>,
    menuContentCoordinates: MutableState<LayoutCoordinates?>,
    options: List<NativeMenuNode>,
    mergedExpanded: List<Any?>,
    descendantsMap: Map<Any, Set<Any>>,
    disabled: Boolean,
    collapsed: Boolean,
    collapsedWidth: Dp,
    iconSize: Dp,
    collapsedIconSize: Dp,
    indent: Dp,
    rootIndent: Dp,
    dropdownSize: NativeDropdownSize,
    renderLabel: (@Composable (NativeMenuNode) -> Unit)?,
    renderIcon: (@Composable (NativeMenuOption) -> Unit)?,
    renderExtra: (@Composable (NativeMenuNode) -> Unit)?,
    expandIcon: (@Composable (NativeMenuOption, Boolean) -> Unit)?,
    optionMap: Map<Any, NativeMenuOption>,
    onVerticalOptionPositioned: ((Any, Int, Int) -> Unit)?,
    value: Any?,
    onUpdateValue: ((Any?, NativeMenuOption) -> Unit)?,
    onSelect: ((Any?, NativeMenuOption) -> Unit)?,
    innerValue: MutableState<Any?>,
    menuHovered: MutableState<Boolean>,
) {
    // Without a height limit, such as inside another vertical scroll, verticalScroll is left off.
    // Compose throws when a vertically scrollable layout is measured with infinite height.
    val menuCanScroll = constraints.hasBoundedHeight

    // ── Root scrollable container ──
    // Column provides a vertical arrangement wrapping the root-level options.
    // Y-axis scrolling is enabled when available height is constrained.
    val rootColumnModifier = Modifier
        .fillMaxWidth()
        .then(if (menuCanScroll) Modifier.verticalScroll(scrollState) else Modifier)

    // Leave room on the end edge for the scrollbar.
    val contentEndPadding = if (menuCanScroll) 8.dp else 0.dp

    // Because padding follows verticalScroll, the bottom 6.dp belongs to the scrolled content, not
    // the viewport.
    val contentModifier = rootColumnModifier.padding(
        end = contentEndPadding,
        bottom = 6.dp,
    )

    // ── Register controller callbacks ──
    // Bind controller's internal callbacks so that programmatic controls
    // (show option / derive responsive) can execute menu internal logic.
    SideEffect {
        // showOption callback
        controller?.showOptionAction = { key ->
            showOptionInternal(
                mergedValue, parentMap, accordion, topLevelExpandableKeys,
                expandedKeys, innerExpanded, onUpdateExpandedKeys, key,
            )
        }

        // deriveResponsive callback: bump the responsive measure revision
        controller?.deriveResponsiveAction = {
            responsiveMeasureRevision.value += 1
        }
    }

    // The content coordinates are stored after each placement, so nodes receive the latest
    // coordinates on the next composition.
    Column(
        modifier = contentModifier.onGloballyPositioned { menuContentCoordinates.value = it },
        verticalArrangement = Arrangement.spacedBy(0.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Null expanded keys are dropped before the set is handed to each root node.
        options.forEach { option ->
            NativeVerticalMenuNode(
                option,
                null,
                false,
                mergedValue,
                mergedExpanded.filterNotNull().toSet(),
                descendantsMap,
                disabled,
                collapsed,
                collapsedWidth,
                iconSize,
                collapsedIconSize,
                inverted,
                indent,
                rootIndent,
                dropdownSize,
                renderLabel,
                renderIcon,
                renderExtra,
                expandIcon,
                optionMap,
                menuContentCoordinates.value,
                onVerticalOptionPositioned ?: { _, _, _ -> },
                { key ->
                    toggleExpand(
                        accordion, topLevelExpandableKeys, expandedKeys,
                        innerExpanded, onUpdateExpandedKeys, key,
                    )
                },
                { key, opt ->
                    nativeMenuSetValue(
                        value, onUpdateValue, onSelect, innerValue, key, opt,
                    )
                },
            )
        }
    }

    // The scrollbar sits inside the 8.dp end padding reserved above. It shows only while the
    // pointer is over the menu.
    if (menuCanScroll) {
        NativeScrollStateVerticalScrollbar(
            state = scrollState,
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .fillMaxHeight()
                .padding(vertical = 6.dp),
            visible = menuHovered.value,
            inverted = inverted,
        )
    }
}
