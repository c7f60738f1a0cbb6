/*
 * Renders the float button's menu popup, with items stacked in a column that slides and fades
 * according to an animation progress value. An outer box can report pointer enter and exit to the
 * caller, and it pads by the menu tokens. A private helper picks between caller-supplied
 * description content and a centered text fallback.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.text.style.TextAlign
import xyz.valmevex.compose.nativeui.theme.NativeFloatButtonTokens

// Content of the menu popup, which places the menu items under a pointer-aware box,
// and the description content of the float button.

@OptIn(ExperimentalComposeUiApi::class)
@Composable
internal fun NativeFloatButtonMenuSurface(
    onPointerEnter: (() -> Unit)?,
    onPointerExit: (() -> Unit)?,
    tokens: NativeFloatButtonTokens,
    progress: Float,
    menu: @Composable ColumnScope.() -> Unit
) {
    Box(
        modifier = Modifier
            .then(
                if (onPointerEnter != null || onPointerExit != null) {
                    // The pointer listeners are attached only when at least one callback exists,
                    // and a null callback makes its event a no-op.
                    Modifier.onPointerEvent(PointerEventType.Enter) { onPointerEnter?.invoke() }
                        .onPointerEvent(PointerEventType.Exit) { onPointerExit?.invoke() }
                } else Modifier
            )
            .padding(top = tokens.menuHiddenOffset, bottom = tokens.menuGap),
        contentAlignment = Alignment.TopStart
    ) {
        // The menu slides in from the hidden offset and fades in as progress goes to 1.
        Column(
            modifier = Modifier
                .offset(y = tokens.menuHiddenOffset * (1f - progress))
                .alpha(progress),
            verticalArrangement = Arrangement.spacedBy(tokens.menuGap),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // For example, progress 0.25 shifts the items down by three quarters of
            // menuHiddenOffset at alpha 0.25, while progress 1 leaves no offset at full opacity.
            menu()
        }
    }
}

@Composable
private fun NativeFloatButtonDescriptionContent(
    descriptionContent: (@Composable () -> Unit)?,
    description: String?
) {
    // Custom composable content wins over the plain string whenever it is given.
    if (descriptionContent != null) {
        descriptionContent()
    } else {
        // A null description renders as empty text rather than skipping the Text.
        Text(
            text = description ?: "",
            textAlign = TextAlign.Center
        )
    }
}
