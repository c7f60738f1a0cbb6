/*
 * Composables that draw a tab strip and the panes behind it. NativeTabs puts the shared
 * NativeUiTabStrip in a Column for Top and Bottom placement or a Row for Left and Right, and picks
 * its corner shape and leading slop. NativeTabsContent chooses which panes to compose: If composes
 * only the selected pane (with an optional slide when placement is horizontal), Show composes
 * every pane, and ShowLazy composes panes that have been selected at least once. Composed panes
 * that are not selected are collapsed to zero height and made transparent, so their state survives
 * tab switches. NativeTabsPageContent forwards to NativeTabsContent with a key that includes the
 * label. Both entry points draw nothing unless selectedIndex is a valid index into a non-empty
 * items list.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * Renders only the tab strip and not the panes; pair it with NativeTabsContent using the same
 * items and selectedIndex.
 */
@Composable
fun NativeTabs(
    items: List<String>,
    selectedIndex: Int,
    onSelected: (Int) -> Unit,
    trackerTabs: Boolean,
    modifier: Modifier = Modifier,
    itemIcon: ((Int) -> ImageVector?)? = null,
    animated: Boolean = false,
    placement: NativeTabsPosition = NativeTabsPosition.Top,
    displayDirective: NativeTabsDisplayDirective = NativeTabsDisplayDirective.If,
    indicatorColor: Color = NativeThemeDefaults.palette.primary.copy(alpha = 0.18f),
    tabSizeMode: NativeUiTabSizeMode = NativeUiTabSizeMode.EqualWidth,
    tabContentPosition: NativeUiTabContentPosition = NativeUiTabContentPosition.ContentCentered,
    shapes: NativeUiTabsShapes = NativeUiTabsShapes(),
    colors: NativeUiTabsColors = NativeUiTabsColors(),
    /** Match overlay detail header (~40dp) + pill rim; set false for a flush tab strip. */
    pillFrame: Boolean = false,
    density: NativeUiComponentDensity = NativeUiComponentDensity.Comfortable,
    minHeight: Dp = Dp.Unspecified,
    maxHeight: Dp = Dp.Unspecified,
    itemKey: ((Int) -> Any?)? = null,
    itemContentType: ((Int) -> Any?)? = null,
    itemSemanticsTag: ((Int) -> String)? = null,
) {
    // Returns before emitting any UI, so a list of 3 items with selectedIndex 3, or an empty list,
    // leaves an empty slot rather than throwing.
    if (items.isEmpty() || selectedIndex !in items.indices) return
    // Vertical strips on the left or right use the theme's medium shape, while horizontal strips
    // use a 999dp radius, which rounds to a full capsule at any realistic strip height.
    val corner =
        if (placement == NativeTabsPosition.Left || placement == NativeTabsPosition.Right) {
            MaterialTheme.shapes.medium
        } else {
            RoundedCornerShape(999.dp)
        }
    // The && short-circuits, so rememberHoverForCursor is only called while trackerTabs is true.
    val selectionFollowsFocus = trackerTabs && rememberHoverForCursor()
    // The strip is the only child passed to the placement layout, so that layout decides only its
    // orientation and spacing.
    NativeTabsPlacementLayout(
        placement = placement,
        modifier = modifier,
    ) {
        NativeUiTabStrip(
            items = items,
            selectedIndex = selectedIndex,
            onSelected = onSelected,
            modifier = Modifier,
            itemIcon = itemIcon,
            animated = animated,
            selectionFollowsFocus = selectionFollowsFocus,
            indicatorColor = indicatorColor,
            sizeMode = tabSizeMode,
            itemContentPosition = tabContentPosition,
            shapes = shapes,
            colors = colors,
            namespace = "overlay",
            pillFrame = pillFrame,
            corner = corner,
            leadingClusterSlop =
                if (pillFrame) {
                    // With the pill frame the leading slop is 8dp; the flush strip reserves 46dp
                    // instead.
                    8.dp
                } else {
                    46.dp
                },
            density = density,
            minHeight = minHeight,
            maxHeight = maxHeight,
            itemKey = itemKey,
            itemContentType = itemContentType,
            itemSemanticsTag = itemSemanticsTag,
        )
    }
}

