/*
 * Renders a horizontal menu in which group entries open a dropdown of their children and plain
 * options select on click. In responsive mode, each rendered entry reports its pixel width into a
 * state map, and the row reports its own width. Those widths decide which entries stay in the row
 * and which move behind a trailing "..." dropdown. Measuring and planning run in a loop: the first
 * pass shows every entry, and each new size triggers a recomposition that recomputes the split.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp

/**
 * Every selection, whether from the row or from any dropdown, reaches the caller through onSelect
 * with the option's key and the NativeMenuOption resolved for it.
 */
@Composable
internal fun NativeHorizontalMenu(
  options: List<NativeMenuNode>,
  modifier: Modifier,
  selectedKey: Any?,
  descendantsMap: Map<Any, Set<Any>>,
  optionMap: Map<Any, NativeMenuOption>,
  disabled: Boolean,
  responsive: Boolean,
  responsiveMeasureRevision: Int,
  dropdownPlacement: NativeDropdownPlacement,
  dropdownSize: NativeDropdownSize,
  inverted: Boolean,
  gap: Dp,
  renderLabel: (@Composable (NativeMenuNode) -> Unit)?,
  renderIcon: (@Composable (NativeMenuOption) -> Unit)?,
  renderExtra: (@Composable (NativeMenuOption) -> Unit)?,
  onSelect: (Any?, NativeMenuOption) -> Unit,
) {
  var containerWidthPx by remember { mutableStateOf(0) }
  // Only an explicit false hides an entry, so a null show still counts as visible.
  val availableOptions = options.filterNot { it.show == false }
  // Without responsiveness or entries, this draws a plain row with no measurement. It always
  // centers vertically, while the responsive row aligns to the bottom when inverted.
  if (!responsive || availableOptions.isEmpty()) {
    Row(
      modifier = modifier,
      horizontalArrangement = Arrangement.spacedBy(gap),
      verticalAlignment = Alignment.CenterVertically,
    ) {
      availableOptions.forEach { node ->
        NativeHorizontalMenuNode(
          node = node,
          selectedKey = selectedKey,
          descendantsMap = descendantsMap,
          optionMap = optionMap,
          disabled = disabled,
          dropdownPlacement = dropdownPlacement,
          dropdownSize = dropdownSize,
          inverted = inverted,
          gap = gap,
          renderLabel = renderLabel,
          renderIcon = renderIcon,
          renderExtra = renderExtra,
          onSelect = onSelect,
          onMeasured = {},
        )
      }
    }
    return
  }
  // Widths are keyed by option key and start empty whenever options or responsiveMeasureRevision
  // changes. Bumping the revision therefore forces a fresh measurement.
  val itemWidths = remember(options, responsiveMeasureRevision) { mutableStateMapOf<Any, Int>() }
  val overflowKey = "__native_menu_overflow__"
  // This is remembered per disabled value so the overflow trigger follows the menu's disabled
  // state.
  val overflowOption = remember(disabled) {
    NativeMenuOption(
      key = overflowKey,
      label = "...",
      disabled = disabled,
    )
  }
  val density = LocalDensity.current
  // Splits the options into those that fit the measured container width and those moved into the overflow dropdown.
  val plan = remember(
    availableOptions,
    itemWidths.toMap(),
    containerWidthPx,
    selectedKey,
    gap,
    responsiveMeasureRevision,
  ) {
    val measuredWidths = itemWidths.toMap()
    // Until the row or at least one entry has been measured, all entries stay visible. The row
    // clips them so they can be laid out and measured.
    if (containerWidthPx <= 0 || measuredWidths.isEmpty()) {
      NativeHorizontalMenuOverflowPlan(
        visibleOptions = availableOptions,
        overflowSignature = "overflow-pending",
      )
    } else {
      // The trigger's width is 0 until the trigger has been drawn once, which only happens after
      // something has already overflowed.
      val overflowWidth = measuredWidths[overflowKey] ?: 0
      val gapPx = with(density) { gap.toPx() }
      var used = 0f
      val visible = mutableListOf<NativeMenuNode>()
      availableOptions.forEachIndexed { index, option ->
        val measured = measuredWidths[option.key]?.toFloat() ?: (containerWidthPx / availableOptions.size).toFloat()
        val requiredIncludingOverflow = used + measured + gapPx + overflowWidth.toFloat()
        // The first entry is always kept, even if it is too wide. The loop does not stop at the
        // first miss, so a later, narrower entry can still fit. For a 300 px row with an 8 px gap,
        // a 40 px trigger and entries of 100 px each: the first is kept (used becomes 108), the
        // second needs 256 and is kept (used becomes 216), and the third needs 364 and is hidden.
        if (index == 0 || requiredIncludingOverflow <= containerWidthPx.toFloat()) {
          visible.add(option)
          // No gap is counted after the last entry.
          used += measured + if (index < availableOptions.lastIndex) gapPx else 0f
        }
      }
      // Hidden entries keep their original order.
      val overflow = availableOptions.filterNot { option -> visible.any { it.key == option.key } }
      NativeHorizontalMenuOverflowPlan(
        visibleOptions = visible,
        dropdownOptions = overflow,
        overflowSignature = overflow.joinToString("|") { it.key.toString() },
      )
    }
  }
  // The overflow entry is active when the selected key is one of the hidden options or lies below one of them.
  val overflowActive = plan.dropdownOptions.any { option ->
    option.key == selectedKey || (descendantsMap[option.key] ?: emptySet()).contains(selectedKey)
  }
  // The size callback feeds the width that the plan reads, and clipping hides entries that do not
  // fit while measuring is still in progress.
  Row(
    modifier = modifier
      .onSizeChanged { containerWidthPx = it.width }
      .clipToBounds(),
    horizontalArrangement = Arrangement.spacedBy(gap),
    verticalAlignment = if (inverted == true) Alignment.Bottom else Alignment.CenterVertically,
  ) {
    // Each width written here changes itemWidths, which is a key of the plan's remember, so the
    // split is recomputed.
    plan.visibleOptions.forEach { node ->
      NativeHorizontalMenuNode(
        node = node,
        selectedKey = selectedKey,
        descendantsMap = descendantsMap,
        optionMap = optionMap,
        disabled = disabled,
        dropdownPlacement = dropdownPlacement,
        dropdownSize = dropdownSize,
        inverted = inverted,
        gap = gap,
        renderLabel = renderLabel,
        renderIcon = renderIcon,
        renderExtra = renderExtra,
        onSelect = onSelect,
        onMeasured = { width ->
          itemWidths[node.key] = width
        },
      )
    }
    if (plan.dropdownOptions.isNotEmpty()) {
      var dropdownShow by remember { mutableStateOf(false) }
      // Keys that optionMap cannot resolve are ignored rather than selected.
      NativeDropdown(
        show = dropdownShow,
        options = menuNodesToDropdown(plan.dropdownOptions),
        placement = dropdownPlacement,
        size = dropdownSize,
        onShowChange = { dropdownShow = it },
        onSelect = { key, _ ->
          optionMap[key]?.let { onSelect(key, it) }
        },
      ) {
        // The trigger's own click does nothing, since the dropdown wrapping it handles opening.
        // Its width is stored under overflowKey, so the next plan reserves room for it.
        NativeHorizontalMenuItem(
          overflowOption,
          overflowOption.label,
          overflowActive,
          disabled,
          inverted,
          gap,
          dropdownShow,
          null,
          null,
          null,
          Modifier.onSizeChanged { itemWidths[overflowOption.key] = it.width },
          {},
        )
      }
    }
  }
}

