/*
 * Wraps the expanded-keys change logic as a function object: it captures the current expanded
 * keys, the optional update callback and the inner state, then hands them to
 * handleExpandedKeysChange on each call, together with the next keys, nodes and meta.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState

private class ExpandedKeysChangeHandler(
    private val expandedKeys: List<Any>,
    private val onUpdateExpandedKeys: ((keys: List<Any>, nodes: List<NativeTreeOption>, extra: NativeTreeExpandMeta) -> Unit)?,
    private val innerExpandedKeysDelegate: MutableState<List<Any>>,
) : ((List<Any>, List<NativeTreeOption>, NativeTreeExpandMeta) -> Unit) {
    override fun invoke(
        nextKeys: List<Any>,
        nextNodes: List<NativeTreeOption>,
        extra: NativeTreeExpandMeta,
    ) {
        handleExpandedKeysChange(
            expandedKeys = expandedKeys,
            onUpdateExpandedKeys = onUpdateExpandedKeys,
            innerExpandedKeysDelegate = innerExpandedKeysDelegate,
            nextKeys = nextKeys,
            nextNodes = nextNodes,
            extra = extra,
        )
    }
}
