/*
 * Bundles an autocomplete input's nullable text, its input, focus, blur and key callbacks, and its
 * size, status and disabled flags into one value.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.input.key.Key
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.core.NativeStatus

/**
 * As a data class, equality covers every field, lambdas included, so a new callback instance makes
 * an otherwise identical scope unequal.
 */
public data class NativeAutoCompleteInputScope(
    val value: String?,
    val handleInput: (newValue: String) -> Unit,
    val handleFocus: () -> Unit,
    val handleBlur: () -> Unit,
    val handleKeyDown: (key: Key) -> Boolean,
    val size: NativeSize,
    val status: NativeStatus,
    val disabled: Boolean,
)
