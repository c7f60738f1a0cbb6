/*
 * Adapts a list of named panes to an index-based tab bar so callers can select, guard, close and
 * customize tabs by pane name rather than by position. Theme defaults are resolved first. Name
 * lookups become indices for the selected tab and the disabled and closable sets. Callbacks are
 * wrapped so indices coming back from the bar are turned into pane names again before reaching the
 * caller.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * Pane-based tabs: resolves the theme defaults, maps the panes to tab labels and index sets,
 * and forwards everything to the index-based [NativeTabs] overload.
 */
@Composable
public fun NativeTabs(
  panes: List<NativeTabPane>,
  value: String,
  onValueChange: (String) -> Unit,
  modifier: Modifier = Modifier,
  type: NativeTabsType? = null,
  size: NativeTabsSize? = null,
  position: NativeTabsPosition = NativeTabsPosition.Top,
  fullWidth: Boolean = false,
  justifyContent: NativeTabsJustifyContent? = null,
  trigger: NativeTabsTrigger? = null,
  beforeChange: (suspend (target: String, current: String) -> Boolean)? = null,
  indicatorVersion: Int = 0,
  addable: Boolean = false,
  addableDisabled: Boolean = false,
  onAdd: (() -> Unit)? = null,
  closable: Boolean = false,
  onClose: ((String) -> Unit)? = null,
  autoScrollToSelected: Boolean = true,
  autoScrollToEndOnAdd: Boolean = false,
  barWidth: Dp? = null,
  tabMinWidth: Dp? = null,
  tabsPadding: Dp = 0.dp,
  tabModifier: Modifier = Modifier,
  addTabModifier: Modifier = Modifier,
  prefix: (@Composable () -> Unit)? = null,
  suffix: (@Composable () -> Unit)? = null,
) {
  val defaults = NativeThemeDefaults.componentDefaults.tabs
  // An explicit argument wins, then the theme's tabs default, then a fixed fallback; the same
  // chain applies to size and trigger.
  val effectiveType = type ?: defaults?.type ?: NativeTabsType.Bar
  val effectiveSize = size ?: defaults?.size ?: NativeTabsSize.Medium
  val effectiveTrigger = trigger ?: defaults?.trigger ?: NativeTabsTrigger.Click
  val items = panes.map { it.tab }
  // indexOfFirst returns -1 when no pane is named value, so an unknown or stale value such as "x"
  // over panes a, b, c selects index 0.
  val selectedIndex = panes.indexOfFirst { it.name == value }.coerceAtLeast(0)
  val disabledIndices = panes.mapIndexedNotNull { index, pane -> if (pane.disabled) index else null }.toSet()
  val hasCustomTabs = panes.any { it.tabContent != null }
  // Keyed on panes so the captured list stays in step with the indices the bar reports; a stale
  // list could map an index to the wrong name or go out of bounds.
  val onSelect = remember(onValueChange, panes) {
    { index: Int -> onValueChange(panes[index].name) }
  }
  // Translates the index-based guard into a name-based call, passing both the target and the
  // current pane names to the caller's handler.
  val beforeChangeByIndex: (suspend (target: Int, current: Int) -> Boolean)? = beforeChange?.let { handler ->
    remember(handler, panes) {
      val byIndex: suspend (Int, Int) -> Boolean = { target: Int, current: Int ->
        handler(panes[target].name, panes[current].name)
      }
      byIndex
    }
  }
  // With closable false but one pane marked closable, the bar is still put in closable mode, and
  // closableIndices limits closing to that pane.
  val anyPaneClosable = closable || panes.any { it.closable == true }
  val closableIndices = panes.mapIndexedNotNull { index, pane ->
    val isClosable = pane.closable ?: closable
    if (isClosable) index else null
  }.toSet()
  val closeCallback = onClose?.let { handler ->
    remember(handler, panes) {
      { index: Int -> handler(panes[index].name) }
    }
  }
  // Built only when some pane has tabContent; panes without it draw their plain text label through this slot.
  val customTabs: (@Composable (index: Int, label: String, active: Boolean, disabled: Boolean) -> Unit)? =
    if (hasCustomTabs) {
      { index, label, active, disabled ->
        panes[index].tabContent?.invoke(index, label, active, disabled) ?: Text(label)
      }
    } else {
      null
    }
  // Everything else is forwarded unchanged.
  NativeTabs(
    items = items,
    selectedIndex = selectedIndex,
    onSelectedChange = onSelect,
    modifier = modifier,
    type = effectiveType,
    size = effectiveSize,
    position = position,
    disabledIndices = disabledIndices,
    fullWidth = fullWidth,
    justifyContent = justifyContent,
    trigger = effectiveTrigger,
    beforeChange = beforeChangeByIndex,
    indicatorVersion = indicatorVersion,
    addable = addable,
    addableDisabled = addableDisabled,
    onAdd = onAdd,
    closable = anyPaneClosable,
    closableIndices = closableIndices,
    onClose = closeCallback,
    autoScrollToSelected = autoScrollToSelected,
    autoScrollToEndOnAdd = autoScrollToEndOnAdd,
    barWidth = barWidth,
    tabMinWidth = tabMinWidth,
    tabsPadding = tabsPadding,
    tabModifier = tabModifier,
    addTabModifier = addTabModifier,
    tabContent = customTabs,
    prefix = prefix,
    suffix = suffix,
  )
}
