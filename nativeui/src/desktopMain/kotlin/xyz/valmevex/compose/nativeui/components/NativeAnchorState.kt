/*
 * Holds an anchor component's state as Compose snapshot state, so composables reading these fields
 * recompose when they change. The scroll state is given at construction, and every other field
 * starts null, zero, false or empty. Code outside the module can read activeHref and targetedHref
 * but cannot set them.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates

@Stable
class NativeAnchorState internal constructor(
	val scrollState: ScrollState,
) {
	internal var viewportBounds: Rect? by mutableStateOf(null)
	internal var contentCoordinates: LayoutCoordinates? by mutableStateOf(null)
	internal var scrollSignal: Int by mutableIntStateOf(0)
	internal var skipScrollHandling: Boolean by mutableStateOf(false)
	internal var lockedActiveHref: String? by mutableStateOf(null)
	internal var lockedActiveScrollTop: Int? by mutableStateOf(null)
	var activeHref: String? by mutableStateOf<String?>(null)
		internal set
	var targetedHref: String? by mutableStateOf<String?>(null)
		internal set
	/**
	 * Keyed by href, so each href holds at most one target, and putting an existing href replaces
	 * its earlier info.
	 */
	internal val targetMap = mutableStateMapOf<String, NativeAnchorTargetInfo>()
}
