/*
 * Shared plumbing for radio components: an easing curve, a semantics key for a radio name,
 * composition locals for the surrounding group and track, a size table of radio specs, and
 * controller wiring. The composable binder keeps one remembered binding updated after each
 * composition and wraps it in one stable actions pair. It installs that pair on the controller
 * while both stay in composition and removes it on dispose.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.core.NativeSize

internal val NativeRadioEasing = CubicBezierEasing(0.4f, 0f, 0.2f, 1f)

val NativeRadioNameSemanticsKey = SemanticsPropertyKey<String>("NativeRadioName")

var SemanticsPropertyReceiver.nativeRadioName: String by NativeRadioNameSemanticsKey

/**
 * A null default means a radio outside any group provider sees no group state.
 */
internal val LocalNativeRadioGroup = staticCompositionLocalOf<NativeRadioGroupState?> { null }

internal val LocalNativeRadioButtonTrack = staticCompositionLocalOf<NativeRadioButtonTrackContext?> { null }

internal fun nativeRadioSpec(size: NativeSize): NativeRadioSpec =
    when (size) {
        NativeSize.Tiny -> NativeRadioSpec(14.dp, 6.dp, 12, 24.dp, 14.dp, 2.dp)
        NativeSize.Small -> NativeRadioSpec(14.dp, 6.dp, 14, 28.dp, 14.dp, 3.dp)
        NativeSize.Medium -> NativeRadioSpec(16.dp, 8.dp, 14, 34.dp, 14.dp, 3.dp)
        NativeSize.Large -> NativeRadioSpec(18.dp, 10.dp, 15, 40.dp, 14.dp, 4.dp)
    }

/**
 * Installing overwrites whatever actions were there, so the most recent install wins.
 */
fun NativeRadioController.install(actions: NativeRadioControllerActions) {
    focusAction = actions.focus
    blurAction = actions.blur
}

/** Detaches [actions], leaving any actions installed later in place. */
fun NativeRadioController.uninstall(actions: NativeRadioControllerActions) {
    // Reference identity, not equality, decides whether this radio still owns the slot.
    if (focusAction === actions.focus) {
        focusAction = null
    }
    if (blurAction === actions.blur) {
        blurAction = null
    }
}

@Composable
fun rememberNativeRadioController(): NativeRadioController = remember { NativeRadioController() }

/** Routes the controller's focus and blur requests to this radio while it is in composition. */
@Composable
internal fun bindNativeRadioController(
    controller: NativeRadioController?,
    enabled: Boolean,
    focusRequester: FocusRequester,
    focusManager: FocusManager,
) {
    val binding = remember { NativeRadioControllerBinding() }
    // Runs after every successful composition, so the binding always holds the current flag,
    // requester and manager without rebuilding actions.
    SideEffect {
        binding.enabled = enabled
        binding.focusTarget = focusRequester::requestFocus
        // Passing true forces focus to clear.
        binding.blurTarget = { focusManager.clearFocus(true) }
    }
    // The key is the once-remembered binding, so this instance stays the same across
    // recompositions and the effect below restarts only when the controller changes.
    val actions = remember(binding) { NativeRadioControllerActions(binding::focus, binding::blur) }
    // On a controller switch, onDispose uninstalls from the old controller before the new one
    // receives the actions.
    DisposableEffect(controller, actions) {
        controller?.install(actions)
        onDispose { controller?.uninstall(actions) }
    }
}
