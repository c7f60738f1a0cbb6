/*
 * Renders a list of collapsible items, each with a header row that toggles a content section, and
 * tracks which items are open as a list of item names. The names come from the caller when
 * expandedNames is given and from internal state otherwise, and every change is reported through
 * onUpdateExpandedNames. The overload that takes a content lambda collects items into a
 * NativeCollapseScope and passes them to the list overload. Each item goes to
 * NativeCollapseItemView, which draws a divider, the header (the main area plus an optional extra
 * slot) and the animated content body. All clickable header parts call the same onToggle closure,
 * which leads back to toggleItem.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.theme.NativeCollapseTokens
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * Shared by the title and arrow color fades and by the arrow rotation, so they all follow the same
 * curve.
 */
private val NativeCollapseEasing = CubicBezierEasing(0.4f, 0.0f, 0.2f, 1.0f)

// Nesting level of collapses; nested ones are indented.
private val LocalNativeCollapseDepth = compositionLocalOf { 0 }

/**
 * Item state is keyed by item.name, so names should be unique. Two items with equal names open and
 * close together.
 */
@Composable
fun NativeCollapse(
    items: List<NativeCollapseItem>,
    modifier: Modifier = Modifier,
    expandedNames: List<Any>? = null,
    defaultExpandedNames: List<Any> = emptyList(),
    accordion: Boolean = false,
    arrowPlacement: NativeCollapseArrowPlacement = NativeCollapseArrowPlacement.Left,
    displayDirective: NativeCollapseDisplayDirective = NativeCollapseDisplayDirective.If,
    triggerAreas: Set<NativeCollapseTriggerArea> = setOf(
        NativeCollapseTriggerArea.Main,
        NativeCollapseTriggerArea.Extra,
        NativeCollapseTriggerArea.Arrow,
    ),
    arrow: (@Composable NativeCollapseItemScope.() -> Unit)? = null,
    header: (@Composable NativeCollapseItemScope.() -> Unit)? = null,
    headerExtra: (@Composable NativeCollapseItemScope.() -> Unit)? = null,
    onItemHeaderClick: ((NativeCollapseHeaderClickInfo) -> Unit)? = null,
    onUpdateExpandedNames: ((List<Any>) -> Unit)? = null,
) {
    val tokens = NativeThemeDefaults.semantic.collapse
    // Read before depth + 1 is provided below, so this call sees the outer level. A top-level
    // collapse reads 0 and gets no indent.
    val depth = LocalNativeCollapseDepth.current
    // Keyed on defaultExpandedNames, so passing a different default list resets the internal
    // selection to that list.
    var innerExpandedNames by remember(defaultExpandedNames) { mutableStateOf(defaultExpandedNames) }
    // A non-null expandedNames always wins, so the internal list has no effect on what is shown
    // while the caller controls the state.
    val activeExpandedNames = expandedNames ?: innerExpandedNames

    fun updateExpandedNames(nextExpandedNames: List<Any>) {
        // Internal state is only used when the caller does not control expandedNames.
        if (expandedNames == null) {
            innerExpandedNames = nextExpandedNames
        }
        // Fires in both modes. In controlled mode the view changes only if the caller passes the
        // new list back as expandedNames.
        onUpdateExpandedNames?.invoke(nextExpandedNames)
    }

    // Builds the next name list from the current one. In accordion mode, opening "b" while ["a"]
    // is open gives ["b"], and closing "b" gives []. Otherwise, opening "b" from ["a"] gives ["a",
    // "b"], and closing "a" removes every entry equal to "a". A disabled item returns before
    // either callback runs.
    fun toggleItem(name: Any, disabled: Boolean) {
        if (disabled) return
        val isExpanded = activeExpandedNames.contains(name)
        val nextExpanded = !isExpanded
        val nextExpandedNames = when {
            accordion && nextExpanded -> listOf(name)
            accordion -> emptyList()
            // Reached only when name is absent, so this append never adds a duplicate.
            nextExpanded -> activeExpandedNames + name
            else -> activeExpandedNames.filterNot { it == name }
        }
        updateExpandedNames(nextExpandedNames)
        // Runs after the name-list update and reports the state the item is moving to, not the
        // state it had.
        onItemHeaderClick?.invoke(NativeCollapseHeaderClickInfo(name = name, expanded = nextExpanded))
    }

    // The raised depth reaches item headers and content too, so a collapse placed inside an item's
    // content reads depth 1 or more and gets the nestedIndent padding.
    CompositionLocalProvider(LocalNativeCollapseDepth provides depth + 1) {
        Column(
            modifier = modifier
                .fillMaxWidth()
                .then(if (depth == 0) Modifier else Modifier.padding(start = tokens.nestedIndent)),
        ) {
            // The per-item displayDirective, when set, overrides the collapse-wide one. The
            // onToggle closure captures this item's name and disabled flag.
            items.forEachIndexed { index, item ->
                NativeCollapseItemView(
                    item = item,
                    index = index,
                    expanded = activeExpandedNames.contains(item.name),
                    arrowPlacement = arrowPlacement,
                    displayDirective = item.displayDirective ?: displayDirective,
                    triggerAreas = triggerAreas,
                    tokens = tokens,
                    globalArrow = arrow,
                    globalHeader = header,
                    globalHeaderExtra = headerExtra,
                    onToggle = { toggleItem(item.name, item.disabled) },
                )
            }
        }
    }
}

