/*
 * Turns a row-check event into a call to updateChecked: the constructor captures the table's
 * checked-key inputs and callbacks, and each invoke adds the new keys, the row and the action.
 */
package xyz.valmevex.compose.nativeui.components

/**
 * Captured values stay as they were at construction; innerCheckedKeysState is the same
 * MutableState object the caller holds.
 */
internal class CheckedUpdateAction(
    private val checkedRowKeys: Set<Any?>?,
    private val allInputRows: List<NativeDataTableRow>,
    private val onUpdateCheckedRowKeys: ((Set<Any?>, List<NativeDataTableRow?>) -> Unit)?,
    private val onUpdateCheckedRowKeysWithMeta: ((Set<Any?>, List<NativeDataTableRow?>, NativeDataTableCheckAction) -> Unit)?,
    private val innerCheckedKeysState: androidx.compose.runtime.MutableState<Set<Any?>>,
    private val rowKey: (NativeDataTableRow) -> Any?,
) : (Set<Any?>, Any?, NativeDataTableCheckAction) -> Unit {
    override fun invoke(keys: Set<Any?>, row: Any?, action: NativeDataTableCheckAction) = updateChecked(
        checkedRowKeys = checkedRowKeys,
        allInputRows = allInputRows,
        onUpdateCheckedRowKeys = onUpdateCheckedRowKeys,
        onUpdateCheckedRowKeysWithMeta = onUpdateCheckedRowKeysWithMeta,
        innerCheckedKeysState = innerCheckedKeysState,
        rowKey = rowKey,
        keys = keys,
        row = row,
        action = action,
    )
}
