package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.graphics.Color

// Default value factory for LocalNativeButtonContentColor.
internal object UnspecifiedContentColor : () -> Color {
    /**
     * Color.Unspecified marks that no content color has been provided.
     */
    override fun invoke(): Color = Color.Unspecified
}
