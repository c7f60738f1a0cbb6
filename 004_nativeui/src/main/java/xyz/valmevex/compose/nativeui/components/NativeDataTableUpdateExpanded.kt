package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState

/**
 * Forwards each new expanded-key set to updateExpanded with the captured data, rowKey and
 * callback. A null expandedRowKeys is passed through unchanged.
 */
private class NativeDataTableUpdateExpanded<T>(
    private val expandedRowKeys: Set<String>?,
    private val onUpdateExpandedRowKeys: ((Set<String>, List<T>) -> Unit)?,
    private val data: List<T>,
    private val innerExpandedKeysDelegate: MutableState<Set<String>>,
    private val rowKey: (T) -> String
) : (Set<String>) -> Unit {
    override fun invoke(keys: Set<String>) {
        updateExpanded(
            expandedRowKeys = expandedRowKeys,
            onUpdateExpandedRowKeys = onUpdateExpandedRowKeys,
            data = data,
            innerExpandedKeysDelegate = innerExpandedKeysDelegate,
            rowKey = rowKey,
            keys = keys
        )
    }
}
