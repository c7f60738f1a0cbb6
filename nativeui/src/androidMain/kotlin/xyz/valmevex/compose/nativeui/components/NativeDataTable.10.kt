/*
 * Renders the filter dropdown for one data table column and keeps a local draft of the selected
 * option values. Clicking an option row or its checkbox or radio changes only the draft. The
 * caller receives a selection only through onSubmit, which gets the draft on confirm or an empty
 * list on reset. In multiple mode the draft works as a toggle set, and in single mode it holds at
 * most one value.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.theme.NativeDataTableTokens
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

// Filter panel for one table column: a list of option rows (checkboxes or radios),
// followed by the reset and confirm buttons.
@Composable
private fun <T> NativeDataTableFilterPanel(
    column: NativeDataTableColumn<T>,
    initialValues: List<Any>,
    tokens: NativeDataTableTokens,
    modifier: Modifier = Modifier,
    onCancel: () -> Unit,
    onSubmit: (List<Any>) -> Unit,
) {
    // Keyed on column.key and initialValues, so edits survive recomposition but are dropped when
    // the caller supplies a new list or a different column. For example, with initial [A],
    // toggling B gives a draft of [A, B] until confirm, reset, or new initial values.
    var draft by remember(column.key, initialValues) { mutableStateOf(initialValues) }
    val locale = NativeThemeDefaults.locale

    Column(
        modifier = modifier
            .width(196.dp)
            .background(NativeThemeDefaults.semantic.dropdown.menuBackground)
            .border(
                width = 1.dp,
                color = NativeThemeDefaults.semantic.dropdown.menuBorder,
                shape = RoundedCornerShape(3.dp),
            )
            .padding(vertical = 6.dp),
    ) {
        // Selection is tested by equality against the draft, so two options that share a value
        // would show as selected together.
        column.filterOptions.forEach { option ->
            val selected = draft.contains(option.value)
            // Inside the loop, remember is tied to the call position, so each row index keeps its
            // own interaction source across recompositions.
            val interactionSource = remember { MutableInteractionSource() }
            // The click lambda uses the selected flag captured in the last composition. For
            // example, in multiple mode with draft [A, B], clicking A gives [B]. In single mode,
            // clicking B gives [B] whatever was there before.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .pointerHoverIcon(nativeClickablePointerIcon(enabled = true))
                    .clickable(
                        interactionSource = interactionSource,
                        indication = null,
                        onClick = {
                            draft = if (column.filterMultiple) {
                                // Multiple mode: toggle this option
                                if (selected) draft - option.value else draft + option.value
                            } else {
                                // Single mode: replace the selection with this option
                                listOf(option.value)
                            }
                        },
                    )
                    .padding(horizontal = 12.dp, vertical = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically,
            ) {
                // This does the same toggle as the row click, but it relies on the checked value
                // passed in rather than the captured flag.
                if (column.filterMultiple) {
                    NativeCheckbox(
                        checked = selected,
                        size = NativeSize.Small,
                        onCheckedChange = { checked ->
                            draft = if (checked) draft + option.value else draft - option.value
                        },
                    )
                } else {
                    // Only a true selection is acted on, so once a value is chosen in single mode
                    // it cannot be cleared here; only reset empties it.
                    NativeRadio(
                        selected = selected,
                        size = NativeSize.Small,
                        onCheckedChange = { if (it) draft = listOf(option.value) },
                    )
                }
                Text(
                    text = option.label,
                    color = tokens.tdTextColor,
                    fontSize = 14.sp,
                    lineHeight = 1.6.em,
                )
            }
        }

        // The buttons are packed to the end edge 8.dp apart, with padding taken from the table
        // tokens.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    horizontal = tokens.actionPaddingHorizontal,
                    vertical = tokens.actionPaddingVertical
                ),
            horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End),
            verticalAlignment = Alignment.Top,
        ) {
            // Reset clears the draft and submits an empty list right away, with no confirm step.
            NativeButton(
                onClick = {
                    draft = emptyList()
                    onSubmit(emptyList())
                },
                text = locale.dataTableFilterResetText,
                size = NativeSize.Small,
            )
            // The draft is passed as it stands, which can be an empty list if every option was
            // unticked.
            NativeButton(
                onClick = { onSubmit(draft) },
                text = locale.dataTableFilterConfirmText,
                type = NativeButtonType.Primary,
                size = NativeSize.Small,
            )
        }
    }
}
