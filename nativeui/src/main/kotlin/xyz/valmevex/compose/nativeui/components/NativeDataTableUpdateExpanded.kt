/*
 * Wraps captured expansion state in a one-argument callback: each call passes the new key set as
 * next to updateExpanded. The controlled keys, which may be null, the listener, data, inner state
 * holder and rowKey go along unchanged.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState

internal class NativeDataTableUpdateExpanded<T>(
    private val expandedRowKeys: Set<Any>?,
    private val onUpdateExpandedRowKeys: ((Set<Any>, List<T>) -> Unit)?,
    private val data: List<T>,
    private val innerExpandedKeys: MutableState<Set<Any>>,
    private val rowKey: (T) -> Any
) : (Set<Any>) -> Unit {
    override fun invoke(keys: Set<Any>) {
        updateExpanded(
            expandedRowKeys = expandedRowKeys,
            onUpdateExpandedRowKeys = onUpdateExpandedRowKeys,
            data = data,
            innerExpandedKeys = innerExpandedKeys,
            rowKey = rowKey,
            next = keys
        )
    }
}
