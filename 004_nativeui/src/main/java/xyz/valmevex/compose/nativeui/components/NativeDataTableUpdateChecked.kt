package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState

/**
 * Function object that forwards (keys, target, action) to updateChecked with the captured
 * callbacks and data. checkedRowKeys may be null and is passed on as is, with
 * innerCheckedKeysDelegate as the held state.
 */
private class NativeDataTableUpdateChecked<T>(
    private val checkedRowKeys: Set<String>?,
    private val onUpdateCheckedRowKeys: ((Set<String>, NativeDataTableCheckAction) -> Unit)?,
    private val data: List<T>,
    private val onUpdateCheckedRowKeysWithMeta: ((Set<String>, List<T>, NativeDataTableCheckAction) -> Unit)?,
    private val innerCheckedKeysDelegate: MutableState<Set<String>>,
    private val rowKey: (T) -> String
) : (Set<String>, Any?, NativeDataTableCheckAction) -> Unit {
    override fun invoke(keys: Set<String>, target: Any?, action: NativeDataTableCheckAction) {
        updateChecked(
            checkedRowKeys = checkedRowKeys,
            onUpdateCheckedRowKeys = onUpdateCheckedRowKeys,
            data = data,
            onUpdateCheckedRowKeysWithMeta = onUpdateCheckedRowKeysWithMeta,
            innerCheckedKeysDelegate = innerCheckedKeysDelegate,
            rowKey = rowKey,
            keys = keys,
            target = target,
            action = action
        )
    }
}
