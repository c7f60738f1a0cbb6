/*
 * Keeps the open dialog items as Compose state and hands out their ids: create and open add items,
 * destroy and destroyAll remove them. Each change assigns a whole new list, so readers of items
 * recompose.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

@Stable
class NativeDialogHostState {
    /**
     * Highest id issued or accepted so far; nextId counts up from it, so generated ids start at 1.
     */
    private var idSeed by mutableLongStateOf(0L)
    var items by mutableStateOf<List<NativeDiscreteDialogItem>>(emptyList())
        private set

    private fun nextId(): Long {
        idSeed += 1L
        return idSeed
    }

    /**
     * Keeps a positive, unused caller id, raising idSeed to it when larger. Otherwise a fresh id
     * is issued. Example: seed 3 and free id 10 give 10 and seed 10, so the next generated id is
     * 11.
     */
    private fun normalizeId(id: Long): Long {
        if (id > 0L && items.none { it.id == id }) {
            if (id > idSeed) {
                idSeed = id
            }
            return id
        }
        return nextId()
    }

    /**
     * 创建一个对话框项并加入列表。
     * 若 [item.id] 不大于 0 或重复，会自动分配新 id。
     * @return 实际使用的对话框 id
     */
    fun create(item: NativeDiscreteDialogItem): Long {
        val finalId = normalizeId(item.id)
        items = items + item.copy(id = finalId)
        return finalId
    }

    /**
     * 以简化参数创建一个对话框项。
     * @return 实际使用的对话框 id
     */
    fun open(
        title: String,
        content: String,
        confirmText: String? = null,
        cancelText: String? = null,
        onConfirm: (() -> Unit)? = null,
        onCancel: (() -> Unit)? = null,
    ): Long = create(
        item = NativeDiscreteDialogItem(
            id = 0L,
            title = title,
            content = content,
            confirmText = confirmText,
            cancelText = cancelText,
            onConfirm = onConfirm,
            onCancel = onCancel,
        )
    )

    /**
     * 按 id 移除指定对话框项；id 不存在时列表内容不变。
     */
    fun destroy(id: Long) {
        items = items.filterNot { it.id == id }
    }

    /**
     * 清空全部对话框项。
     */
    fun destroyAll() {
        items = emptyList()
    }
}
