/*
 * Keeps the observable list of notifications for a host, plus the counter that hands out their
 * ids. Every creation path feeds into create, which normalizes the id before appending the item.
 * That includes the item-based overloads that return a NativeNotificationReactive handle and the
 * parameter-based ones that return a bare Long. update and destroy then find entries by that id,
 * so keeping ids unique among current items is the rule the whole class relies on. Both fields are
 * Compose snapshot state, and items is always replaced with a new list rather than changed in
 * place.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * 通知宿主状态。
 *
 * 持有当前通知列表与自增 id 种子；对外公开的所有“动作方法”都收口到这一处统一维护。
 */
@Stable
class NativeNotificationHostState {
    /**
     * Never lower than any id handed out so far, because caller-chosen ids raise it in
     * normalizeId; that is why nextId cannot return an id already in use.
     */
    private var idSeed by mutableLongStateOf(0L)

    /**
     * Read-only from outside so that every change goes through the methods below, which keep ids
     * unique.
     */
    var items: List<NativeNotificationItem> by mutableStateOf(emptyList())
        private set

    /**
     * 生成下一个默认通知 id。
     *
     * 这里用单调递增而不是时间戳，避免同一帧内连续创建通知时出现 id 冲撞。
     */
    private fun nextId(): Long {
        idSeed += 1L
        return idSeed
    }

    /**
     * 为新通知生成稳定的非零 id。
     *
     * 规则是：
     * 1. `id > 0` 且当前不存在同 id 通知时，直接复用调用方指定的 id；
     * 2. 调用方传 `0` 或重复 id 时，退回到宿主内部自增 id，保证 update/destroy 能稳定命中。
     */
    private fun normalizeId(id: Long): Long {
        return if (id > 0L && items.none { it.id == id }) {
            // Raising the seed here keeps later automatic ids above this one. For example, with
            // seed 2, caller id 10 is kept and the seed becomes 10; a later create with id 0 gets
            // 11, and a repeated id 10 gets 12.
            if (id > idSeed) idSeed = id
            id
        } else {
            // Reached for zero, negative or already-present ids, so a caller's requested id is
            // silently replaced; callers must use the returned id, not the one they passed.
            nextId()
        }
    }

    /**
     * 创建通知的统一入口。
     *
     * 所有便捷方法最终都收敛到这一处。
     */
    fun create(item: NativeNotificationItem): Long {
        val normalizedId = normalizeId(item.id)
        // Appends to the end, so items stays in creation order.
        items = items + item.copy(id = normalizedId)
        return normalizedId
    }

    /**
     * 创建通知并返回响应式句柄。
     *
     * 这样“新建一条通知”与“更新这条通知”就能共用同一条链，
     * 避免调用方必须手动保存 id 再回头定位 item。
     */
    fun createReactive(item: NativeNotificationItem): NativeNotificationReactive {
        // The handle holds only this host and the normalized id, not a copy of the item.
        return NativeNotificationReactive(host = this, id = create(item))
    }

    /**
     * 用完整通知项直接打开一条新通知。
     *
     * 只要 `id <= 0` 或 id 冲突，宿主仍会自动分配新的自增值。
     */
    fun open(item: NativeNotificationItem): NativeNotificationReactive {
        return createReactive(item)
    }

    /**
     * 快捷创建 `info` 类型通知。
     *
     * 这类入口只是在统一 `NativeNotificationItem` 上预填类型，
     * 最终仍然共享同一套宿主状态与更新逻辑。
     */
    fun info(item: NativeNotificationItem): NativeNotificationReactive {
        // The item-based shortcuts only override the type; every other field the caller set,
        // including id, goes through create unchanged.
        return createReactive(item.copy(type = NativeNotificationType.Info))
    }

    /**
     * 快捷创建 `success` 类型通知。
     */
    fun success(item: NativeNotificationItem): NativeNotificationReactive {
        return createReactive(item.copy(type = NativeNotificationType.Success))
    }

    /**
     * 快捷创建 `warning` 类型通知。
     */
    fun warning(item: NativeNotificationItem): NativeNotificationReactive {
        return createReactive(item.copy(type = NativeNotificationType.Warning))
    }

    /**
     * 快捷创建 `error` 类型通知。
     */
    fun error(item: NativeNotificationItem): NativeNotificationReactive {
        return createReactive(item.copy(type = NativeNotificationType.Error))
    }

