/*
 * Draws the dynamic input's create button by passing the button props, the disabled state, the
 * size, the slots and the click handler straight to NativeButton.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import xyz.valmevex.compose.nativeui.core.NativeSize

// Button that adds an entry to the dynamic input; it forwards its slots and click handler to NativeButton.
@Composable
private fun NativeDynamicInputCreateButton(
    disabled: Boolean,
    buttonSize: NativeSize?,
    createButtonProps: NativeDynamicInputCreateButtonProps,
    createButtonDefault: @Composable (() -> Unit)?,
    createButtonIcon: @Composable (() -> Unit)?,
    onClick: () -> Unit
) {
    // The text is empty, so any label comes from the slots. A block button also gets fillMaxWidth,
    // and the icon lambda is always non-null even when createButtonIcon is null.
    NativeButton(
        text = "",
        modifier = if (createButtonProps.block) Modifier.fillMaxWidth() else Modifier,
        type = createButtonProps.type,
        level = createButtonProps.level,
        dashed = createButtonProps.dashed,
        block = createButtonProps.block,
        round = createButtonProps.round,
        disabled = disabled,
        size = buttonSize,
        icon = { createButtonIcon?.invoke() },
        onClick = onClick
    ) {
        // When createButtonDefault is null, this content lambda draws nothing.
        createButtonDefault?.invoke()
    }
}
