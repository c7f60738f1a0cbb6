package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.rememberCoroutineScope

// Binds a native layout scroll controller to the scroll state while in composition,
// releasing the binding when the keys change or the composable leaves.
@Composable
private fun BindNativeLayoutScrollController(
    controller: NativeLayoutScrollController?,
    scrollable: Boolean,
    scrollState: ScrollState
) {
    // Cancelled when this composable leaves composition, ending coroutines launched in it.
    val scope = rememberCoroutineScope()
    // On any key change, onDispose runs first, so the previous controller detaches before the new
    // one attaches.
    DisposableEffect(controller, scrollable, scrollState) {
        controller?.attach(scrollable, scope, scrollState)
        onDispose {
            controller?.detach()
        }
    }
}
