package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState

/**
 * Function object that forwards (keys, target, action) to updateChecked with the captured
 * callbacks and data. checkedRowKeys may be null and is passed on as is, with
 * innerCheckedKeys as the held state.
 */
internal class NativeDataTableUpdateChecked<T>(
    private val checkedRowKeys: Set<Any>?,
    private val onUpdateCheckedRowKeys: ((Set<Any>, List<T>) -> Unit)?,
    private val data: List<T>,
    private val onUpdateCheckedRowKeysWithMeta: ((Set<Any>, List<T>, NativeDataTableCheckMeta<T>) -> Unit)?,
    private val innerCheckedKeys: MutableState<Set<Any>>,
    private val rowKey: (T) -> Any
) : (Set<Any>, T?, NativeDataTableCheckAction) -> Unit {
    override fun invoke(keys: Set<Any>, target: T?, action: NativeDataTableCheckAction) {
        updateChecked(
            checkedRowKeys = checkedRowKeys,
            onUpdateCheckedRowKeys = onUpdateCheckedRowKeys,
            data = data,
            onUpdateCheckedRowKeysWithMeta = onUpdateCheckedRowKeysWithMeta,
            innerCheckedKeys = innerCheckedKeys,
            rowKey = rowKey,
            next = keys,
            row = target,
            action = action
        )
    }
}
