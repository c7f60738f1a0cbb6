/*
 * Shows a row or column of text tabs and reports selection changes through onSelectedChange. Type,
 * size and trigger come from the explicit argument first, then the theme's tab defaults, then a
 * fixed fallback. The resolved values and the card-only add and close flags are then passed
 * unchanged to either HorizontalTabs or VerticalTabs. Segment tabs always take the horizontal
 * path; the other types pick the layout from position.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.theme.NativeTabsDefaults
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

// The NativeTabs composable resolves its defaults from the theme and chooses the horizontal
// or vertical tab layout for its position.
@Composable
public fun NativeTabs(
    items: List<String>,
    selectedIndex: Int,
    onSelectedChange: (Int) -> Unit,
    modifier: Modifier = Modifier,
    type: NativeTabsType? = null,
    size: NativeTabsSize? = null,
    position: NativeTabsPosition = NativeTabsPosition.Top,
    disabledIndices: Set<Int>? = emptySet(),
    fullWidth: Boolean = false,
    justifyContent: NativeTabsJustifyContent? = null,
    trigger: NativeTabsTrigger? = null,
    beforeChange: (suspend (fromIndex: Int, toIndex: Int) -> Boolean)? = null,
    indicatorVersion: Int = 0,
    addable: Boolean = false,
    addableDisabled: Boolean = false,
    onAdd: (() -> Unit)? = null,
    closable: Boolean = false,
    closableIndices: Set<Int>? = null,
    onClose: ((index: Int) -> Unit)? = null,
    autoScrollToSelected: Boolean = true,
    autoScrollToEndOnAdd: Boolean = false,
    barWidth: Dp? = null,
    tabMinWidth: Dp? = null,
    tabsPadding: Dp = 0.dp,
    tabModifier: Modifier = Modifier,
    addTabModifier: Modifier = Modifier,
    tabContent: (@Composable (index: Int, label: String, isSelected: Boolean, isDisabled: Boolean) -> Unit)? = null,
    prefix: (@Composable () -> Unit)? = null,
    suffix: (@Composable () -> Unit)? = null,
) {
    // This is null when the theme sets no tab defaults, so each chain below skips straight to its
    // fixed fallback.
    val themeDefaults: NativeTabsDefaults? = NativeThemeDefaults.componentDefaults.tabs
    // Example: type = null and no theme defaults gives Bar; type = null with a theme type of Card
    // gives Card.
    val resolvedType = type ?: themeDefaults?.type ?: NativeTabsType.Bar
    val resolvedSize = size ?: themeDefaults?.size ?: NativeTabsSize.Medium
    // With no argument and no theme value, the fallback is Click.
    val resolvedTrigger = trigger ?: themeDefaults?.trigger ?: NativeTabsTrigger.Click
    // Adding is honoured only for Card tabs, so addable = true on a Bar or Segment tab set shows
    // no add control.
    val effectiveAddable = addable && resolvedType == NativeTabsType.Card
    // Closing is only offered on card tabs.
    val effectiveClosable = (closable || !closableIndices.isNullOrEmpty()) && resolvedType == NativeTabsType.Card
        // With no labels and no add control there is nothing to draw, so nothing is composed.
        // Because only Card can be addable, an empty list of any other type always ends here.
        if (items.isEmpty() && !effectiveAddable) return

    // Segment tabs ignore the requested position and are always laid out horizontally.
    if (resolvedType == NativeTabsType.Segment) {
        // Position is forced to Top here, so Left, Right or Bottom passed by the caller has no
        // effect on segments. A null disabledIndices becomes an empty set, while closableIndices
        // is passed on as given, even when null.
        HorizontalTabs(
            items = items,
            selectedIndex = selectedIndex,
            onSelectedChange = onSelectedChange,
            modifier = modifier,
            type = resolvedType,
            size = resolvedSize,
            position = NativeTabsPosition.Top,
            disabledIndices = disabledIndices.orEmpty(),
            fullWidth = fullWidth,
            justifyContent = justifyContent,
            trigger = resolvedTrigger,
            beforeChange = beforeChange,
            indicatorVersion = indicatorVersion,
            addable = effectiveAddable,
            addableDisabled = addableDisabled,
            onAdd = onAdd,
            closable = effectiveClosable,
            closableIndices = closableIndices,
            onClose = onClose,
            autoScrollToSelected = autoScrollToSelected,
            autoScrollToEndOnAdd = autoScrollToEndOnAdd,
            barWidth = barWidth,
            tabMinWidth = tabMinWidth,
            tabsPadding = tabsPadding,
            tabModifier = tabModifier,
            addTabModifier = addTabModifier,
            tabContent = tabContent,
            prefix = prefix,
            suffix = suffix,
        )
        // Stops here so the position switch below does not compose a second tab strip.
        return
    }

    // Reached only for Bar and Card types, which honour the caller's position.
    when (position) {
            NativeTabsPosition.Top, NativeTabsPosition.Bottom -> {
                // Top and Bottom pass position through, so the horizontal layout knows which edge
                // the strip sits on. Example: Card with closable = false and closableIndices = {2}
                // still gets closable = true, because a non-empty index set turns closing on.
                HorizontalTabs(
                    items = items,
                    selectedIndex = selectedIndex,
                    onSelectedChange = onSelectedChange,
                    modifier = modifier,
                    type = resolvedType,
                    size = resolvedSize,
                    position = position,
                    disabledIndices = disabledIndices.orEmpty(),
                    fullWidth = fullWidth,
                    justifyContent = justifyContent,
                    trigger = resolvedTrigger,
                    beforeChange = beforeChange,
                    indicatorVersion = indicatorVersion,
                    addable = effectiveAddable,
                    addableDisabled = addableDisabled,
                    onAdd = onAdd,
                    closable = effectiveClosable,
                    closableIndices = closableIndices,
                    onClose = onClose,
                    autoScrollToSelected = autoScrollToSelected,
                    autoScrollToEndOnAdd = autoScrollToEndOnAdd,
                    barWidth = barWidth,
                    tabMinWidth = tabMinWidth,
                    tabsPadding = tabsPadding,
                    tabModifier = tabModifier,
                    addTabModifier = addTabModifier,
                    tabContent = tabContent,
                    prefix = prefix,
                    suffix = suffix,
                )
            }
            NativeTabsPosition.Left, NativeTabsPosition.Right -> {
                // The vertical layout takes no fullWidth, justifyContent, indicatorVersion or
                // tabMinWidth, so those arguments have no effect for Left and Right.
                VerticalTabs(
                    items = items,
                    selectedIndex = selectedIndex,
                    onSelectedChange = onSelectedChange,
                    modifier = modifier,
                    type = resolvedType,
                    size = resolvedSize,
                    position = position,
                    disabledIndices = disabledIndices.orEmpty(),
                    trigger = resolvedTrigger,
                    beforeChange = beforeChange,
                    addable = effectiveAddable,
                    addableDisabled = addableDisabled,
                    onAdd = onAdd,
                    closable = effectiveClosable,
                    closableIndices = closableIndices,
                    onClose = onClose,
                    autoScrollToSelected = autoScrollToSelected,
                    autoScrollToEndOnAdd = autoScrollToEndOnAdd,
                    barWidth = barWidth,
                    tabsPadding = tabsPadding,
                    tabModifier = tabModifier,
                    addTabModifier = addTabModifier,
                    tabContent = tabContent,
                    prefix = prefix,
                    suffix = suffix,
                )
            }
    }
}