/**
 * The content builder is a plain lambda, not a composable. It runs again on every recomposition to
 * rebuild the item list.
 */
@Composable
fun NativeCollapse(
    modifier: Modifier = Modifier,
    expandedNames: List<Any>? = null,
    defaultExpandedNames: List<Any> = emptyList(),
    accordion: Boolean = false,
    arrowPlacement: NativeCollapseArrowPlacement = NativeCollapseArrowPlacement.Left,
    displayDirective: NativeCollapseDisplayDirective = NativeCollapseDisplayDirective.If,
    triggerAreas: Set<NativeCollapseTriggerArea> = setOf(
        NativeCollapseTriggerArea.Main,
        NativeCollapseTriggerArea.Extra,
        NativeCollapseTriggerArea.Arrow,
    ),
    arrow: (@Composable NativeCollapseItemScope.() -> Unit)? = null,
    header: (@Composable NativeCollapseItemScope.() -> Unit)? = null,
    headerExtra: (@Composable NativeCollapseItemScope.() -> Unit)? = null,
    onItemHeaderClick: ((NativeCollapseHeaderClickInfo) -> Unit)? = null,
    onUpdateExpandedNames: ((List<Any>) -> Unit)? = null,
    content: NativeCollapseScope.() -> Unit,
) {
    // A fresh scope is created on each composition, so items never carry over from an earlier
    // build.
    val scope = NativeCollapseScope().apply(content)
    NativeCollapse(
        items = scope.items,
        modifier = modifier,
        expandedNames = expandedNames,
        defaultExpandedNames = defaultExpandedNames,
        accordion = accordion,
        arrowPlacement = arrowPlacement,
        displayDirective = displayDirective,
        triggerAreas = triggerAreas,
        arrow = arrow,
        header = header,
        headerExtra = headerExtra,
        onItemHeaderClick = onItemHeaderClick,
        onUpdateExpandedNames = onUpdateExpandedNames,
    )
}

/**
 * Draws one item: a divider for every item after the first, then the header row, then the content
 * shown through NativeCollapseTransition.
 */
