package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.focusable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type

/**
 * Activation callback provided by [NativeClickTriggerActivationScope] to the
 * trigger content below it; null when no scope is present.
 */
internal val LocalNativeClickTriggerActivation =
    staticCompositionLocalOf<(() -> Unit)?> { null }

/**
 * Enter, numpad Enter and Space are the only keys that activate a trigger.
 */
internal fun nativeClickTriggerActivates(key: Key) = key == Key.Enter || key == Key.NumPadEnter || key == Key.Spacebar

@Composable
internal fun NativeClickTriggerActivationScope(
    onActivate: () -> Unit,
    content: @Composable () -> Unit,
) {
    CompositionLocalProvider(
        LocalNativeClickTriggerActivation provides onActivate,
        content = content,
    )
}

@Composable
internal fun rememberNativeClickTriggerModifier(
    enabled: Boolean,
    onActivate: () -> Unit,
): Modifier {
    // Lets the key handler always call the newest onActivate passed in.
    val latestOnActivate by rememberUpdatedState(onActivate)
    var focused by remember { mutableStateOf(false) }
    // A trigger can lose focus while physically pressed. If focus returns while
    // the same key remains down, we intentionally wait for a fresh KeyDown.
    var pressedKey by remember { mutableStateOf<Key?>(null) }

    return Modifier
        .onFocusChanged {
            focused = it.isFocused
            // Dropping the pressed key on blur means a key held across a focus change cannot
            // activate.
            if (!focused) pressedKey = null
        }
        .focusable(enabled)
        .onPreviewKeyEvent { event ->
            if (!enabled || !focused || !nativeClickTriggerActivates(event.key)) return@onPreviewKeyEvent false
            when (event.type) {
                KeyEventType.KeyDown -> {
                    pressedKey = event.key
                    true
                }

                KeyEventType.KeyUp -> {
                    // Activate only when this KeyUp matches the key that went down while focused.
                    val shouldActivate = pressedKey == event.key
                    pressedKey = null
                    if (shouldActivate) latestOnActivate()
                    true
                }

                else -> false
            }
        }
}
