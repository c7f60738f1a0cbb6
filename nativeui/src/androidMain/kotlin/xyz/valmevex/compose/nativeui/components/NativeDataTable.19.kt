/*
 * Helpers behind a data table column's filter trigger: they consume pointer events, open and close
 * the filter menu through a shared MutableState<Boolean>, and edit a draft list of selected filter
 * values. filterTriggerMenu draws either the column's own renderFilterMenu content or the default
 * NativeDataTableFilterPanel, both inside the same scaled overlay layer. The option helpers
 * rewrite the whole draft value each time rather than changing the list in place.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.theme.NativeDataTableTokens
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

private fun consumeFilterTriggerDown(
  scope: AwaitPointerEventScope,
  event: PointerEvent,
) {
  // Marks every pointer change in the event as consumed.
  event.changes.forEach { it.consume() }
}

private fun consumeFilterTriggerUp(
  scope: AwaitPointerEventScope,
  event: PointerEvent,
) {
  event.changes.forEach { it.consume() }
}

@Composable
private fun filterTriggerMenu(
  column: NativeDataTableColumn,
  values: List<Any>,
  tokens: NativeDataTableTokens,
  onFilterChange: (Any, List<Any>) -> Unit,
  openState: MutableState<Boolean>,
  motion: NativeOverlayScaleMotion,
) {
  // (1f, 0f) is the top-right corner, so the menu scales out from there.
  val menuTransformOrigin = TransformOrigin(1f, 0f)
  val menuModifier =
    Modifier.nativeOverlayScaleLayer(
      motion,
      menuTransformOrigin,
      6.dp,
      RoundedCornerShape(3.dp),
      true,
      true,
    )
  // A custom renderer takes over completely; the return below stops the default panel from also
  // drawing.
  if (column.renderFilterMenu != null) {
    Box(
      modifier =
        menuModifier
          .background(NativeThemeDefaults.semantic.dropdown.menuBackground)
          .border(1.dp, NativeThemeDefaults.semantic.dropdown.menuBorder, RoundedCornerShape(3.dp)),
      contentAlignment = Alignment.TopStart,
    ) {
      // Here onFilterChange alone leaves the menu open; only closeMenu closes it.
      column.renderFilterMenu.invoke(
        NativeDataTableFilterMenuScope(
          column = column,
          values = values,
          onFilterChange = { next -> onFilterChange(column.key, next) },
          closeMenu = { setFilterTriggerOpen(openState, false) },
        ),
      )
    }
    return
  }
  NativeDataTableFilterPanel(
    column = column,
    values = values,
    tokens = tokens,
    menuModifier = menuModifier,
    onClose = { setFilterTriggerOpen(openState, false) },
    onSubmit = { next ->
      onFilterChange(column.key, next)
      setFilterTriggerOpen(openState, false)
    },
  )
}

private fun filterTriggerOpen(
  openState: MutableState<Boolean>,
): Boolean = openState.value

private fun setFilterTriggerOpen(
  openState: MutableState<Boolean>,
  value: Boolean,
) {
  openState.value = value
}

private fun filterPanelDraft(
  draft: MutableState<List<Any>>,
): List<Any> = draft.value

private fun filterPanelSelectOption(
  column: NativeDataTableColumn,
  selected: Boolean,
  option: NativeDataTableFilterOption,
  draft: MutableState<List<Any>>,
) {
  setFilterPanelDraft(
    draft,
    if (column.filterMultiple) {
      // In multi mode a tap toggles the value: with draft [a], tapping unselected b gives [a, b],
      // and tapping selected a gives []. List minus removes only the first matching entry.
      if (selected) filterPanelDraft(draft) - option.value else filterPanelDraft(draft) + option.value
    } else {
      // In single mode, tapping the selected option clears the draft; tapping any other option
      // replaces it with just that value.
      if (selected) emptyList() else listOf(option.value)
    }
  )
}

private fun filterPanelSetOptionChecked(
  option: NativeDataTableFilterOption,
  draft: MutableState<List<Any>>,
  checked: Boolean,
) {
  setFilterPanelDraft(
    draft,
    if (checked) {
      // Checking appends the value to the end of the draft.
      filterPanelDraft(draft) + option.value
    } else {
      filterPanelDraft(draft) - option.value
    }
  )
}

private fun filterPanelSetSingleChecked(
  option: NativeDataTableFilterOption,
  draft: MutableState<List<Any>>,
  checked: Boolean,
) {
  setFilterPanelDraft(draft, if (checked) listOf(option.value) else emptyList())
}

private fun filterPanelSubmitEmpty(
  onSubmit: (List<Any>) -> Unit,
  draft: MutableState<List<Any>>,
) {
  // The draft is cleared first, so the panel shows no selection once the empty filter is
  // submitted.
  setFilterPanelDraft(draft, emptyList())
  onSubmit(emptyList())
}
