/*
 * Presents a column's filter options as checkbox rows when filterMultiple is set, and as radio
 * rows otherwise, inside a 196 dp menu. Every click edits a local draft list, and only the two
 * buttons hand a list to onSubmit, so the table's filters change only on reset or confirm. The
 * draft starts from initialValues.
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

// Filter dropdown of a column: one row per filter option, then the reset and confirm buttons.
// The selection is kept as a draft until it is submitted.
@Composable
internal fun <T> NativeDataTableFilterPanel(
    column: NativeDataTableColumn<T>,
    initialValues: List<Any>,
    tokens: NativeDataTableTokens,
    modifier: Modifier = Modifier,
    onCancel: () -> Unit,
    onSubmit: (List<Any>) -> Unit,
) {
    // Keyed on column.key and initialValues, so a new incoming selection discards any unsubmitted
    // edits.
    var draft by remember(column.key, initialValues) { mutableStateOf(initialValues) }
    val locale = NativeThemeDefaults.locale
    Column(
        modifier =
            modifier
                .width(196.dp)
                .background(NativeThemeDefaults.semantic.dropdown.menuBackground)
                .border(1.dp, NativeThemeDefaults.semantic.dropdown.menuBorder, RoundedCornerShape(3.dp))
                .padding(vertical = 6.dp),
    ) {
        column.filterOptions.forEach { option ->
            val checked = draft.contains(option.value)
            val interactionSource = remember { MutableInteractionSource() }
            Row(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .pointerHoverIcon(nativeClickablePointerIcon(true))
                        .clickable(
                            interactionSource = interactionSource,
                            indication = null,
                        ) {
                            // Clicking anywhere on the row mirrors the control: multiple mode
                            // toggles the value, and single mode replaces the draft with it.
                            // Example in multiple mode with draft [a]: clicking b gives [a, b],
                            // then clicking a gives [b]. In single mode, clicking an option that
                            // is already checked keeps [a].
                            draft =
                                if (column.filterMultiple) {
                                    if (checked) draft - option.value else draft + option.value
                                } else {
                                    listOf(option.value)
                                }
                        }
                        .padding(horizontal = 12.dp, vertical = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                if (column.filterMultiple) {
                    NativeCheckbox(checked = checked, size = NativeSize.Small, onCheckedChange = { value ->
                        draft = if (value) draft + option.value else draft - option.value
                    })
                } else {
                    // A radio reporting false is ignored, so in single mode the draft can only be
                    // emptied by reset.
                    NativeRadio(checked = checked, size = NativeSize.Small, onCheckedChange = { value ->
                        if (value) draft = listOf(option.value)
                    })
                }
                Text(text = option.label, color = tokens.tdTextColor, fontSize = 14.sp, lineHeight = 1.6.em)
            }
        }
        // The button row is right-aligned with 8 dp gaps, and its padding comes from the action
        // tokens.
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = tokens.actionPaddingHorizontal, vertical = tokens.actionPaddingVertical),
            horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End),
            verticalAlignment = Alignment.Top,
        ) {
            // Reset clears the draft and submits an empty list at once, without waiting for
            // confirm.
            NativeButton(
                text = locale.dataTableFilterResetText,
                size = NativeSize.Small,
                onClick = { draft = emptyList(); onSubmit(emptyList()) },
            )
            // Confirm submits the draft as it stands, which may be empty.
            NativeButton(
                text = locale.dataTableFilterConfirmText,
                size = NativeSize.Small,
                type = NativeButtonType.Primary,
                onClick = { onSubmit(draft) },
            )
        }
    }
}
