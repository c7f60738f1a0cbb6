package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

/**
 * On dispose, unsets all seven actions so the controller keeps no lambdas of a removed field. A
 * null controller does nothing.
 */
internal fun DisposableEffectScope.onNativeTextFieldDisposeForController(
    inputController: NativeInputController?,
): DisposableEffectResult = onDispose {
    inputController?.setClearAction(null)
    inputController?.setFocusAction(null)
    inputController?.setBlurAction(null)
    inputController?.setSelectAllAction(null)
    inputController?.setScrollToEndAction(null)
    inputController?.setScrollToTopAction(null)
    inputController?.setScrollToBottomAction(null)
}
