/*
 * Captures the mode list and displayed-mode state in a lambda that calls updateDisplayedMode.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState

@Suppress("FunctionName")
internal fun UpdateDisplayedModeAction(
    modes: List<NativeColorPickerMode>,
    displayedMode: MutableState<NativeColorPickerMode>,
): () -> Unit = { updateDisplayedMode(modes, displayedMode) }
