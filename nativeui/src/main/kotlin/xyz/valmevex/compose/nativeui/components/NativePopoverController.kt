/*
 * Lets callers show, hide or reposition a popover through a controller whose handlers are set from
 * inside the module. Until those handlers are set, setShow and syncPosition do nothing.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.remember

@Stable
class NativePopoverController internal constructor() {
    internal var setShowHandler: ((Boolean) -> Unit)? = null
    internal var syncPositionHandler: (() -> Unit)? = null

    fun setShow(show: Boolean) {
        setShowHandler?.invoke(show)
    }

    fun syncPosition() {
        syncPositionHandler?.invoke()
    }
}

/** Remembers one [NativePopoverController] for the current composition. */
@Composable
fun rememberNativePopoverController(): NativePopoverController = remember { NativePopoverController() }
