package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.theme.NativeLocale
import xyz.valmevex.compose.nativeui.theme.NativeSelectTokens

// Shows the caller's empty slot, or the default empty placeholder when none is given.
@Composable
internal fun NativeTreeSelectEmpty(
    empty: (@Composable () -> Unit)?,
    locale: NativeLocale,
    tokens: NativeSelectTokens,
) {
    if (empty != null) {
        empty()
        // Returning keeps the default placeholder from also rendering after the caller's slot.
        return
    }
    // Image and text share one emptyText color from the select tokens.
    NativeEmpty(
        text = locale.emptyDescription,
        iconColor = tokens.emptyText,
        textColor = tokens.emptyText,
    )
}
