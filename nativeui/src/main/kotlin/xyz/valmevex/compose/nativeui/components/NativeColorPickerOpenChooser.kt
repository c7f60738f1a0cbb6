package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import xyz.valmevex.compose.nativeui.theme.NativeLocale

// Action that opens the platform color chooser with the captured picker state.
internal fun openNativeChooserAction(
    locale: NativeLocale,
    fallbackRgba: NativeRgba,
    showAlpha: Boolean,
    displayedMode: MutableState<NativeColorPickerMode>,
    onValueCommit: (String?) -> Unit,
    formFieldState: NativeFormFieldState,
    undoStack: SnapshotStateList<String?>,
    undoIndex: MutableIntState,
    onComplete: ((String) -> Unit)?,
): () -> Unit = {
    openNativeChooser(
        fallbackRgba,
        locale,
        showAlpha,
        displayedMode,
        onValueCommit,
        formFieldState,
        undoStack,
        undoIndex,
        onComplete,
    )
}
