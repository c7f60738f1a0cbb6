/*
 * Wraps the expanded-keys callback as a function object that holds the controlled keys, the user
 * callback and the inner state. Each invocation passes those along with the new keys, options and
 * meta to handleExpandedKeysChange.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState

internal class ExpandedKeysChangeHandler(
    private val expandedKeys: List<Any>?,
    private val onUpdateExpandedKeys: ((List<Any>, List<NativeTreeOption>, NativeTreeExpandMeta) -> Unit)?,
    private val innerExpandedKeys: MutableState<List<Any>>,
) : (List<Any>, List<NativeTreeOption>, NativeTreeExpandMeta) -> Unit {
    override fun invoke(
        keys: List<Any>,
        options: List<NativeTreeOption>,
        meta: NativeTreeExpandMeta
    ) {
        handleExpandedKeysChange(
            expandedKeys = expandedKeys,
            onUpdateExpandedKeys = onUpdateExpandedKeys,
            innerExpandedKeys = innerExpandedKeys,
            keys = keys,
            options = options,
            meta = meta,
        )
    }
}
