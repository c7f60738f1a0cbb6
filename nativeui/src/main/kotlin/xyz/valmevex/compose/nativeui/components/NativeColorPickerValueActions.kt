/*
 * Implements the value-changing actions of a color picker: showing and hiding its popup,
 * committing colors, undo and redo, clearing, cycling the display mode and picking through a Swing
 * color dialog. Every value change goes through commitValue, which calls onValueCommit, fires
 * change and input on the form field state, and can push onto a shared undo history. That history
 * is the undoStack list plus undoIndex, which points at the current entry; undo and redo only move
 * the index. Opening the popup through updateShow resets the history to the current value.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import java.awt.Color as AwtColor
import javax.swing.JColorChooser
import xyz.valmevex.compose.nativeui.theme.NativeLocale

internal fun updateShow(
    show: Boolean?,
    onUpdateShow: ((Boolean) -> Unit)?,
    undoStack: SnapshotStateList<String?>,
    value: String?,
    internalShow: MutableState<Boolean>,
    undoIndex: MutableIntState,
    next: Boolean
) {
    // A null show means this code owns visibility and updates internalShow; otherwise only
    // onUpdateShow hears about the change.
    if (show == null) {
        internalShow.value = next
    }
    onUpdateShow?.invoke(next)
    // Opening resets the history to one entry at index 0, so undo can never go back past the value
    // the popup opened with.
    if (next) {
        undoStack.clear()
        undoStack.add(value)
        undoIndex.intValue = 0
    }
}

internal fun commitValue(
    onValueCommit: (String?) -> Unit,
    formFieldState: NativeFormFieldState,
    undoStack: SnapshotStateList<String?>,
    undoIndex: MutableIntState,
    next: String?,
    pushStack: Boolean = false
) {
    // The callback and both form triggers run on every call, even when the history push is
    // skipped.
    onValueCommit(next)
    formFieldState.triggerChange()
    formFieldState.triggerInput()
    // Skips the push when next equals the current entry, so committing the same value twice leaves one
    // entry. This compares with the entry at undoIndex, not the last entry.
    if (pushStack && (undoStack.isEmpty() || undoStack.getOrNull(undoIndex.intValue) != next)) {
        // Drop any redo entries beyond the current undo position before pushing.
        while (undoStack.size > undoIndex.intValue + 1) {
            undoStack.removeLast()
        }
        // Example: stack [a, b, c] with index 0, committing d removes c and b, then gives [a, d]
        // with index 1.
        undoStack.add(next)
        undoIndex.intValue = undoStack.lastIndex
    }
}

internal fun completeValue(
    onValueCommit: (String?) -> Unit,
    formFieldState: NativeFormFieldState,
    undoStack: SnapshotStateList<String?>,
    undoIndex: MutableIntState,
    onComplete: ((String) -> Unit)?,
    next: String?
) {
    commitValue(
        onValueCommit = onValueCommit,
        formFieldState = formFieldState,
        undoStack = undoStack,
        undoIndex = undoIndex,
        next = next,
        pushStack = true
    )
    // A null value is still committed and pushed, but onComplete takes a non-null String and is
    // skipped.
    next?.let { onComplete?.invoke(it) }
}

internal fun updateFromRgba(
    showAlpha: Boolean,
    displayedMode: MutableState<NativeColorPickerMode>,
    onValueCommit: (String?) -> Unit,
    formFieldState: NativeFormFieldState,
    undoStack: SnapshotStateList<String?>,
    undoIndex: MutableIntState,
    onComplete: ((String) -> Unit)?,
    next: NativeRgba,
    pushStack: Boolean = false
) {
    // The color is written in whichever mode is displayed now, so the stored string's format
    // follows that mode.
    val formatted = formatColor(next, displayedMode.value, showAlpha)
    // Only pushed updates enter the history and reach onComplete; the others commit without
    // recording an undo step.
    if (pushStack) {
        completeValue(
            onValueCommit = onValueCommit,
            formFieldState = formFieldState,
            undoStack = undoStack,
            undoIndex = undoIndex,
            onComplete = onComplete,
            next = formatted
        )
    } else {
        commitValue(
            onValueCommit = onValueCommit,
            formFieldState = formFieldState,
            undoStack = undoStack,
            undoIndex = undoIndex,
            next = formatted
        )
    }
}

// Switches the displayed mode to the next one in the list, wrapping around.
internal fun updateDisplayedMode(
    modes: List<NativeColorPickerMode>,
    displayedMode: MutableState<NativeColorPickerMode>
) {
    if (modes.size <= 1) return

    // A mode missing from the list counts as index 0. Example: modes [A, B, C] with C shown gives
    // (2 + 1) % 3 = 0, so A.
    val currentIndex = modes.indexOf(displayedMode.value).takeIf { it >= 0 } ?: 0
    displayedMode.value = modes[(currentIndex + 1) % modes.size]
}

internal fun openNativeChooser(
    fallbackRgba: NativeRgba,
    locale: NativeLocale,
    showAlpha: Boolean,
    displayedMode: MutableState<NativeColorPickerMode>,
    onValueCommit: (String?) -> Unit,
    formFieldState: NativeFormFieldState,
    undoStack: SnapshotStateList<String?>,
    undoIndex: MutableIntState,
    onComplete: ((String) -> Unit)?
) {
    // Only red, green and blue seed the dialog.
    val initialColor = AwtColor(fallbackRgba.r, fallbackRgba.g, fallbackRgba.b)
    // showDialog is modal and returns null on cancel, in which case nothing is committed.
    val selectedColor = JColorChooser.showDialog(null, locale.colorPickerNativeChooserTitle, initialColor) ?: return
    // The native chooser has no alpha, so the previous alpha is kept when alpha is shown.
    val next = NativeRgba(
        r = selectedColor.red,
        g = selectedColor.green,
        b = selectedColor.blue,
        a = if (showAlpha) fallbackRgba.a else 1f
    )

    completeValue(
        onValueCommit = onValueCommit,
        formFieldState = formFieldState,
        undoStack = undoStack,
        undoIndex = undoIndex,
        onComplete = onComplete,
        next = formatColor(next, displayedMode.value, showAlpha)
    )
}

internal fun clearValue(
    onClear: (() -> Unit)?,
    onValueCommit: (String?) -> Unit,
    formFieldState: NativeFormFieldState,
    undoStack: SnapshotStateList<String?>,
    undoIndex: MutableIntState,
    show: Boolean?,
    onUpdateShow: ((Boolean) -> Unit)?,
    value: String?,
    internalShow: MutableState<Boolean>
) {
    // Clearing pushes null as a history entry, so undo can bring back the cleared color.
    commitValue(
        onValueCommit = onValueCommit,
        formFieldState = formFieldState,
        undoStack = undoStack,
        undoIndex = undoIndex,
        next = null,
        pushStack = true
    )
    onClear?.invoke()
    // Passing false closes the popup without resetting the history.
    updateShow(show, onUpdateShow, undoStack, value, internalShow, undoIndex, false)
}

// Steps back one entry in the history and commits it, without pushing a new entry.
internal fun nativeColorPickerUndoAction(
    onValueCommit: (String?) -> Unit,
    formFieldState: NativeFormFieldState,
    undoStack: SnapshotStateList<String?>,
    undoIndex: MutableIntState,
) {
    // At index 0 there is nothing older to restore.
    if (undoIndex.intValue <= 0) return
    undoIndex.intValue -= 1
    commitValue(onValueCommit, formFieldState, undoStack, undoIndex, undoStack[undoIndex.intValue])
}

// Steps forward one entry in the history and commits it, without pushing a new entry.
internal fun nativeColorPickerRedoAction(
    onValueCommit: (String?) -> Unit,
    formFieldState: NativeFormFieldState,
    undoStack: SnapshotStateList<String?>,
    undoIndex: MutableIntState,
) {
    // On an empty stack lastIndex is -1, so this also returns.
    if (undoIndex.intValue >= undoStack.lastIndex) return
    undoIndex.intValue += 1
    commitValue(onValueCommit, formFieldState, undoStack, undoIndex, undoStack[undoIndex.intValue])
}
