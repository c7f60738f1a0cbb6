/*
 * Holds the snapshot-backed state that anchor navigation shares over one scroll container. This
 * covers the active and targeted hrefs, the viewport and content layout, scroll flags, a locked
 * href with its offset, and a map of registered targets. The public hrefs have internal setters,
 * so only this module can change them.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates

@Stable
class NativeAnchorState(
    val scrollState: ScrollState,
) {
    var activeHref: String? by mutableStateOf(null)
        internal set

    var targetedHref: String? by mutableStateOf(null)
        internal set

    internal var viewportBounds: Rect? by mutableStateOf(null)
    internal var contentCoordinates: LayoutCoordinates? by mutableStateOf(null)
    internal var scrollSignal: Int by mutableIntStateOf(0)
    internal var skipScrollHandling: Boolean by mutableStateOf(false)
    internal var lockedActiveHref: String? by mutableStateOf(null)
    internal var lockedActiveScrollTop: Int? by mutableStateOf(null)
    /**
     * This is a plain field rather than snapshot state, so bumping it triggers no recomposition.
     */
    internal var scrollCommandSerial: Long = 0L
    /**
     * Keyed by href, and each entry holds that target's height and scroll offset.
     */
    internal val targetMap: SnapshotStateMap<String, NativeAnchorTargetInfo> =
        mutableStateMapOf<String, NativeAnchorTargetInfo>()
}