@Composable
private fun NativeCollapseItemView(
    item: NativeCollapseItem,
    index: Int,
    expanded: Boolean,
    arrowPlacement: NativeCollapseArrowPlacement,
    displayDirective: NativeCollapseDisplayDirective,
    triggerAreas: Set<NativeCollapseTriggerArea>,
    tokens: NativeCollapseTokens,
    globalArrow: (@Composable NativeCollapseItemScope.() -> Unit)?,
    globalHeader: (@Composable NativeCollapseItemScope.() -> Unit)?,
    globalHeaderExtra: (@Composable NativeCollapseItemScope.() -> Unit)?,
    onToggle: () -> Unit,
) {
    // Rebuilt whenever name, expanded or disabled changes, so the header, arrow and content
    // lambdas always see current values.
    val itemScope = remember(item.name, expanded, item.disabled) {
        NativeCollapseItemScope(name = item.name, expanded = expanded, disabled = item.disabled)
    }
    // Fades between the enabled and disabled token colors over the theme's fast duration when
    // item.disabled flips.
    val titleColor by animateColorAsState(
        targetValue = if (item.disabled) tokens.titleTextColorDisabled else tokens.titleTextColor,
        animationSpec = tween(
            durationMillis = NativeThemeDefaults.motion.durationFast,
            easing = NativeCollapseEasing,
        ),
        label = "nativeCollapseTitleColor",
    )
    val arrowColor by animateColorAsState(
        targetValue = if (item.disabled) tokens.arrowColorDisabled else tokens.arrowColor,
        animationSpec = tween(
            durationMillis = NativeThemeDefaults.motion.durationFast,
            easing = NativeCollapseEasing,
        ),
        label = "nativeCollapseArrowColor",
    )

    // Only items after the first get the top margin, divider and title padding, so the first item
    // sits flush with the top of the collapse.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .then(if (index == 0) Modifier else Modifier.padding(top = tokens.itemMarginTop)),
    ) {
        if (index > 0) {
            Box(modifier = Modifier.fillMaxWidth().height(1.dp)) {
                // The canvas is 1.dp tall. A 1px stroke centered at y = 0.5 covers the canvas's
                // first pixel row.
                Canvas(modifier = Modifier.fillMaxWidth().height(1.dp)) {
                    drawLine(
                        color = tokens.dividerColor,
                        start = Offset(0f, 0.5f),
                        end = Offset(size.width, 0.5f),
                        strokeWidth = 1f,
                    )
                }
            }
        }
        // The main area takes all width left over after the optional extra slot, which sits at the
        // end of the row.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = if (index == 0) 0.dp else tokens.titlePaddingTop),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            NativeCollapseHeaderMain(
                modifier = Modifier.weight(1f),
                item = item,
                scope = itemScope,
                expanded = expanded,
                disabled = item.disabled,
                arrowPlacement = arrowPlacement,
                triggerAreas = triggerAreas,
                tokens = tokens,
                titleColor = titleColor,
                arrowColor = arrowColor,
                globalArrow = globalArrow,
                globalHeader = globalHeader,
                onToggle = onToggle,
            )
            // A per-item extra slot overrides the global one. When neither is set, no extra area
            // is drawn and the Extra trigger area has no effect.
            val headerExtra = item.headerExtra ?: globalHeaderExtra
            if (headerExtra != null) {
                // The extra slot is still drawn when it cannot toggle. Clicks toggle only when the
                // item is enabled and triggerAreas contains Extra.
                NativeCollapseClickableArea(
                    enabled = !item.disabled && triggerAreas.contains(NativeCollapseTriggerArea.Extra),
                    onClick = onToggle,
                ) {
                    Box(contentAlignment = Alignment.Center) {
                        CompositionLocalProvider(LocalContentColor provides titleColor) {
                            headerExtra(itemScope)
                        }
                    }
                }
            }
        }
        // keepMounted is true only for the Show directive; If and any other directive pass false.
        NativeCollapseTransition(
            show = expanded,
            keepMounted = displayDirective == NativeCollapseDisplayDirective.Show,
            durationMillis = 150,
        ) {
            // Children of the item content are spaced 8dp apart, below the contentPaddingTop gap.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = tokens.contentPaddingTop),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Only the text color and font size come from the tokens. Every other text style
                // property is inherited from the surrounding style.
                CompositionLocalProvider(LocalContentColor provides tokens.textColor) {
                    ProvideTextStyle(
                        value = LocalTextStyle.current.copy(fontSize = tokens.fontSize),
                    ) {
                        item.content(itemScope)
                    }
                }
            }
        }
    }
}

/**
 * Lays out the arrow and the title inside a single clickable area. The RowScope receiver lets the
 * caller pass a weight modifier.
 */