    /**
     * 快捷创建 `loading` 类型通知。
     *
     * `closable` 仅在调用方未显式声明时默认设为 `true`。
     */
    fun loading(item: NativeNotificationItem): NativeNotificationReactive {
        // closable is nullable, so only an unset value becomes true; an explicit false from the
        // caller is kept.
        return createReactive(item.copy(type = NativeNotificationType.Loading, closable = item.closable ?: true))
    }

    /**
     * 打开一条新通知，返回分配的通知 id。
     */
    fun open(
        title: String? = null,
        description: String? = null,
        content: String? = null,
        type: NativeNotificationType = NativeNotificationType.Default,
        closable: Boolean? = null,
        durationMillis: Long? = null,
        keepAliveOnHover: Boolean? = null,
        showIcon: Boolean = true,
        onClose: (() -> Unit)? = null,
    ): Long {
        // Returns only the id; use the item-based overloads when a NativeNotificationReactive
        // handle is wanted.
        return create(
            NativeNotificationItem(
                title = title,
                description = description,
                content = content,
                type = type,
                closable = closable,
                durationMillis = durationMillis,
                keepAliveOnHover = keepAliveOnHover,
                showIcon = showIcon,
                onClose = onClose,
            ),
        )
    }

    /**
     * 快捷发送 `info` 通知。
     */
    fun info(
        title: String? = null,
        content: String? = null,
        durationMillis: Long? = null,
    ): Long = open(
        title = title,
        content = content,
        type = NativeNotificationType.Info,
        durationMillis = durationMillis,
    )

    /**
     * 快捷发送 `success` 通知。
     */
    fun success(
        title: String? = null,
        content: String? = null,
        durationMillis: Long? = null,
    ): Long = open(
        title = title,
        content = content,
        type = NativeNotificationType.Success,
        durationMillis = durationMillis,
    )

    /**
     * 快捷发送 `warning` 通知。
     */
    fun warning(
        title: String? = null,
        content: String? = null,
        durationMillis: Long? = null,
    ): Long = open(
        title = title,
        content = content,
        type = NativeNotificationType.Warning,
        durationMillis = durationMillis,
    )

    /**
     * 快捷发送 `error` 通知。
     */
    fun error(
        title: String? = null,
        content: String? = null,
        durationMillis: Long? = null,
    ): Long = open(
        title = title,
        content = content,
        type = NativeNotificationType.Error,
        durationMillis = durationMillis,
    )

    /**
     * 快捷发送 `loading` 通知，默认可手动关闭。
     */
    fun loading(
        title: String,
        content: String? = null,
        durationMillis: Long? = null,
    ): Long = open(
        title = title,
        content = content,
        type = NativeNotificationType.Loading,
        closable = true,
        durationMillis = durationMillis,
    )

    /**
     * 更新一条已经存在的通知。
     *
     * ### 参数
     *
     * - `id`：要更新的通知 id。
     * - `transform`：就地改写 [items] 中该条通知的回调，接收原条目并返回新条目。
     *
     * ### 返回值
     *
     * - `true`：成功匹配并写回了该 id 对应的通知。
     * - `false`：该 id 在当前 host 中找不到。
     *
     * ### 详细说明
     *
     * 方法内部用 `indexOfFirst` 按 id 命中现有列表中的项，
     * 随后用 `transform(old).copy(id = id)` 强制保留原 id，避免调用方在 transform 内误改 id。
     * 写回时通过 `MutableList` 替换单项并整体赋值给 [items]，让 Compose `mutableStateOf` 触发重组。
     */
    fun update(id: Long, transform: (NativeNotificationItem) -> NativeNotificationItem): Boolean {
        // Ids are unique in items, so the first match is the only one.
        val index = items.indexOfFirst { it.id == id }
        if (index < 0) return false
        val old = items[index]
        // If transform throws, items is left untouched, because nothing is written before this
        // point.
        val next = transform(old).copy(id = id)
        // Copies the list so that a new list object is assigned, instead of mutating the one
        // readers already hold.
        val mutable = items.toMutableList()
        mutable[index] = next
        items = mutable
        return true
    }

    /**
     * 销毁指定通知，即把这条通知从宿主状态里移除。
     */
    fun destroy(id: Long) {
        // An unknown id is a no-op apart from producing an equal copy of the list; unlike update,
        // nothing reports whether an item was removed.
        items = items.filterNot { it.id == id }
    }

    /**
     * 全量销毁当前通知，直接把宿主状态清空。
     */
    fun destroyAll() {
        // The id seed is not reset, so ids created after this keep counting up from where they
        // were.
        items = emptyList()
    }
}
