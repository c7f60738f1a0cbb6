/*
 * Renders the create button of a dynamic input as a NativeButton, copying the style flags from the
 * props and passing the caller's size, disabled state and click handler straight through. The text
 * is left empty; the content and icon slots each wrap the caller's optional composable in a helper
 * composable.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import xyz.valmevex.compose.nativeui.core.NativeSize

@Composable
internal fun NativeDynamicInputCreateButton(
    disabled: Boolean,
    buttonSize: NativeSize?,
    createButtonProps: NativeDynamicInputCreateButtonProps,
    createButtonDefault: (@Composable () -> Unit)?,
    createButtonIcon: (@Composable () -> Unit)?,
    onClick: () -> Unit,
) {
    NativeButton(
        text = "",
        modifier = if (createButtonProps.block) Modifier.fillMaxWidth() else Modifier,
        type = createButtonProps.type,
        level = createButtonProps.level,
        dashed = createButtonProps.dashed,
        block = createButtonProps.block,
        round = createButtonProps.round,
        size = buttonSize,
        disabled = disabled,
        onClick = onClick,
        content = { NativeDynamicInputCreateButtonContent(createButtonDefault) },
        icon = { NativeDynamicInputCreateButtonIcon(createButtonIcon) },
    )
}
