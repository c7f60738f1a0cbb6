/*
 * Renders the editing fields for the two built-in row presets, which the preset wrappers place
 * inside NativeFormIsolatedContent. The single preset is one text field, while the pair preset is
 * two fields sharing a weighted row, and each keystroke there reports a whole new pair.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.core.NativeSize

@Composable
internal fun NativeDynamicInputInputPresetContent(
    value: String,
    placeholder: String,
    disabled: Boolean,
    onValueChange: (String) -> Unit,
) {
    // Filling the width works because the caller's Box already holds this row's weighted share.
    NativeTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        placeholder = placeholder,
        disabled = disabled
    )
}

@Composable
internal fun RowScope.NativeDynamicInputPairPresetContent(
    value: NativeDynamicInputPair,
    keyPlaceholder: String,
    valuePlaceholder: String,
    disabled: Boolean,
    onValueChange: (NativeDynamicInputPair) -> Unit,
) {
    // The weight makes the pair take the row width left over after the action buttons. Each field
    // then gets an equal half of it.
    Row(modifier = Modifier.weight(1f)) {
        // Each edit copies the pair seen at composition and replaces one side; with ("a", "b"),
        // typing "ax" in the key emits ("ax", "b").
        NativeTextField(
            modifier = Modifier.weight(1f),
            value = value.key,
            onValueChange = { onValueChange(value.copy(key = it)) },
            placeholder = keyPlaceholder,
            disabled = disabled
        )
        // The 12dp start padding comes out of this field's half, so the value field's input is
        // 12dp narrower than the key field's.
        NativeTextField(
            modifier = Modifier.weight(1f).padding(start = 12.dp),
            value = value.value,
            onValueChange = { onValueChange(value.copy(value = it)) },
            placeholder = valuePlaceholder,
            disabled = disabled
        )
    }
}
