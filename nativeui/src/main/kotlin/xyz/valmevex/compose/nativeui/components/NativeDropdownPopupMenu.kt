/*
 * Renders one level of a dropdown menu as an animated, focusable panel, with an optional arrow
 * above a scrollable list of rows. The composable flattens the option tree and measures labels to
 * pick a panel width. It then fades and scales the panel in or out and turns arrow keys and Enter
 * into moves of a pending key, submenu expansion or selection. Row rendering goes to
 * NativeDropdownMenuRows, which shares the pending-key, expanded-child and measured-width state
 * with this function. That width state feeds back into the width calculation on the next
 * recomposition.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.coerceIn
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * The ease-out curve is used while the panel becomes visible, and the ease-in curve while it hides
 * (chosen at the panelEasing line).
 */
private val NativeDropdownEaseOut = CubicBezierEasing(0f, 0f, .2f, 1f)
private val NativeDropdownEaseIn = CubicBezierEasing(.4f, 0f, 1f, 1f)

/**
 * Draws the dropdown popup menu: measures the entries, sizes the panel,
 * and wires keyboard and pointer handling.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
internal fun NativeDropdownPopupMenu(
    options: List<NativeDropdownNode>,
    menuSize: NativeDropdownSize,
    inverted: Boolean,
    animated: Boolean,
    visible: Boolean,
    placement: NativeDropdownPlacement,
    arrow: Boolean,
    maxHeight: Dp,
    menuWidth: Dp?,
    minMenuWidth: Dp?,
    maxMenuWidth: Dp?,
    scrollable: Boolean,
    optionTextSizeOverride: Int?,
    optionIconSizeOverride: Dp?,
    activeKeyPath: List<Any?>,
    renderIcon: (@Composable (NativeDropdownOption) -> Unit)?,
    renderLabel: (@Composable (NativeDropdownNode) -> Unit)?,
    renderOption: (@Composable (NativeDropdownRenderScope) -> Unit)?,
    nodeProps: (NativeDropdownOption) -> NativeDropdownNodeProps,
    menuProps: ((NativeDropdownOption?, List<NativeDropdownNode>) -> NativeDropdownMenuProps)?,
    onPointerEnter: () -> Unit,
    onPointerExit: () -> Unit,
    onHoverDelta: (Int) -> Unit = {},
    onNestedPopupHoverDelta: (Int) -> Unit = {},
    onSelect: (Any?, NativeDropdownOption?) -> Unit,
    parentOption: NativeDropdownOption?,
    ) {
    val tokens = NativeThemeDefaults.semantic.dropdown
    val motion = NativeThemeDefaults.motion
    val metrics = NativeThemeDefaults.metrics
    val density = LocalDensity.current
    val windowInfo = LocalWindowInfo.current

    // The size spec is rebuilt only when the size or one of the overrides changes, not on every
    // recomposition.
    val spec = remember(menuSize, optionTextSizeOverride, optionIconSizeOverride) {
        dropdownSizeSpec(menuSize, optionTextSizeOverride, optionIconSizeOverride)
    }
    // The option tree is flattened once per options list; both row rendering and keyboard
    // navigation work from this flat list.
    val visibleItems = remember(options) { flattenDropdownItems(options) }
    // The optional menuProps callback can override width, maxHeight and modifier for this level;
    // when it is absent, default props are used.
    val resolvedMenuProps = remember(menuProps, parentOption, options) {
        menuProps?.invoke(parentOption, options) ?: NativeDropdownMenuProps()
    }
    val textMeasurer = rememberTextMeasurer()
    val showIcon = remember(options, renderIcon) { menuShowsIcon(options, renderIcon) }
    val hasSubmenu = remember(options) { menuHasSubmenu(options) }
    // Keyed on options, so a new options list starts with no expanded submenu; the rows read and
    // write this same state.
    val expandedChildKey = remember(options) { mutableStateOf<Any?>(null) }

    val panelEasing = if (visible) NativeDropdownEaseOut else NativeDropdownEaseIn
    // When animated is false the tween lasts 0 ms, so alpha and scale jump straight to their
    // targets.
    val panelAlpha by animateFloatAsState(
        targetValue = if (visible) 1f else 0f,
        animationSpec = tween(if (animated) NativeDropdownTransitionMillis else 0, easing = panelEasing),
        label = "nativeDropdownPanelAlpha",
    )
    val panelScale by animateFloatAsState(
        targetValue = if (visible) 1f else NativeDropdownPanelHiddenScale,
        animationSpec = tween(if (animated) NativeDropdownTransitionMillis else 0, easing = panelEasing),
        label = "nativeDropdownPanelScale",
    )
    // The scale origin follows placement, so the panel grows from the side that faces the trigger.
    val panelTransformOrigin = remember(placement) { dropdownTransformOrigin(placement) }
    val bgColor = if (inverted) tokens.invertedMenuBackground else tokens.menuBackground
    val borderColor = if (inverted) tokens.invertedMenuBorder else tokens.menuBorder
    // 选项渲染时回写的条目最大宽度（像素），参与菜单宽度计算。
    val renderEntryMaxWidthPx = remember(options) { mutableStateOf(0) }
    // 键盘导航中当前待选项的 key。
    val pendingKey = remember(options) { mutableStateOf<Any?>(null) }

    // Width is label width plus prefix, suffix, both paddings, a 6 dp inset and 8 dp of slack. For
    // example, a 60 px measured label and a 5-char estimate at 14 px give labelWidth 70. With
    // prefix 20, suffix 16 and padding 24, that is 70+20+16+24+6+8 = 144 px. If a row has reported
    // 160 px, 160 is used, then clamped to the min/max range.
    val measuredMenuWidth = with(density) {
        val measuredLabelWidth = estimateDropdownLabelWidthPx(options, textMeasurer, TextStyle(fontSize = spec.textSize.sp))
        // The width of one full-width character serves both as a per-character estimate and as the
        // base of the default minimum width.
        val oneCharWidth = textMeasurer.measure(AnnotatedString("字"), TextStyle(fontSize = spec.textSize.sp)).size.width
        val charBasedWidth = estimateDropdownLabelMaxChars(options) * oneCharWidth
        val labelWidth = maxOf(measuredLabelWidth, charBasedWidth)
        val prefixWidth = if (showIcon) spec.optionIconPrefixWidth.roundToPx() else spec.optionPrefixWidth.roundToPx()
        val suffixWidth = if (hasSubmenu) spec.optionIconSuffixWidth.roundToPx() else spec.optionSuffixWidth.roundToPx()
        val horizontalPadding = (spec.panelPaddingHorizontal * 2).roundToPx()
        val optionOuterInset = with(density) { 6.dp.roundToPx() }
        // With no explicit minimum, the panel is at least wide enough for one character plus its
        // icon/prefix, suffix, padding and inset.
        val minWidth = minMenuWidth ?: (oneCharWidth + prefixWidth + suffixWidth + horizontalPadding + optionOuterInset).toDp()
        // Defaults to 80% of the window container width, but never below minWidth. A 1000px
        // container caps the menu at 800px, converted to dp.
        val maxWidth = maxMenuWidth ?: maxOf(minWidth, with(density) { (windowInfo.containerSize.width * .8f).toDp() })
        val optionContentWidth = labelWidth + prefixWidth + suffixWidth + horizontalPadding + optionOuterInset + 8.dp.roundToPx()
        maxOf(optionContentWidth, renderEntryMaxWidthPx.value).toDp().coerceIn(minWidth, maxWidth)
    }
    // Width precedence is the per-level menuProps width, then the caller's fixed menuWidth, then
    // the measured width.
    val resolvedMenuWidth = resolvedMenuProps.width ?: menuWidth ?: measuredMenuWidth
    val resolvedMaxHeight = resolvedMenuProps.maxHeight ?: maxHeight
    val widthModifier = Modifier.width(resolvedMenuWidth)
    val listState = rememberLazyListState()
    val menuHovered = remember { mutableStateOf(false) }
    // Keyboard navigation covers only enabled option entries; other entry kinds and disabled
    // options are skipped.
    val selectableOptions = remember(visibleItems) { visibleItems.filterIsInstance<NativeDropdownListItem.OptionEntry>().map { it.option }.filterNot { it.disabled } }
    val panelShape = RoundedCornerShape(3.dp)

    // Returns null when the pending key is unset or no longer matches any enabled option.
    fun pendingOption(): NativeDropdownOption? =
        selectableOptions.firstOrNull { it.key == pendingKey.value }

    // 按步长移动待选项，越界时在列表首尾间循环。
    fun setPendingByStep(step: Int): Boolean {
        if (selectableOptions.isEmpty()) return false
        // With 4 options and the current index 3, step 1 gives (3+1).mod(4) = 0. When nothing is
        // pending (index -1), Down starts at 0 and Up at the last index.
        val currentIndex = selectableOptions.indexOfFirst { it.key == pendingKey.value }
        val nextIndex = if (currentIndex < 0) {
            if (step > 0) 0 else selectableOptions.lastIndex
        } else {
            (currentIndex + step).mod(selectableOptions.size)
        }
        pendingKey.value = selectableOptions[nextIndex].key
        return true
    }

    // The panel takes focus when the menu opens, so the key events below reach it.
    val focusRequester = remember { FocusRequester() }
    // Keyed on Unit, so focus is requested once each time the panel enters composition.
    LaunchedEffect(Unit) { focusRequester.requestFocus() }

    // Preview handling runs before child handlers. Returning true consumes the key, and only
    // KeyDown events are acted on.
    val keyModifier = widthModifier.onPreviewKeyEvent { event ->
        if (event.type != KeyEventType.KeyDown) false else when (event.key) {
            Key.DirectionDown -> setPendingByStep(1)
            Key.DirectionUp -> setPendingByStep(-1)
            // Right expands the pending option only if it has children, and reports handled only
            // when that happened.
            Key.DirectionRight -> pendingOption()?.takeIf { it.children.isNotEmpty() }?.also { expandedChildKey.value = it.key } != null
            // Left closes an open submenu; with none open, the event is left to other handlers.
            Key.DirectionLeft -> if (expandedChildKey.value != null) {
                expandedChildKey.value = null
                true
            } else {
                false
            }
            // Enter passes a leaf option to onSelect and expands an option that has children; with
            // no pending option it returns false, so the key propagates.
            Key.Enter -> {
                pendingOption()?.let { option ->
                    if (option.children.isEmpty()) {
                        onSelect(option.key, option)
                        true
                    } else {
                        expandedChildKey.value = option.key
                        true
                    }
                } ?: false
            }
            else -> false
        }
    }.focusRequester(focusRequester).focusable()

    // Alpha and scale are applied in the graphics layer, and the layer is clipped to the panel's
    // rounded shape.
    val panelModifier = keyModifier
        .graphicsLayer {
            alpha = panelAlpha
            scaleX = panelScale
            scaleY = panelScale
            transformOrigin = panelTransformOrigin
            shape = panelShape
            clip = true
        }
        .onPointerEvent(PointerEventType.Enter) { onPointerEnter() }
        .onPointerEvent(PointerEventType.Move) { onPointerEnter() }
        .onPointerEvent(PointerEventType.Exit) { onPointerExit() }
        .then(resolvedMenuProps.modifier)

    // The arrow strip is 7 dp tall, with the 6 dp triangle aligned to its bottom so it meets the
    // panel body.
    Column(modifier = panelModifier) {
        if (arrow) Box(Modifier.fillMaxWidth().height(7.dp), contentAlignment = Alignment.BottomCenter) {
            // 指向触发器的小三角箭头
            Canvas(Modifier.size(12.dp, 6.dp)) {
                // The triangle's base runs along the bottom edge and its apex is at the top
                // center. It is filled with the panel color and then outlined with a 1 px border.
                val arrowPath = Path().apply {
                    moveTo(0f, size.height)
                    lineTo(size.width / 2f, 0f)
                    lineTo(size.width, size.height)
                    close()
                }
                drawPath(arrowPath, bgColor)
                drawPath(arrowPath, borderColor, style = Stroke(width = 1f))
            }
        }
        // Hover over the body alone, not the arrow, drives scrollbar visibility.
        Box(
            modifier = Modifier
                .background(bgColor, panelShape)
                .padding(horizontal = spec.panelPaddingHorizontal, vertical = spec.panelPaddingVertical)
                .onPointerEvent(PointerEventType.Enter) { menuHovered.value = true }
                .onPointerEvent(PointerEventType.Exit) { menuHovered.value = false },
            contentAlignment = Alignment.TopStart,
        ) {
            // The list grows with its content up to the resolved maximum height and scrolls beyond
            // it.
            LazyColumn(
                modifier = Modifier.fillMaxWidth().heightIn(max = resolvedMaxHeight),
                state = listState,
                userScrollEnabled = true,
            ) {
                // Pending key, expanded child and measured width are passed as mutable state so
                // rows can write back. A larger reported width changes renderEntryMaxWidthPx,
                // which recomposes this function with a wider panel.
                NativeDropdownMenuRows(
                    visibleItems = visibleItems,
                    inverted = inverted,
                    menuSize = menuSize,
                    optionTextSizeOverride = optionTextSizeOverride,
                    optionIconSizeOverride = optionIconSizeOverride,
                    activeKeyPath = activeKeyPath,
                    renderIcon = renderIcon,
                    renderLabel = renderLabel,
                    renderOption = renderOption,
                    nodeProps = nodeProps,
                    onHoverDelta = onHoverDelta,
                    onNestedPopupHoverDelta = onNestedPopupHoverDelta,
                    expandedChildKey = expandedChildKey,
                    pendingKey = pendingKey,
                    onSelect = onSelect,
                    menuProps = menuProps,
                    scrollable = scrollable,
                    minMenuWidth = minMenuWidth,
                    maxMenuWidth = maxMenuWidth,
                    showIcon = showIcon,
                    hasSubmenu = hasSubmenu,
                    spec = spec,
                    tokens = tokens,
                    renderEntryMaxWidthPx = renderEntryMaxWidthPx,
                )
            }
            // The scrollbar shares the list's scroll state and is shown only while the pointer is
            // over the menu body.
            if (scrollable) NativeLazyVerticalScrollbar(
                listState,
                Modifier.align(Alignment.CenterEnd).heightIn(max = resolvedMaxHeight).fillMaxHeight(),
                visible = menuHovered.value,
            )
        }
    }
}
