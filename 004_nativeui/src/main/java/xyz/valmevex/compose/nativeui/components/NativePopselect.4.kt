package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.IntrinsicSize
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * Lower bound for both width paths, so an empty menu still opens at least this wide.
 */
private val NativePopselectMinWidth = 96.dp

/**
 * Upper bound for both width paths, however long the labels are.
 */
private val NativePopselectMaxMeasuredWidth = 420.dp

// Popup panel: optional header, the option menu or an empty state, and an optional footer action.
@Composable
private fun NativePopselectPanel(
    options: List<NativeSelectEntry>,
    value: String?,
    values: List<String>,
    multiple: Boolean,
    size: NativeSize,
    scrollable: Boolean,
    virtualScroll: Boolean,
    showCheckmark: Boolean,
    renderLabel: @Composable ((NativeSelectOption, Boolean) -> Unit)?,
    nodeProps: (NativeSelectOption) -> NativePopselectNodeProps,
    header: @Composable (() -> Unit)?,
    action: @Composable (() -> Unit)?,
    empty: @Composable (() -> Unit)?,
    onOptionSelect: (NativeSelectOption) -> Unit,
) {
    // Nodes are rebuilt only when the options list changes.
    val nodes = remember(options) { popselectMenuNodes(options) }
    val tokens = NativeThemeDefaults.semantic.select
    val inputTokens = NativeThemeDefaults.semantic.input
    val itemHeight = popselectItemHeight(size)
    val itemFontSize = popselectItemFontSize(size)
    // Caps the menu at a fixed number of rows plus padding. With 32.dp items, a count of 8 and
    // 4.dp padding, this gives 32 * 8 + 4 * 2 = 264.dp.
    val menuMaxHeight = itemHeight * tokens.menuMaxOptionCount + tokens.menuVerticalPadding * 2
    // In single mode a null value gives an empty set, so no row is marked selected.
    val selectedValues = if (multiple) values.toSet() else setOfNotNull(value)
    // Virtual scrolling only works for plain option lists without custom slots.
    val useVirtualScroll =
        virtualScroll && renderLabel == null && header == null && action == null && empty == null
    // LazyColumn does not support intrinsic measurement, so the virtual path cannot use
    // IntrinsicSize.Max and gets an explicit width measured from the labels instead. The width is
    // computed on every composition, even when the non-virtual path ignores it.
    val measuredVirtualWidth = rememberPopselectMenuWidth(nodes, itemFontSize, showCheckmark)
    val panelModifier =
        if (useVirtualScroll) {
            Modifier
                .width(measuredVirtualWidth)
                .widthIn(NativePopselectMinWidth, NativePopselectMaxMeasuredWidth)
        } else {
            Modifier
                .width(IntrinsicSize.Max)
                .widthIn(NativePopselectMinWidth, NativePopselectMaxMeasuredWidth)
        }

    Column(modifier = panelModifier) {
        header?.let {
            NativePopselectSection(dividerAtBottom = true) { it() }
        }

        if (nodes.isEmpty()) {
            Box(
                Modifier
                    .fillMaxWidth()
                    .padding(
                        horizontal = tokens.menuOptionHorizontalPadding,
                        vertical = tokens.loadingPaddingVertical,
                    ),
            ) {
                // A caller's empty slot replaces the default empty state entirely.
                if (empty != null) {
                    empty()
                } else {
                    NativeEmpty(
                        description = NativeThemeDefaults.locale.emptyDescription,
                        iconColor = tokens.emptyText,
                        textColor = tokens.emptyText,
                        gap = 4.dp,
                    )
                }
            }
        } else {
            NativePopselectMenu(
                nodes = nodes,
                selectedValues = selectedValues,
                itemHeight = itemHeight,
                itemFontSize = itemFontSize,
                menuMaxHeight = menuMaxHeight,
                scrollable = scrollable,
                virtualScroll = useVirtualScroll,
                showCheckmark = showCheckmark,
                renderLabel = renderLabel,
                nodeProps = nodeProps,
                onOptionSelect = onOptionSelect,
            )
        }

        // The divider above the action is drawn here, while the header's divider below it comes
        // from the section itself.
        action?.let {
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(1.dp)
                    .background(inputTokens.border),
            )
            NativePopselectSection { it() }
        }
    }
}

@Composable
private fun rememberPopselectMenuWidth(
    nodes: List<NativePopselectMenuNode>,
    itemFontSize: TextUnit,
    showCheckmark: Boolean,
): Dp {
    val tokens = NativeThemeDefaults.semantic.select
    val textMeasurer = rememberTextMeasurer()

    // Any change to the nodes, font size, tokens or checkmark flag remeasures every label.
    return remember(
        nodes,
        textMeasurer,
        tokens,
        itemFontSize,
        showCheckmark,
    ) {
        // Group titles are measured too, so a long title can widen the menu. An empty list yields
        // null, which becomes 0.dp and is then raised to the minimum width.
        val maxTextWidth =
            nodes.maxOfOrNull { node ->
                when (node) {
                    is NativePopselectMenuNode.Group -> {
                        measureTextDp(
                            textMeasurer,
                            node.title,
                            tokens.groupTitleTextStyle.copy(fontSize = itemFontSize),
                        )
                    }
                    is NativePopselectMenuNode.Option -> {
                        measureTextDp(
                            textMeasurer,
                            node.option.labelText,
                            itemFontSize,
                        )
                    }
                }
            } ?: 0.dp

        val checkmarkWidth =
            if (showCheckmark) {
                // The checkmark is reserved as a square as wide as the font size, read as dp. A
                // 14.sp font with a 4.dp gap reserves 18.dp, and font scaling is not applied here.
                itemFontSize.value.dp + tokens.menuItemCheckmarkStartGap
            } else {
                0.dp
            }

        val optionHorizontalPadding =
            tokens.menuOptionHorizontalPadding * 2

        // For example, 120.dp of text, 18.dp of checkmark, 12.dp padding on each side and a 2.dp
        // allowance give 120 + 18 + 24 + 2 + 0.5 = 164.5.dp before clamping.
        val measuredWidth =
            maxTextWidth +
                checkmarkWidth +
                optionHorizontalPadding +
                tokens.menuItemTextLineAllowance +
                0.5.dp

        measuredWidth.coerceIn(
            minimumValue = NativePopselectMinWidth,
            maximumValue = NativePopselectMaxMeasuredWidth,
        )
    }
}

