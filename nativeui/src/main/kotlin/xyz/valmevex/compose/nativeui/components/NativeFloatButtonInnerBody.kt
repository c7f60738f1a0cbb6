/*
 * Renders a float button's body as a fixed-width centered box: a padded column with the caller's
 * content above its description and, when a menu trigger is given, a close icon layered over the
 * same area. The caller drives all animation through the parameters, with bodyScale and bodyAlpha
 * shrinking and fading the column while closeScale and menuProgress size and reveal the close
 * icon.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import xyz.valmevex.compose.nativeui.theme.NativeFloatButtonTokens

@Composable
internal fun NativeFloatButtonBody(
    menuProgress: Float,
    bodyScale: Float,
    bodyAlpha: Float,
    closeScale: Float,
    width: Dp,
    minHeight: Dp,
    menuTrigger: NativeFloatButtonMenuTrigger?,
    tokens: NativeFloatButtonTokens,
    contentColor: Color,
    description: String?,
    descriptionContent: (@Composable () -> Unit)?,
    content: @Composable BoxScope.() -> Unit,
) {
    // requiredWidth imposes the exact width even against the parent's constraints, while
    // defaultMinSize only sets a floor, so taller content can still grow the height.
    Box(
        modifier = Modifier
            .requiredWidth(width)
            .defaultMinSize(minHeight = minHeight),
        contentAlignment = Alignment.Center,
    ) {
        // Scale and alpha come after padding and act at draw time, so the padded column shrinks
        // around its center without changing the measured size.
        Column(
            modifier = Modifier
                .padding(
                    PaddingValues(
                        horizontal = tokens.bodyPaddingHorizontal,
                        vertical = tokens.bodyPaddingVertical,
                    )
                )
                .scale(bodyScale)
                .alpha(bodyAlpha),
            verticalArrangement = Arrangement.spacedBy(tokens.bodyGap),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Wrapping content in a Box supplies the BoxScope its lambda expects and centers it.
            Box(contentAlignment = Alignment.Center) { content() }
            NativeFloatButtonDescription(description, descriptionContent, tokens, contentColor)
        }
        // The close icon overlays the body only when a menu trigger is set.
        if (menuTrigger != null) {
            // matchParentSize sizes the icon to the outer box after measurement without enlarging
            // it; alpha follows menuProgress, so 0 hides it and 1 shows it fully.
            NativeFloatButtonCloseIcon(
                modifier = Modifier
                    .matchParentSize()
                    .scale(closeScale)
                    .alpha(menuProgress),
                color = contentColor,
            )
        }
    }
}
