/*
 * Returns a dispose callback that unregisters the item's key from its input group; a null group
 * does nothing.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

internal fun DisposableEffectScope.onNativeTextFieldDisposeForInputGroup(
    inputGroupContext: NativeInputGroupContext?,
    inputGroupItemKey: Any,
): DisposableEffectResult = onDispose {
    inputGroupContext?.unregister(inputGroupItemKey)
}
