/*
 * Provides shared helpers for button composables. Effect-scope functions register a key with an
 * optional group context and unregister it on disposal. Thin accessors read or write State and
 * MutableState values, and playReleaseWave restarts two Animatables in parallel. nativeClickable
 * chains hoverable, a semantics click action and a pointerInput block built by
 * NativeButtonTapHandler. Both of its click paths call the latest onClick.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Registers the button with its enclosing button group for as long as it is composed.
internal fun DisposableEffectScope.registerGroupItem(
    groupContext: NativeButtonGroupContext?,
    groupItemKey: Any,
): DisposableEffectResult {
    // A null context makes registration and the dispose callback both no-ops, and the same key is
    // handed to unregister so only this item is removed.
    groupContext?.register(groupItemKey)
    return onDispose {
        groupContext?.unregister(groupItemKey)
    }
}

// Registers the button with its enclosing input group for as long as it is composed.
internal fun DisposableEffectScope.registerInputGroupItem(
    inputGroupContext: NativeInputGroupContext?,
    inputGroupItemKey: Any,
): DisposableEffectResult {
    inputGroupContext?.register(inputGroupItemKey)
    return onDispose {
        inputGroupContext?.unregister(inputGroupItemKey)
    }
}

/**
 * Reading a State value inside composition or a draw lambda subscribes that scope, so it reruns
 * when the value changes.
 */
internal fun keyPressedValue(keyPressed: MutableState<Boolean>): Boolean = keyPressed.value

internal fun setKeyPressed(keyPressed: MutableState<Boolean>, pressed: Boolean) {
    keyPressed.value = pressed
}

internal fun hoveredActualValue(hoveredActual: State<Boolean>): Boolean = hoveredActual.value

internal fun pressedActualValue(pressedActual: State<Boolean>): Boolean = pressedActual.value

internal fun backgroundColor(background: State<Color>): Color = background.value

internal fun foregroundColor(foreground: State<Color>): Color = foreground.value

internal fun staticBorderColor(staticBorderColor: State<Color>): Color = staticBorderColor.value

internal fun stateBorderColor(stateBorderColor: State<Color>): Color = stateBorderColor.value

internal fun dashedStrokeColor(dashedStrokeColor: State<Color>): Color = dashedStrokeColor.value

internal fun subtleShadowElevation(subtleShadowElevation: State<Float>): Float =
    subtleShadowElevation.value

internal fun playReleaseWave(
    enabledNow: Boolean,
    loading: Boolean,
    supportsWave: Boolean,
    previewState: NativeButtonPreviewState?,
    scope: CoroutineScope,
    waveProgress: Animatable<Float, AnimationVector1D>,
    waveAlpha: Animatable<Float, AnimationVector1D>,
    waveStartAlpha: Float,
    waveDuration: Int,
) {
    // Any failed guard returns before a coroutine starts. For example, an enabled button that is
    // loading, or any button with a non-null previewState, shows no wave.
    if (!enabledNow || loading || !supportsWave || previewState != null) return
    scope.launch {
        // snapTo cancels any animation running on the Animatable, so a wave still in flight
        // restarts from progress 0 at waveStartAlpha.
        waveProgress.snapTo(0f)
        waveAlpha.snapTo(waveStartAlpha)
        // Two child coroutines run progress and fade concurrently over the same tween length. With
        // waveDuration 300, progress reaches 1 just as alpha reaches 0, at 300 ms.
        launch { waveProgress.animateTo(1f, tween(durationMillis = waveDuration)) }
        launch { waveAlpha.animateTo(0f, tween(durationMillis = waveDuration)) }
    }
}

@Composable
internal fun NativeButtonTagText(tag: String?) {
    // A null tag is drawn as an empty Text rather than omitted.
    Text(
        text = tag.orEmpty(),
        color = Color.White,
        fontSize = 12.sp,
        fontWeight = FontWeight.Medium,
        lineHeight = 18.sp,
    )
}

/**
 * Pointer click handling of [NativeButton] through [NativeButtonTapHandler]: hover, press, release
 * click and press repeat. A disabled or loading button takes no click; the wave is left to the caller.
 */
@Composable
internal fun Modifier.nativeClickable(
    interactionSource: MutableInteractionSource,
    enabled: Boolean,
    role: Role,
    loading: Boolean = false,
    pressRepeat: NativeButtonPressRepeat? = null,
    onClick: () -> Unit,
): Modifier {
    // The scope follows this composition and is handed to the tap handler for any coroutines it
    // launches.
    val scope = rememberCoroutineScope()
    // One Animatable fills both wave slots, since supportsWave is false and the start alpha and
    // duration are 0.
    val idleWave = remember { Animatable(0f) }
    // Both the semantics action and the tap lambda call the latest onClick without restarting
    // pointerInput, whose only keys are enabled, loading and pressRepeat.
    val currentOnClick by rememberUpdatedState(onClick)
    return this
        .hoverable(interactionSource, enabled)
        .semantics {
            this.role = role
            // The accessibility click action exists only while enabled and not loading, and
            // returning true reports the click as handled.
            if (enabled && !loading) onClick { currentOnClick(); true }
        }
        .pointerInput(
            enabled, loading, pressRepeat,
            block = NativeButtonTapHandler(
                enabledNow = enabled,
                loading = loading,
                interactionSource = interactionSource,
                onClick = { currentOnClick() },
                pressRepeat = pressRepeat,
                supportsWave = false,
                previewState = null,
                scope = scope,
                waveProgress = idleWave,
                waveAlpha = idleWave,
                waveStartAlpha = 0f,
                waveDuration = 0,
            ),
        )
}
