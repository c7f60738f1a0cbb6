/*
 * Draws the two button rows at the bottom of a color picker: one for confirm and clear, one for
 * undo and redo. Each row fills the width, right-aligns its small buttons 8dp apart and gets a 1dp
 * top divider in the theme border color. A button shows only if its action is in the given list,
 * and its enabled state comes from the caller's flags.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

@Composable
internal fun NativeColorPickerActions(
    clearEnabled: Boolean,
    actions: List<NativeColorPickerAction>,
    onClear: () -> Unit,
    onConfirm: () -> Unit
) {
    val t = NativeThemeDefaults.locale
    // The divider comes before the padding, so it is drawn across the row's full unpadded bounds.
    Row(
        modifier = Modifier.fillMaxWidth().nativeColorPickerActionDivider().padding(horizontal = 12.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End),
        verticalAlignment = Alignment.Top
    ) {
        // The buttons always come out Confirm then Clear, whatever the list order; a duplicated
        // entry still yields one button.
        if (actions.contains(NativeColorPickerAction.Confirm)) {
            NativeButton(t.colorPickerConfirmText, onClick = onConfirm, size = NativeSize.Small)
        }
        if (actions.contains(NativeColorPickerAction.Clear)) {
            NativeButton(t.colorPickerClearText, disabled = !clearEnabled, onClick = onClear, size = NativeSize.Small)
        }
    }
}

@Composable
internal fun NativeColorPickerInternalActions(
    actions: List<NativeColorPickerInternalAction>,
    undoable: Boolean,
    redoable: Boolean,
    onUndo: () -> Unit,
    onRedo: () -> Unit
) {
    val t = NativeThemeDefaults.locale
    Row(
        modifier = Modifier.fillMaxWidth().nativeColorPickerActionDivider().padding(horizontal = 12.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End),
        verticalAlignment = Alignment.Top
    ) {
        // The undo and redo labels are looked up by key, each with its own fallback text.
        if (actions.contains(NativeColorPickerInternalAction.Undo)) {
            NativeButton(t.t("global.undo", fallback = "撤销"), disabled = !undoable, onClick = onUndo, size = NativeSize.Small)
        }
        if (actions.contains(NativeColorPickerInternalAction.Redo)) {
            NativeButton(t.t("global.redo", fallback = "重做"), disabled = !redoable, onClick = onRedo, size = NativeSize.Small)
        }
    }
}

@Composable
internal fun Modifier.nativeColorPickerActionDivider(): Modifier {
    val dividerColor = NativeThemeDefaults.palette.border
    // The draw lambda is kept across recompositions and rebuilt only when the border color
    // changes.
    val onDraw: DrawScope.() -> Unit = remember(dividerColor) {
        {
            // The line runs along y = 0 at full width; its 1dp stroke becomes, say, 3px at density
            // 3.
            drawLine(dividerColor, Offset(0f, 0f), Offset(size.width, 0f), 1.dp.toPx())
        }
    }
    return drawBehind(onDraw)
}
