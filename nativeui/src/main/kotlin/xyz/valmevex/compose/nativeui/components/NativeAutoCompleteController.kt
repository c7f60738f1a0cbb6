/*
 * Forwards focus and blur calls to actions assigned inside the module. Each call returns null,
 * doing nothing, while its action is unset.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Stable

@Stable
class NativeAutoCompleteController internal constructor() {
	internal var focusAction: (() -> Unit)? = null
	internal var blurAction: (() -> Unit)? = null

	fun focus(): Unit? = focusAction?.invoke()

	fun blur(): Unit? = blurAction?.invoke()
}
