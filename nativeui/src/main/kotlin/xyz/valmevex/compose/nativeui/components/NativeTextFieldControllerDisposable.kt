/*
 * Returns a dispose callback that nulls all seven action slots, so a released controller no longer
 * calls into this field; a null controller makes it a no-op.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

internal fun DisposableEffectScope.onNativeTextFieldDisposeForController(
    inputController: NativeInputController?,
): DisposableEffectResult = onDispose {
    inputController?.clearAction = null
    inputController?.focusAction = null
    inputController?.blurAction = null
    inputController?.selectAllAction = null
    inputController?.scrollToEndAction = null
    inputController?.scrollToTopAction = null
    inputController?.scrollToBottomAction = null
}
