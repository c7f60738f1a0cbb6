/*
 * Renders one lazy-list row of a tree by index. Node entries go straight to renderTreeItem, and
 * motion entries go to NativeTreeMotionWrapper. The class shares treeMotion and treeMotionActive
 * with whatever created it, and the motion wrapper's finish callback resets both states together.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class NativeTreeItemContent<Key : Any, RenderItem : Any>(
    private val items: List<NativeTreeRenderEntry<Key>>,
    private val renderTreeItem: @Composable (RenderItem) -> Unit,
    private val virtualMotionItemLimit: Int?,
    private val treeMotion: MutableState<NativeTreeMotion<Key, RenderItem>?>,
    private val treeMotionActive: MutableState<Boolean>,
) {
    @Composable
    fun Item(scope: LazyItemScope, index: Int) {
        when (val entry = items[index]) {
            is NativeTreeRenderEntry.Node -> renderTreeItem(entry.item)
            is NativeTreeRenderEntry.Motion -> {
                // Clears the motion state once the matching revision has finished.
                val onMotionFinished = remember(treeMotion, treeMotionActive) {
                    { revision: Int ->
                        if (treeMotion.value?.revision == revision) {
                            treeMotion.value = null
                            treeMotionActive.value = false
                        }
                    }
                }
                NativeTreeMotionWrapper(
                    motion = entry.motion,
                    virtualMotionItemLimit = virtualMotionItemLimit,
                    onFinished = onMotionFinished,
                    renderItem = renderTreeItem,
                )
            }
        }
    }
}
