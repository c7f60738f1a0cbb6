package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

// Widest label plus paddings, checkmark and icon space, kept between the popselect min and max width.
@Composable
private fun rememberPopselectMenuWidth(
    nodes: List<NativePopselectMenuNode>,
    itemFontSize: androidx.compose.ui.unit.TextUnit,
    showCheckmark: Boolean,
): Dp {
    val textMeasurer = rememberTextMeasurer()
    val density: Density = LocalDensity.current
    val tokens = NativeThemeDefaults.semantic.select
    val measuredTextWidthPx =
        remember(nodes, itemFontSize) {
            nodes.maxOfOrNull { node ->
                val label = when (node) {
                    is NativePopselectMenuNode.Group -> node.label
                    is NativePopselectMenuNode.Option -> node.item.label
                }
                textMeasurer
                    .measure(
                        text = AnnotatedString(label),
                        style = TextStyle(
                            fontSize = itemFontSize,
                            fontWeight = if (node is NativePopselectMenuNode.Group) FontWeight.Medium else FontWeight.Normal,
                        ),
                    ).size
                    .width
            } ?: 0
        }
    // One icon anywhere reserves the icon slot for every row.
    val hasIcon = nodes.any { it is NativePopselectMenuNode.Option && it.item.icon != null }
    val checkmarkWidth = if (showCheckmark) {
        tokens.menuOptionCheckExtraWidth + NativePopselectCheckmarkWidth
    } else {
        0.dp
    }
    val iconWidth =
        if (hasIcon) {
            NativePopselectOptionIconWidth + NativePopselectOptionIconGap
        } else {
            0.dp
        }
    val extraWidth =
        tokens.menuOptionBackgroundInset * 2 +
            tokens.menuOptionHorizontalPadding * 2 + checkmarkWidth +
            iconWidth
    // The measurer returns pixels, so the text width is converted to dp before the dp extras are
    // added.
    val measured = with(density) { measuredTextWidthPx.toDp() } + extraWidth
    return measured.coerceIn(NativePopselectMinWidth, NativePopselectMaxMeasuredWidth)
}

@Composable
private fun popselectItemHeight(size: NativeSize): Dp {
    val metrics = NativeThemeDefaults.metrics
    return when (size) {
        NativeSize.Tiny -> metrics.heightTiny
        NativeSize.Small -> metrics.heightSmall
        NativeSize.Medium -> metrics.heightMedium
        NativeSize.Large -> metrics.heightLarge
    }
}

@Composable
private fun popselectItemFontSize(size: NativeSize): androidx.compose.ui.unit.TextUnit {
    val tokens = NativeThemeDefaults.semantic.select
    return when (size) {
        NativeSize.Tiny -> tokens.menuFontSizeTiny
        NativeSize.Small -> tokens.menuFontSizeSmall
        NativeSize.Medium -> tokens.menuFontSizeMedium
        NativeSize.Large -> tokens.menuFontSizeLarge
    }
}

@Composable
public fun <T : Any> NativeTypedPopselect(
    value: T?,
    options: List<NativeTypedSelectOption<T>>,
    onValueChange: (T?) -> Unit,
    modifier: Modifier = Modifier,
    placeholder: String = "",
    enabled: Boolean = true,
    size: NativeSize = NativeSize.Medium,
    clearable: Boolean = false,
    filterable: Boolean = false,
    onSearch: ((String) -> Unit)? = null,
    modalConfig: NativePopselectModalConfig? = null,
    menuConfig: NativePopselectMenuConfig? = null,
    valueToStringFn: (T?) -> String? = { it?.toString() },
    nodeProps: (NativeTypedSelectOption<T>) -> NativePopselectNodeProps? = { null },
    render: (@Composable (NativeTypedSelectOption<T>, Boolean) -> Unit)? = null,
    onValuesChange: ((List<T>) -> Unit)? = null,
    onValueChangeWithOption: ((T?, NativeTypedSelectOption<T>?) -> Unit)? = null,
    onValuesChangeWithOptions: ((List<T>, List<NativeTypedSelectOption<T>>) -> Unit)? = null,
) {
    // Options are keyed by value.toString(), and every callback maps strings back through this
    // map. Two values with the same string collapse into one entry, and the last option wins.
    val typedOptionMap = options.associateBy { it.value.toString() }
    NativePopselect(
        value = valueToStringFn(value),
        options = options.map { typed -> NativeSelectOption(value = typed.value.toString(), label = typed.label, disabled = typed.disabled) },
        onValueChange = { next -> onValueChange(next?.let { typedOptionMap[it]?.value }) },
        onValuesChange = onValuesChange?.let { change ->
            { next -> change(next.mapNotNull { typedOptionMap[it]?.value }) }
        },
        onValueChangeWithOption = { next, option ->
            onValueChangeWithOption?.invoke(
                next?.let { typedOptionMap[it]?.value },
                option?.let { typedOptionMap[it.value] },
            )
        },
        onValuesChangeWithOptions = { next, optionList ->
            onValuesChangeWithOptions?.invoke(
                next.mapNotNull { typedOptionMap[it]?.value },
                optionList.mapNotNull { typedOptionMap[it.value] },
            )
        },
        modifier = modifier,
        placeholder = placeholder,
        enabled = enabled,
        size = size,
        clearable = clearable,
        filterable = filterable,
        onSearch = onSearch,
        modalConfig = modalConfig,
        menuConfig = menuConfig,
        renderOption = render?.let {
            { option, selected ->
                typedOptionMap[option.value]?.let { typed -> render(typed, selected) }
            }
        },
        optionNodeProps = { option -> typedOptionMap[option.value]?.let(nodeProps) ?: NativePopselectNodeProps() },
    )
}
