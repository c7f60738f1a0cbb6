/*
 * Wraps updateHoverPath's inputs for one row in a no-argument callback, so the row can forward
 * hover events without seeing the expand trigger. Plain values are fixed at construction, while
 * hoverKeyState and loadingKeys are shared holders, so any writes through them reach the caller.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope

/**
 * Row hover callback. It does nothing unless the expand trigger is Hover.
 */
internal class NativeCascaderHoverPathAction(
    private val effectiveExpandTrigger: NativeCascaderExpandTrigger,
    private val path: NativeCascaderPath,
    private val hoverKeyState: MutableState<Any?>,
    private val remote: Boolean,
    private val onLoad: suspend (List<NativeCascaderOption>, NativeCascaderOption) -> Unit,
    private val loadingKeys: SnapshotStateList<Any>,
    private val scope: CoroutineScope
) : () -> Unit {
    /**
     * The trigger is the value captured at construction, so a change of trigger only takes effect
     * once a new action is built.
     */
    override fun invoke() {
        if (effectiveExpandTrigger == NativeCascaderExpandTrigger.Hover) {
            // Inside this check, isHoverExpandTrigger is always true.
            updateHoverPath(
                hoverKeyState,
                remote,
                onLoad,
                loadingKeys,
                scope,
                path,
                isHoverExpandTrigger = effectiveExpandTrigger == NativeCascaderExpandTrigger.Hover
            )
        }
    }
}
