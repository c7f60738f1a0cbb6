/*
 * Renders a narrow, centered, single-line field for typing a page number, reporting each edit
 * through onValueChange and calling onCommit when Enter is pressed or focus leaves.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * Keeps no text state itself; the text shown is whatever the caller passes as value.
 */
@Composable
internal fun NativePaginationQuickInput(
    value: String,
    size: NativeSize,
    disabled: Boolean,
    onValueChange: (String) -> Unit,
    onCommit: () -> Unit,
) {
    // The field width comes from the theme's pagination settings, not a fixed size here.
    val pagination = NativeThemeDefaults.semantic.pagination
    NativeTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.width(pagination.inputWidth),
        placeholder = "",
        size = size,
        disabled = disabled,
        clearable = false,
        showCount = false,
        textAlign = TextAlign.Center,
        contentHorizontalPadding = 6.dp,
        singleLine = true,
        onEnter = onCommit,
        // Committing the typed page also happens when the field loses focus.
        onBlur = onCommit,
    )
}
