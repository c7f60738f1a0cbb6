package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Box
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
private fun nativeColorPickerPopup(
    metrics: NativeMetrics, placement: NativeColorPickerPlacement, value: String, currentRgba: NativeRgba,
    currentHsva: NativeHsva, modes: List<NativeColorPickerMode>, showAlpha: Boolean, showPreview: Boolean,
    swatches: List<NativeColorPickerSwatch>, actions: List<NativeColorPickerAction>,
    internalActions: List<NativeColorPickerInternalAction>, action: @Composable NativeColorPickerActionScope.() -> Unit,
    displayedMode: MutableState<NativeColorPickerMode>, onValueCommit: ((Any?) -> Unit)?,
    formFieldState: NativeFormFieldState?, onComplete: ((Any?) -> Unit)?, fallbackRgba: NativeRgba,
    locale: NativeLocale, onClear: (() -> Unit)?, show: Boolean?, onUpdateShow: ((Boolean) -> Unit)?,
    onConfirm: ((String) -> Unit)?, undoStack: SnapshotStateList<Any?>, undoIndex: MutableIntState,
    internalShow: MutableState<Boolean>,
    popupMotion: NativeOverlayScaleMotion
) {
    // The 8.dp offset and the placement-derived transform origin make the scale motion start from
    // the side facing the anchor.
    Box(
        Modifier
            .nativeOverlayScaleLayer(
                motion = popupMotion,
                transformOriginPacked = nativeColorPickerTransformOrigin(placement),
                offsetY = 8.dp,
                shape = RoundedCornerShape(metrics.radiusMedium)
            )
    ) {
        // Reading the state here recomposes the panel when the mode changes.
        val mode = displayedMode.value
        // Keyed on the displayedMode holder, not its value, so switching modes keeps the same
        // selector callback.
        val onModeSelectorClick = remember(modes, displayedMode) { nativeColorPickerModeSelector(modes, displayedMode) }
        val onRgbaCommit = remember(displayedMode, showAlpha, onValueCommit, formFieldState, onComplete) {
            { newRgba: NativeRgba ->
                nativeColorPickerRgbaCommit(showAlpha, displayedMode, onValueCommit, formFieldState, undoStack, undoIndex, onComplete, newRgba)
            }
        }
        val onRgbaPreview = remember(onValueCommit, formFieldState, onComplete, displayedMode, showAlpha) {
            { newRgba: NativeRgba ->
                nativeColorPickerRgbaPreview(showAlpha, displayedMode, onValueCommit, formFieldState, undoStack, undoIndex, onComplete, newRgba)
            }
        }
        val onTextCommit = remember(onValueCommit, formFieldState, onComplete, displayedMode, showAlpha) {
            { newText: String ->
                nativeColorPickerTextCommit(showAlpha, displayedMode, onValueCommit, formFieldState, undoStack, undoIndex, onComplete, newText)
            }
        }
        val onReset = remember(fallbackRgba, locale, showAlpha, onValueCommit, formFieldState, onComplete, displayedMode) {
            nativeColorPickerFallbackResetAction(
                fallbackRgba = fallbackRgba,
                locale = locale,
                showAlpha = showAlpha,
                displayedMode = displayedMode,
                onValueCommit = onValueCommit,
                formFieldState = formFieldState,
                undoStack = undoStack,
                undoIndex = undoIndex,
                onComplete = onComplete
            )
        }
        // The value is a key so that the cached dismiss action hands over the current value rather
        // than one captured when the popup first composed.
        val onDismiss = remember(onValueCommit, formFieldState, onClear, show, onUpdateShow, value) {
            nativeColorPickerDismissAction(
                onClear = onClear,
                onValueCommit = onValueCommit,
                formFieldState = formFieldState,
                undoStack = undoStack,
                undoIndex = undoIndex,
                show = show,
                onUpdateShow = onUpdateShow,
                value = value,
                internalShow = internalShow
            )
        }
        // Keyed on value for the same reason: confirm must report the value shown at the moment of
        // the click.
        val onConfirmAction = remember(onConfirm, value, show, onUpdateShow) {
            {
                // The caller receives the value before the popup closes. The close is not
                // animated, unlike the overlay's normal motion.
                onConfirm?.invoke(value)
                nativeColorPickerUpdateShow(
                    show = show,
                    onUpdateShow = onUpdateShow,
                    undoStack = undoStack,
                    value = value,
                    internalShow = internalShow,
                    undoIndex = undoIndex,
                    animate = false
                )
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
            currentRgba = currentRgba,
            currentHsva = currentHsva,
            mode = mode,
            modes = modes,
            showAlpha = showAlpha,
            showPreview = showPreview,
            swatches = swatches,
            actions = actions,
            internalActions = internalActions,
            action = action,
            onModeSelectorClick = onModeSelectorClick,
            onRgbaCommit = onRgbaCommit,
            onRgbaPreview = onRgbaPreview,
            onTextCommit = onTextCommit,
            onReset = onReset,
            onDismiss = onDismiss,
            onConfirm = onConfirmAction,
            canUndo = canUndo,
            canRedo = canRedo,
            onUndo = onUndo,
            onRedo = onRedo
        )
    }
}
