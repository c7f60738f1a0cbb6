/*
 * Lays out one or two native search bars so they fill the leftover width of the caller's row. Both
 * presets wrap the bars in NativeFormIsolatedContent and turn disabled into enabled. The single
 * preset passes text edits straight through. The pair preset splits its space into key and value
 * fields and rebuilds the whole pair on every edit.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Preset composables that place a native form's isolated content inside a
// weighted box or row.
@Composable
internal fun RowScope.NativeDynamicInputInputPreset(
    value: String,
    placeholder: String,
    disabled: Boolean,
    onValueChange: (String) -> Unit,
) {
    // Modifier.weight needs the RowScope receiver, so this preset can only be called inside a Row,
    // where it takes the space left after unweighted siblings.
    Box(modifier = Modifier.weight(1f)) {
        NativeFormIsolatedContent {
            NativeSearchBar(
                value = value,
                onValueChange = onValueChange,
                placeholder = placeholder,
                enabled = !disabled,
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
    Row(
        modifier = Modifier.weight(1f),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        NativeFormIsolatedContent {
            Row(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Box(modifier = Modifier.weight(1f)) {
                    NativeSearchBar(
                        value = value.key,
                        onValueChange = { nextKey ->
                            onValueChange(value.copy(key = nextKey))
                        },
                        placeholder = keyPlaceholder,
                        enabled = !disabled,
                    )
                }
                Box(modifier = Modifier.weight(1f)) {
                    NativeSearchBar(
                        value = value.value,
                        onValueChange = { nextValue ->
                            onValueChange(value.copy(value = nextValue))
                        },
                        placeholder = valuePlaceholder,
                        enabled = !disabled,
                    )
                }
            }
        }
    }
}
