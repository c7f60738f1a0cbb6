/*
 * Takes resolve snapshots from a flow and sets the state's active href. A locked href wins while
 * the scroll position is unchanged; otherwise the active href is recomputed from the targets, the
 * previous active href and the scroll position.
 */
package xyz.valmevex.compose.nativeui.components

import kotlinx.coroutines.flow.FlowCollector

internal class NativeAnchorBodyCollector(
    private val state: NativeAnchorState,
    private val bound: Float,
    private val ignoreGap: Boolean,
) : FlowCollector<NativeAnchorResolveSnapshot> {
    override suspend fun emit(snapshot: NativeAnchorResolveSnapshot) {
        if (snapshot.skipScrollHandling) {
            return
        }
        // The lock holds only if its href is still among the current targets.
        if (snapshot.lockedHref != null && snapshot.lockedScrollTop == snapshot.scrollTop && snapshot.targets.any { it.href == snapshot.lockedHref }) {
            state.activeHref = snapshot.lockedHref
            return
        }
        // Once scrolling moves off the locked position, the lock stored in state is cleared, so
        // later snapshots resolve normally.
        if (snapshot.lockedHref != null && snapshot.lockedScrollTop != snapshot.scrollTop) {
            state.lockedActiveHref = null
            state.lockedActiveScrollTop = null
        }
        state.activeHref = nativeAnchorResolveActiveHref(
            snapshot.targets,
            state.activeHref,
            snapshot.scrollTop,
            bound,
            ignoreGap,
        )
    }
}
