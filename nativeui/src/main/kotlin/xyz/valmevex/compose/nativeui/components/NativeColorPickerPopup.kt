package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.theme.NativeLocale
import xyz.valmevex.compose.nativeui.theme.NativeMetrics

// Popup body: places the color picker panel inside a scaled overlay layer and builds its cached callbacks.
@Composable
internal fun nativeColorPickerPopup(
    metrics: NativeMetrics, placement: NativeColorPickerPlacement, value: String?, currentRgba: NativeRgba?,
    currentHsva: NativeHsva?, modes: List<NativeColorPickerMode>, showAlpha: Boolean, showPreview: Boolean,
    swatches: List<String>?, actions: List<NativeColorPickerAction>?,
    internalActions: List<NativeColorPickerInternalAction>?, action: (@Composable ColumnScope.() -> Unit)?,
    displayedMode: MutableState<NativeColorPickerMode>, onValueCommit: (String?) -> Unit,
    formFieldState: NativeFormFieldState, onComplete: ((String) -> Unit)?, fallbackRgba: NativeRgba,
    locale: NativeLocale, onClear: (() -> Unit)?, show: Boolean?, onUpdateShow: ((Boolean) -> Unit)?,
    onConfirm: ((String) -> Unit)?, undoStack: SnapshotStateList<String?>, undoIndex: MutableIntState,
    internalShow: MutableState<Boolean>,
    popupMotion: NativeOverlayScaleMotion
) {
    // The placement-derived transform origin makes the scale motion start from the side facing
    // the anchor.
    Box(
        Modifier
            .nativeOverlayScaleLayer(
                motion = popupMotion,
                transformOrigin = nativeColorPickerTransformOrigin(placement),
                shape = RoundedCornerShape(metrics.radiusMedium)
            )
    ) {
        // Reading the state here recomposes the panel when the mode changes.
        val mode = displayedMode.value
        // Keyed on the displayedMode holder, not its value, so switching modes keeps the same
        // selector callback.
        val onModeSelectorClick = remember(modes, displayedMode) { { updateDisplayedMode(modes, displayedMode) } }
        // A completed change (end of a drag, a typed value) is pushed to the undo history; a change
        // in progress is only reported.
        val onRgbaCommit = remember(displayedMode, showAlpha, onValueCommit, formFieldState, onComplete) {
            { newRgba: NativeRgba ->
                updateFromRgba(showAlpha, displayedMode, onValueCommit, formFieldState, undoStack, undoIndex, onComplete, newRgba, pushStack = true)
            }
        }
        val onRgbaPreview = remember(onValueCommit, formFieldState, onComplete, displayedMode, showAlpha) {
            { newRgba: NativeRgba ->
                updateFromRgba(showAlpha, displayedMode, onValueCommit, formFieldState, undoStack, undoIndex, onComplete, newRgba)
            }
        }
        // A swatch is written in the displayed mode and completes like a typed value.
        val onSwatchCommit = remember(onValueCommit, formFieldState, onComplete, displayedMode, showAlpha) {
            { swatch: String ->
                completeValue(onValueCommit, formFieldState, undoStack, undoIndex, onComplete, convertSwatchColorToMode(swatch, displayedMode.value, showAlpha))
            }
        }
        // The preview opens the desktop colour chooser, starting from the current colour.
        val onPreviewPick = remember(fallbackRgba, locale, showAlpha, onValueCommit, formFieldState, onComplete, displayedMode) {
            openNativeChooserAction(
                locale = locale,
                fallbackRgba = fallbackRgba,
                showAlpha = showAlpha,
                displayedMode = displayedMode,
                onValueCommit = onValueCommit,
                formFieldState = formFieldState,
                undoStack = undoStack,
                undoIndex = undoIndex,
                onComplete = onComplete
            )
        }
        // The value is a key so that the cached clear action hands over the current value rather
        // than one captured when the popup first composed.
        val onDismiss = remember(onValueCommit, formFieldState, onClear, show, onUpdateShow, value) {
            {
                clearValue(onClear, onValueCommit, formFieldState, undoStack, undoIndex, show, onUpdateShow, value, internalShow)
            }
        }
        // Keyed on value for the same reason: confirm must report the value shown at the moment of
        // the click.
        val onConfirmAction = remember(onConfirm, value, show, onUpdateShow) {
            {
                // The caller receives the value before the popup closes.
                value?.let { onConfirm?.invoke(it) }
                updateShow(show, onUpdateShow, undoStack, value, internalShow, undoIndex, false)
            }
        }
        // Undo is allowed while earlier entries exist. With three entries and undoIndex 2 there is
        // nothing to redo. With an empty stack lastIndex is -1, so redo stays off.
        val canUndo = undoIndex.intValue > 0
        val canRedo = undoIndex.intValue < undoStack.lastIndex
        // undoStack and undoIndex are not keys. The action reads them when it runs, so edits to
        // their contents need no new lambda.
        val onUndo = remember(onValueCommit, formFieldState) {
            { nativeColorPickerUndoAction(onValueCommit, formFieldState, undoStack, undoIndex) }
        }
        val onRedo = remember(onValueCommit, formFieldState) {
            { nativeColorPickerRedoAction(onValueCommit, formFieldState, undoStack, undoIndex) }
        }
        NativeColorPickerPanel(
            value = value,
            rgba = currentRgba,
            hsva = currentHsva,
            displayedMode = mode,
            modes = modes,
            showAlpha = showAlpha,
            showPreview = showPreview,
            swatches = swatches,
            actions = actions,
            internalActions = internalActions,
            action = action,
            onRequestModeChange = onModeSelectorClick,
            onUpdateRgba = onRgbaPreview,
            onCompleteRgba = onRgbaCommit,
            onSelectSwatch = onSwatchCommit,
            onPreviewPick = onPreviewPick,
            onClear = onDismiss,
            onConfirm = onConfirmAction,
            undoable = canUndo,
            redoable = canRedo,
            onUndo = onUndo,
            onRedo = onRedo
        )
    }
}
