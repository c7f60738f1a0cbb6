/*
 * Builds the private pieces of a dynamic list input: the create button's icon and label,
 * single-text rows and key/value rows. Each piece takes an optional custom composable and falls
 * back to a built-in icon or a localized label when it is null. Row editors report edits upward
 * through callbacks. The pair editor always hands back a whole new pair, never a single string.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

@Composable
private fun NativeDynamicInputCreateButtonIcon(
    createButtonIcon: (@Composable () -> Unit)?,
) {
    // A null slot means the built-in Add icon is shown.
    if (createButtonIcon != null) {
        createButtonIcon()
    } else {
        NativeDynamicInputIcon(kind = NativeDynamicInputIconKind.Add)
    }
}

@Composable
private fun RowScope.NativeDynamicInputCreateButtonContent(
    createButtonDefault: (@Composable () -> Unit)?,
) {
    // Falls back to the ambient content color when the button provides none.
    val nativeColor = LocalNativeButtonContentColor.current
    val color = if (nativeColor != Color.Unspecified) nativeColor else null
    val contentColor = color ?: LocalContentColor.current

    // Both the native and the Material content-color locals get the resolved color, so a custom
    // label and the default Text are tinted alike.
    androidx.compose.runtime.CompositionLocalProvider(
        LocalNativeButtonContentColor provides contentColor,
        androidx.compose.material3.LocalContentColor provides contentColor,
    ) {
        if (createButtonDefault != null) {
            createButtonDefault()
        } else {
            Text(
                text = NativeThemeDefaults.locale.dynamicInputCreateText,
                color = contentColor,
            )
        }
    }
}

/**
 * Binds the row index to the new text, so the caller can replace just that entry.
 */
private fun NativeDynamicInputItemValueChanged(
    onUpdateItem: (Int, String) -> Unit,
    index: Int,
    value: String,
) {
    onUpdateItem(index, value)
}

private fun NativeDynamicInputItemPairChanged(
    onUpdateItem: (Int, NativeDynamicInputPair) -> Unit,
    index: Int,
    value: NativeDynamicInputPair,
) {
    onUpdateItem(index, value)
}

@Composable
private fun NativeDynamicInputPresetField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    disabled: Boolean,
) {
    // Fills the full row width, since a single-value row has only this one field.
    NativeTextField(
        value = value,
        placeholder = placeholder,
        disabled = disabled,
        modifier = Modifier.fillMaxWidth(),
        onValueChange = onValueChange,
    )
}

@Composable
private fun RowScope.NativeDynamicInputPairFields(
    value: NativeDynamicInputPair,
    onValueChange: (NativeDynamicInputPair) -> Unit,
    keyPlaceholder: String,
    disabled: Boolean,
    valuePlaceholder: String,
) {
    val key = value.key
    // Keyed on the current pair, so the lambda copies the latest pair; with ("a", "1"), typing
    // "ab" emits ("ab", "1").
    val onKeyChange = remember(onValueChange, value) {
        { updatedKey: String -> onValueChange(value.copy(key = updatedKey)) }
    }
    NativeTextField(
        value = key,
        placeholder = keyPlaceholder,
        disabled = disabled,
        modifier = Modifier.weight(1f),
        onValueChange = onKeyChange,
    )
    val itemValue = value.value
    // Changes only the value half; with ("a", "1"), typing "12" emits ("a", "12").
    val onValueFieldChange = remember(onValueChange, value) {
        { updatedValue: String -> onValueChange(value.copy(value = updatedValue)) }
    }
    NativeTextField(
        value = itemValue,
        placeholder = valuePlaceholder,
        disabled = disabled,
        modifier = Modifier.weight(1f).padding(start = 12.dp),
        onValueChange = onValueFieldChange,
    )
}
