/*
 * Forwards a new set of expanded row keys to updateExpanded, with the controlled keys, callback,
 * input rows and shared state captured at construction.
 */
package xyz.valmevex.compose.nativeui.components

/**
 * innerExpandedKeysState is the caller's own MutableState; other values are fixed at construction.
 */
internal class ExpandedUpdateAction(
    private val expandedRowKeys: Set<Any?>?,
    private val onUpdateExpandedRowKeys: ((Set<Any?>, List<NativeDataTableRow?>) -> Unit)?,
    private val allInputRows: List<NativeDataTableRow>,
    private val innerExpandedKeysState: androidx.compose.runtime.MutableState<Set<Any?>>,
    private val rowKey: (NativeDataTableRow) -> Any?,
) : (Set<Any?>) -> Unit {
    override fun invoke(keys: Set<Any?>) = updateExpanded(
        expandedRowKeys = expandedRowKeys,
        onUpdateExpandedRowKeys = onUpdateExpandedRowKeys,
        allInputRows = allInputRows,
        innerExpandedKeysState = innerExpandedKeysState,
        rowKey = rowKey,
        keys = keys,
    )
}
