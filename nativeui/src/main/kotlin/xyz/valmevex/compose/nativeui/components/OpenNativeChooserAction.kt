/*
 * Wraps openNativeChooser and its arguments in a no-argument lambda, so a button can open the
 * chooser without passing the color, locale, mode state, commit callback, form state or undo
 * history itself.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import xyz.valmevex.compose.nativeui.theme.NativeLocale

/**
 * fallbackRgba, locale and showAlpha are fixed when the lambda is made, while the mutable states
 * and the undo list stay shared.
 */
@Suppress("FunctionName")
internal fun OpenNativeChooserAction(
    fallbackRgba: NativeRgba,
    locale: NativeLocale,
    showAlpha: Boolean,
    displayedMode: MutableState<NativeColorPickerMode>,
    onValueCommit: (String?) -> Unit,
    formFieldState: NativeFormFieldState,
    undoStack: SnapshotStateList<String?>,
    undoIndex: MutableIntState,
    onComplete: ((String) -> Unit)?,
): () -> Unit = {
    openNativeChooser(
        fallbackRgba, locale, showAlpha, displayedMode,
        onValueCommit, formFieldState, undoStack, undoIndex, onComplete,
    )
}