@Composable
private fun NativePopselectMenu(
    nodes: List<NativePopselectMenuNode>,
    selectedValues: Set<String>,
    itemHeight: Dp,
    itemFontSize: TextUnit,
    menuMaxHeight: Dp,
    scrollable: Boolean,
    virtualScroll: Boolean,
    showCheckmark: Boolean,
    renderLabel: @Composable ((NativeSelectOption, Boolean) -> Unit)?,
    nodeProps: (NativeSelectOption) -> NativePopselectNodeProps,
    onOptionSelect: (NativeSelectOption) -> Unit,
) {
    val tokens = NativeThemeDefaults.semantic.select
    val menuModifier =
        if (actualWidth == 0) {
            Modifier.fillMaxWidth()
        } else {
            Modifier.width(IntrinsicSize.Max)
        }.heightIn(
            max = menuMaxHeight,
        )

    val content =
        @Composable {
            nodes.forEach { node ->
                when (node) {
                    is NativePopselectMenuNode.Group -> {
                        Text(
                            text = node.title,
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(
                                    horizontal = tokens.menuOptionHorizontalPadding,
                                    vertical = tokens.groupItemVerticalPadding / 2,
                                ),
                            color = tokens.groupTitleColor,
                            style = tokens.groupTitleTextStyle.copy(fontSize = itemFontSize),
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }

                    is NativePopselectMenuNode.Option -> {
                        val optionProps = nodeProps(node.option)

                        NativePopselectOptionRow(
                            option = node.option,
                            selected = selectedValues.contains(node.option.value),
                            itemHeight = itemHeight,
                            itemFontSize = itemFontSize,
                            showCheckmark = showCheckmark,
                            indented = true,
                            onClick = { onOptionSelect(node.option) }
                        ) {
                            // A custom label takes the selection state from nodeProps when that
                            // sets one, otherwise from the selected values. The row itself is
                            // always marked from the selected values.
                            if (renderLabel != null) {
                                renderLabel(
                                    node.option,
                                    optionProps.selected ?: selectedValues.contains(
                                        node.option.value
                                    ),
                                )
                            } else {
                                NativePopselectLabel(
                                    title = node.option.labelText,
                                    description = optionProps.description,
                                    itemHeight = itemHeight,
                                    itemFontSize = itemFontSize,
                                )
                            }
                        }
                    }
                }
            }
        }

    when {
        // This path only runs without renderLabel, so only the description from nodeProps is used
        // here and its selected flag is never read.
        virtualScroll -> {
            LazyColumn(
                modifier = menuModifier.padding(vertical = tokens.menuVerticalPadding),
            ) {
                items(nodes.size) { index ->
                    when (val node = nodes[index]) {
                        is NativePopselectMenuNode.Group -> {
                            Text(
                                text = node.title,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(
                                        horizontal = tokens.menuOptionHorizontalPadding,
                                        vertical = tokens.groupItemVerticalPadding / 2,
                                    ),
                                color = tokens.groupTitleColor,
                                style = tokens.groupTitleTextStyle.copy(fontSize = itemFontSize),
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                            )
                        }

                        is NativePopselectMenuNode.Option -> {
                            NativePopselectOptionRow(
                                option = node.option,
                                selected = selectedValues.contains(node.option.value),
                                itemHeight = itemHeight,
                                itemFontSize = itemFontSize,
                                showCheckmark = showCheckmark,
                                indented = true,
                                onClick = { onOptionSelect(node.option) },
                            ) {
                                NativePopselectLabel(
                                    title = node.option.labelText,
                                    description = nodeProps(node.option).description,
                                    itemHeight = itemHeight,
                                    itemFontSize = itemFontSize,
                                )
                            }
                        }
                    }
                }
            }
        }

        scrollable || actualWidth == 0 -> {
            ScrollableColumn(
                modifier = menuModifier,
                scrollEnabled = scrollable,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
                content = content,
            )
        }

        else -> {
            // This column does not scroll, so rows beyond menuMaxHeight cannot be reached by
            // scrolling.
            Column(
                modifier = menuModifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
                content = content,
            )
        }
    }
}

@Composable
private fun NativePopselectSection(
    dividerAtBottom: Boolean = false,
    content: @Composable () -> Unit,
) {
    val tokens = NativeThemeDefaults.semantic.select
    val inputTokens = NativeThemeDefaults.semantic.input
    val shape = RoundedCornerShape(tokens.menuBorderRadius)
    val sectionModifier = Modifier.background(tokens.menuBackground, shape)
    Column(modifier = if (actualWidth == 0) sectionModifier.fillMaxWidth() else sectionModifier.width(IntrinsicSize.Max), content = content)
    // Without dividerAtBottom only the content is drawn.
    if (!dividerAtBottom) return

    Box(
        Modifier
            .fillMaxWidth()
            .height(1.dp)
            .background(inputTokens.border),
    )
}

private enum class NativePopselectPlacement {
    BottomStart,
    BottomEnd,
    TopStart,
    TopEnd,
}
