package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit

// Helpers of the native autocomplete component: the list hover state and the content of one option row.

private var MutableState<Boolean>.listHovered: Boolean
    get() = value
    set(v) { value = v }

// Custom option content wins over a custom label; otherwise the plain label is shown on one line.
@Composable
private fun RowScope.optionRowContent(
    contentSlot: (@Composable (NativeAutoCompleteOption, Boolean, () -> Unit) -> Unit)?,
    labelSlot: (@Composable (NativeAutoCompleteOption, Boolean) -> Unit)?,
    option: NativeAutoCompleteOption,
    textColor: Color,
    fontSize: TextUnit,
    onSelect: () -> Unit
) {
    if (contentSlot != null) {
        // The slot's Boolean argument is always false here; weight(1f) makes the Box take the
        // space left in the row.
        Box(Modifier.weight(1f)) { contentSlot.invoke(option, false, onSelect) }
    } else if (labelSlot != null) {
        // Used only when no content slot is given, and this slot receives no select callback.
        Box(Modifier.weight(1f)) { labelSlot.invoke(option, false) }
    } else {
        // With wrapping off, one line and an ellipsis, a long label is cut short and never makes
        // its row taller.
        Text(
            option.label,
            Modifier.weight(1f),
            color = textColor,
            fontSize = fontSize,
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            maxLines = 1
        )
    }
}