/**
 * Forwards to NativeTabsContent, but the default key is "index:label", so renaming a tab's label
 * gives it a new key and a fresh pane state; panePadding is not forwarded and stays 0dp.
 */
@Composable
fun NativeTabsPageContent(
    items: List<String>,
    selectedIndex: Int,
    modifier: Modifier = Modifier,
    animated: Boolean = false,
    placement: NativeTabsPosition = NativeTabsPosition.Top,
    displayDirective: NativeTabsDisplayDirective = NativeTabsDisplayDirective.If,
    directiveForIndex: ((Int) -> NativeTabsDisplayDirective)? = null,
    contentKey: (Int, String) -> Any = { index, label -> "$index:$label" },
    content: @Composable (Int, String) -> Unit,
) {
    NativeTabsContent(
        items = items,
        selectedIndex = selectedIndex,
        modifier = modifier,
        animated = animated,
        placement = placement,
        displayDirective = displayDirective,
        directiveForIndex = directiveForIndex,
        contentKey = contentKey,
        content = content,
    )
}

/**
 * Composes the panes behind a tab strip; content receives the index and label of each pane it must
 * draw.
 */
@Composable
fun NativeTabsContent(
    items: List<String>,
    selectedIndex: Int,
    modifier: Modifier = Modifier,
    animated: Boolean = false,
    placement: NativeTabsPosition = NativeTabsPosition.Top,
    displayDirective: NativeTabsDisplayDirective = NativeTabsDisplayDirective.If,
    panePadding: Dp = 0.dp,
    directiveForIndex: ((Int) -> NativeTabsDisplayDirective)? = null,
    contentKey: (Int, String) -> Any = { index, _ -> index },
    content: @Composable (Int, String) -> Unit,
) {
    // Uses the same guard as NativeTabs, so both composables go blank together on invalid input.
    if (items.isEmpty() || selectedIndex !in items.indices) return
    // Keys are rebuilt on every recomposition; if contentKey returns the same key for two items,
    // they share one viewed entry and one key group.
    val itemKeys = items.mapIndexed { index, label -> contentKey(index, label) }
    // The map is recreated whenever the key list changes by equality, so ShowLazy forgets which
    // panes were visited after items are added, removed or re-keyed.
    val viewed = remember(itemKeys) { mutableStateMapOf<Any, Boolean>() }
    // Sliding is only used for Top and Bottom placement; Left and Right switch panes without
    // animation even when animated is true.
    val canAnimate = animated && (placement == NativeTabsPosition.Top || placement == NativeTabsPosition.Bottom)

    // The effect runs after composition, so the viewed flag for a newly selected tab lands a frame
    // later; this is why the ShowLazy checks also accept index == selectedIndex.
    LaunchedEffect(selectedIndex, itemKeys) {
        if (selectedIndex in itemKeys.indices) viewed[itemKeys[selectedIndex]] = true
    }

    Box(modifier.fillMaxWidth()) {
        // A per-index directive overrides displayDirective completely, so individual tabs can mix
        // If, Show and ShowLazy.
        if (directiveForIndex != null) {
            Box(Modifier.fillMaxWidth()) {
                items.forEachIndexed { index, label ->
                    val directive = directiveForIndex(index)
                    val shouldCompose =
                        when (directive) {
                            NativeTabsDisplayDirective.If -> index == selectedIndex
                            NativeTabsDisplayDirective.Show -> true
                            // For example, selecting tab 0 and then tab 2 composes panes 0 and 2,
                            // while pane 1 stays uncomposed until it is selected.
                            NativeTabsDisplayDirective.ShowLazy -> viewed[itemKeys[index]] == true || index == selectedIndex
                        }
                    if (!shouldCompose) return@forEachIndexed
                    // Keying by item key ties each pane's remembered state to its item rather than
                    // to its position in the loop.
                    key(itemKeys[index]) {
                        val visible = index == selectedIndex
                        // Hidden panes stay in composition but are measured at 0dp height and
                        // drawn at alpha 0, so their state is kept without their taking up visible
                        // space.
                        Box(
                            Modifier
                                .fillMaxWidth()
                                .then(if (visible) Modifier else Modifier.height(0.dp).alpha(0f)),
                        ) {
                            Box(Modifier.padding(panePadding)) {
                                content(index, label)
                            }
                        }
                    }
                }
            }
        } else {
            when (displayDirective) {
                NativeTabsDisplayDirective.If -> {
                    if (canAnimate) {
                        // contentKey falls back to the raw index when itemKeys has no entry for
                        // it, which can happen while an exiting state refers to a list that has
                        // since shrunk.
                        AnimatedContent(
                            targetState = selectedIndex,
                            modifier = Modifier.fillMaxWidth(),
                            transitionSpec = {
                                val dir = if (targetState >= initialState) 1 else -1
                                slideIntoContainer(
                                    towards =
                                        if (dir > 0) {
                                            AnimatedContentTransitionScope.SlideDirection.Left
                                        } else {
                                            AnimatedContentTransitionScope.SlideDirection.Right
                                        },
                                ) togetherWith
                                    slideOutOfContainer(
                                        towards =
                                        if (dir > 0) {
                                            AnimatedContentTransitionScope.SlideDirection.Left
                                        } else {
                                            AnimatedContentTransitionScope.SlideDirection.Right
                                        },
                                    )
                            },
                            label = "nativeTabsContentSlide",
                            contentKey = { index -> itemKeys.getOrElse(index) { index } },
                        ) { index ->
                            Box(Modifier.fillMaxWidth()) {
                                Box(Modifier.padding(panePadding)) {
                                    // The exiting pane can still be composed after items has
                                    // shrunk, so an out-of-range index renders an empty padded box
                                    // instead of throwing.
                                    if (index in items.indices) content(index, items[index])
                                }
                            }
                        }
                    } else {
                        // The key forces remembered state inside content to reset when the tab
                        // changes; without it, the single content slot would carry one tab's state
                        // into the next.
                        key(itemKeys[selectedIndex]) {
                            Box(Modifier.fillMaxWidth()) {
                                Box(Modifier.padding(panePadding)) {
                                    content(selectedIndex, items[selectedIndex])
                                }
                            }
                        }
                    }
                }

                // This branch matches the per-index path but applies one directive to every tab;
                // the If case in the inner when never runs here and is present only so the when is
                // exhaustive.
                NativeTabsDisplayDirective.Show,
                NativeTabsDisplayDirective.ShowLazy,
                -> {
                    Box(Modifier.fillMaxWidth()) {
                        items.forEachIndexed { index, label ->
                            val shouldCompose =
                                when (displayDirective) {
                                    NativeTabsDisplayDirective.If -> index == selectedIndex
                                    NativeTabsDisplayDirective.Show -> true
                                    NativeTabsDisplayDirective.ShowLazy -> viewed[itemKeys[index]] == true || index == selectedIndex
                                }
                            if (!shouldCompose) return@forEachIndexed
                            key(itemKeys[index]) {
                                val visible = index == selectedIndex
                                Box(
                                    Modifier
                                        .fillMaxWidth()
                                        .then(if (visible) Modifier else Modifier.height(0.dp).alpha(0f)),
                                ) {
                                    Box(Modifier.padding(panePadding)) {
                                        content(index, label)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Top and Bottom both produce a Column with 6dp spacing, and Left and Right both produce a Row
 * with 8dp spacing; the children are placed in the order content emits them.
 */
@Composable
private fun NativeTabsPlacementLayout(
    placement: NativeTabsPosition,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    when (placement) {
        NativeTabsPosition.Top -> Column(modifier, verticalArrangement = Arrangement.spacedBy(6.dp)) { content() }
        NativeTabsPosition.Bottom -> Column(modifier, verticalArrangement = Arrangement.spacedBy(6.dp)) { content() }
        NativeTabsPosition.Left -> Row(modifier, horizontalArrangement = Arrangement.spacedBy(8.dp)) { content() }
        NativeTabsPosition.Right -> Row(modifier, horizontalArrangement = Arrangement.spacedBy(8.dp)) { content() }
    }
}
