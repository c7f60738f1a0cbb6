/*
 * Shows the float button's menu in a popup only while visible is true, placed by
 * NativeFloatButtonMenuPositionProvider. Back presses and outside clicks both call
 * onDismissRequest. The popup content receives the pointer callbacks, tokens, progress and menu
 * unchanged.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import xyz.valmevex.compose.nativeui.theme.NativeFloatButtonTokens

// Shows the float button's menu in a popup placed by NativeFloatButtonMenuPositionProvider.
@OptIn(ExperimentalComposeUiApi::class)
@Composable
internal fun NativeFloatButtonMenuPopup(
    visible: Boolean,
    progress: Float,
    tokens: NativeFloatButtonTokens,
    focusable: Boolean,
    onDismissRequest: () -> Unit,
    onPointerEnter: () -> Unit,
    onPointerExit: () -> Unit,
    menu: @Composable ColumnScope.() -> Unit,
) {
    // Nothing is composed while the menu is hidden.
    if (!visible) return

    // With clippingEnabled false, Popup does not clamp the popup to the window bounds, so the
    // position provider's offset is used as it is.
    Popup(
        popupPositionProvider = NativeFloatButtonMenuPositionProvider,
        onDismissRequest = onDismissRequest,
        properties = PopupProperties(
            focusable = focusable,
            dismissOnBackPress = true,
            dismissOnClickOutside = true,
            clippingEnabled = false,
        ),
    ) {
        // Arguments are passed by position, and onPointerEnter and onPointerExit are both () ->
        // Unit, so reordering the content function's parameters would swap them without a compile
        // error.
        NativeFloatButtonMenuPopupContent(onPointerEnter, onPointerExit, tokens, progress, menu)
    }
}
