/*
 * Row-scoped presets for dynamic input rows, one for a single string and one for a
 * NativeDynamicInputPair. Each takes the row's remaining width through weight(1f), wraps its
 * content in NativeFormIsolatedContent and passes its arguments through unchanged to the matching
 * content composable.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

@Composable
internal fun RowScope.NativeDynamicInputInputPreset(
  value: String,
  placeholder: String,
  disabled: Boolean,
  onValueChange: (String) -> Unit,
) {
  // The Box exists to carry the weight; Modifier.weight is only reachable because this is a
  // RowScope extension, so callers must invoke it inside a Row.
  Box(
    modifier = Modifier.weight(1f),
  ) {
    NativeFormIsolatedContent {
      NativeDynamicInputInputPresetContent(
        value = value,
        onValueChange = onValueChange,
        placeholder = placeholder,
        disabled = disabled,
      )
    }
  }
}

@Composable
internal fun RowScope.NativeDynamicInputPairPreset(
  value: NativeDynamicInputPair,
  keyPlaceholder: String,
  valuePlaceholder: String,
  disabled: Boolean,
  onValueChange: (NativeDynamicInputPair) -> Unit,
) {
  // Unlike the single-value preset, this uses a Row that centres its children vertically within
  // the weighted slot.
  Row(
    modifier = Modifier.weight(1f),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    NativeFormIsolatedContent {
      NativeDynamicInputPairPresetContent(
        value = value,
        keyPlaceholder = keyPlaceholder,
        valuePlaceholder = valuePlaceholder,
        disabled = disabled,
        onValueChange = onValueChange,
      )
    }
  }
}
