package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.State
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import xyz.valmevex.compose.nativeui.theme.NativeFloatButtonTokens

// The body slot of the native float button with its text style, and the menu popup wrapper.
@Composable
internal fun NativeFloatButtonBodyContent(
    contentColor: Color,
    tokens: NativeFloatButtonTokens,
    bodyScale: Float,
    bodyAlpha: Float,
    closeScale: Float,
    width: Dp,
    minHeight: Dp,
    menuTrigger: NativeFloatButtonMenuTrigger?,
    description: String?,
    descriptionContent: (@Composable () -> Unit)?,
    content: @Composable BoxScope.() -> Unit,
    menuProgress: State<Float>,
) {
    // The current text style gets the button's color, font size and centered alignment.
    ProvideTextStyle(
        LocalTextStyle.current.merge(
            TextStyle(
                color = contentColor,
                fontSize = tokens.fontSize,
                textAlign = TextAlign.Center,
            ),
        ),
    ) {
        // The menu progress is read here so that only the body recomposes when it changes.
        NativeFloatButtonBody(
            menuProgress.value,
            bodyScale,
            bodyAlpha,
            closeScale,
            width,
            minHeight,
            menuTrigger,
            tokens,
            contentColor,
            description,
            descriptionContent,
            content,
        )
    }
}

/**
 * Wraps the menu surface in the menu flag. The pointer callbacks, tokens and progress are passed
 * through unchanged.
 */
@Composable
internal fun NativeFloatButtonMenuPopupContent(
    onPointerEnter: () -> Unit,
    onPointerExit: () -> Unit,
    tokens: NativeFloatButtonTokens,
    progress: Float,
    menu: @Composable ColumnScope.() -> Unit,
) {
    // Marks everything inside the popup as being part of the float button menu.
    CompositionLocalProvider(LocalNativeFloatButtonMenuContext provides true) {
        // The surface and the caller's menu slot are both composed inside the provider, so every
        // descendant in the popup reads true.
        NativeFloatButtonMenuSurface(
            onPointerEnter,
            onPointerExit,
            tokens,
            progress,
            menu,
        )
    }
}