@Composable
private fun RowScope.NativeCollapseHeaderMain(
    item: NativeCollapseItem,
    scope: NativeCollapseItemScope,
    expanded: Boolean,
    disabled: Boolean,
    arrowPlacement: NativeCollapseArrowPlacement,
    triggerAreas: Set<NativeCollapseTriggerArea>,
    tokens: NativeCollapseTokens,
    titleColor: Color,
    arrowColor: Color,
    globalArrow: (@Composable NativeCollapseItemScope.() -> Unit)?,
    globalHeader: (@Composable NativeCollapseItemScope.() -> Unit)?,
    onToggle: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Uses the item header if set, otherwise the global header, otherwise a Text of item.title. A
    // null title shows as empty text.
    val titleContent: @Composable () -> Unit = {
        val header = item.header ?: globalHeader
        if (header != null) {
            CompositionLocalProvider(LocalContentColor provides titleColor) {
                ProvideTextStyle(
                    value = LocalTextStyle.current.copy(
                        fontSize = tokens.titleFontSize,
                        fontWeight = FontWeight(tokens.titleFontWeight),
                    ),
                ) {
                    header(scope)
                }
            }
        } else {
            Text(
                text = item.title.orEmpty(),
                color = titleColor,
                fontSize = tokens.titleFontSize,
                fontWeight = FontWeight(tokens.titleFontWeight),
            )
        }
    }

    // Rotates from 0 to 90 degrees over 150 ms, the same duration as the content transition. This
    // clickable area sits inside the main one, and only the Arrow trigger decides whether it is
    // enabled.
    val arrowContent: @Composable () -> Unit = {
        val rotation by animateFloatAsState(
            targetValue = if (expanded) 90f else 0f,
            animationSpec = tween(
                durationMillis = 150,
                easing = NativeCollapseEasing,
            ),
            label = "nativeCollapseArrowRotation",
        )
        NativeCollapseClickableArea(
            enabled = !disabled && triggerAreas.contains(NativeCollapseTriggerArea.Arrow),
            onClick = onToggle,
        ) {
            // The rotation is applied to the box, not the drawing, so custom arrows turn along
            // with the default one.
            Box(
                modifier = Modifier
                    .size(tokens.arrowSize)
                    .graphicsLayer(rotationZ = rotation),
                contentAlignment = Alignment.Center,
            ) {
                val arrow = item.arrow ?: globalArrow
                if (arrow != null) {
                    CompositionLocalProvider(LocalContentColor provides arrowColor) {
                        arrow(scope)
                    }
                } else {
                    // The default arrow is drawn at the arrowSize token, the same size as the
                    // surrounding box.
                    NativeCollapseDefaultArrow(color = arrowColor, arrowSize = tokens.arrowSize)
                }
            }
        }
    }

    NativeCollapseClickableArea(
        modifier = modifier,
        enabled = !disabled && triggerAreas.contains(NativeCollapseTriggerArea.Main),
        onClick = onToggle,
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(tokens.arrowGap),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Right puts the title first. Any other placement draws the arrow before the title.
            if (arrowPlacement == NativeCollapseArrowPlacement.Right) {
                titleContent()
                arrowContent()
            } else {
                arrowContent()
                titleContent()
            }
        }
    }
}

/**
 * Shows no indication on press. The hover pointer icon is chosen by nativeClickablePointerIcon
 * from the enabled flag.
 */
@Composable
private fun NativeCollapseClickableArea(
    enabled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // Remembered so each area keeps one interaction source across recompositions.
    val interactionSource = remember { MutableInteractionSource() }
    Box(
        modifier = modifier
            .pointerHoverIcon(nativeClickablePointerIcon(enabled))
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                enabled = enabled,
                onClick = onClick,
            ),
        contentAlignment = Alignment.CenterStart,
    ) {
        content()
    }
}

/**
 * Draws a chevron pointing to the right: two lines from 26% and 74% of the height, at 36% of the
 * width, meeting at (66% width, 50% height). The 90-degree rotation turns it when the item opens.
 */
@Composable
private fun NativeCollapseDefaultArrow(
    color: Color,
    arrowSize: Dp,
) {
    Canvas(modifier = Modifier.size(arrowSize)) {
        // The width is in pixels, not dp, so the stroke does not scale with screen density.
        val strokeWidth = 1.8f
        drawLine(
            color = color,
            start = Offset(this.size.width * 0.36f, this.size.height * 0.26f),
            end = Offset(this.size.width * 0.66f, this.size.height * 0.5f),
            strokeWidth = strokeWidth,
            cap = StrokeCap.Round,
        )
        drawLine(
            color = color,
            start = Offset(this.size.width * 0.66f, this.size.height * 0.5f),
            end = Offset(this.size.width * 0.36f, this.size.height * 0.74f),
            strokeWidth = strokeWidth,
            cap = StrokeCap.Round,
        )
    }
}