/**
 * Renders a single row entry. A group becomes a dropdown trigger, and an option becomes a
 * clickable item. A node of any other type draws nothing and reports no width.
 */
@Composable
private fun NativeHorizontalMenuNode(
  node: NativeMenuNode,
  selectedKey: Any?,
  descendantsMap: Map<Any, Set<Any>>,
  optionMap: Map<Any, NativeMenuOption>,
  disabled: Boolean,
  dropdownPlacement: NativeDropdownPlacement,
  dropdownSize: NativeDropdownSize,
  inverted: Boolean,
  gap: Dp,
  renderLabel: (@Composable (NativeMenuNode) -> Unit)?,
  renderIcon: (@Composable (NativeMenuOption) -> Unit)?,
  renderExtra: (@Composable (NativeMenuOption) -> Unit)?,
  onSelect: (Any?, NativeMenuOption) -> Unit,
  onMeasured: (Int) -> Unit,
) {
  // Each entry holds its own open state, so only the group that was tapped opens.
  var dropdownShow by remember { mutableStateOf(false) }
  if (node is NativeMenuGroupOption) {
    NativeDropdown(
      show = dropdownShow,
      options = menuNodesToDropdown(node.children),
      placement = dropdownPlacement,
      size = dropdownSize,
      onShowChange = { dropdownShow = it },
      onSelect = { key, _ ->
        optionMap[key]?.let { onSelect(key, it) }
      },
    ) {
      // The click is a no-op because opening is handled by the surrounding dropdown.
      NativeHorizontalMenuItem(
        node,
        node.label,
        // Highlighted when the selected key is a child of the group or lies below one of its children.
        node.children.any { child ->
          child.key == selectedKey || (descendantsMap[child.key] ?: emptySet()).contains(selectedKey)
        },
        disabled || node.disabled,
        inverted,
        gap,
        dropdownShow,
        renderLabel,
        node.icon?.let { icon -> @Composable { icon() } },
        node.extra,
        Modifier.onSizeChanged { onMeasured(it.width) },
        {},
      )
    }
  } else if (node is NativeMenuOption) {
    // Caller-supplied icon and extra renderers take precedence over the node's own icon and extra.
    NativeHorizontalMenuItem(
      node,
      node.label,
      node.key == selectedKey,
      disabled || node.disabled,
      inverted,
      gap,
      false,
      renderLabel,
      renderIcon?.let { render -> @Composable { render(node) } } ?: node.icon?.let { icon -> @Composable { icon() } },
      renderExtra?.let { render -> @Composable { render(node) } } ?: node.extra,
      Modifier.onSizeChanged { onMeasured(it.width) },
      { onSelect(node.key, node) },
    )
  }
}

/** Which options stay in the row and which move into the overflow dropdown. */
private data class NativeHorizontalMenuOverflowPlan(
  val visibleOptions: List<NativeMenuNode>,
  val dropdownOptions: List<NativeMenuNode> = emptyList(),
  val overflowSignature: String,
)
