/*
 * Turns a hover over one cascader path into a callback that updates the hover path only when the
 * expand trigger is Hover.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope

internal class HoverExpandAction(
    private val effectiveExpandTrigger: NativeCascaderExpandTrigger,
    private val path: NativeCascaderPath,
    private val hoverKeyState: androidx.compose.runtime.MutableState<Any?>,
    private val onLoad: suspend (path: List<NativeCascaderOption>, option: NativeCascaderOption) -> Unit,
    private val loadingKeys: SnapshotStateList<Any?>,
    private val scope: CoroutineScope,
) : () -> Unit {
    override fun invoke() {
        // With any other trigger the call does nothing, so a single instance can be attached to a
        // row whatever trigger is in use.
        if (effectiveExpandTrigger == NativeCascaderExpandTrigger.Hover) {
            // realtimeLoad repeats the branch test, so inside this branch it is always true.
            updateHoverPath(
                hoverKeyState = hoverKeyState,
                onLoad = onLoad,
                loadingKeys = loadingKeys,
                scope = scope,
                path = path,
                realtimeLoad = effectiveExpandTrigger == NativeCascaderExpandTrigger.Hover,
            )
        }
    }
}
