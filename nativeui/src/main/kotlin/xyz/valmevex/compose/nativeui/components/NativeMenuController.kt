package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Stable

/**
 * Menu instance method exposure.
 */
@Stable
class NativeMenuController {
    /**
     * Both actions are set by the attached menu and cleared on dispose; while null, the public
     * calls do nothing and return null.
     */
    internal var showOptionAction: ((Any?) -> Unit)? = null
    internal var deriveResponsiveAction: (() -> Unit)? = null

    /**
     * Show a specific option. Returns null when no action is attached.
     */
    fun showOption(key: Any? = null): Unit? = showOptionAction?.invoke(key)

    /**
     * Run the attached responsive state derivation. Returns null when no action is attached.
     */
    fun deriveResponsiveState(): Unit? = deriveResponsiveAction?.invoke()
}
