/*
 * Each property reads the matching field from the host's current item with this id. Each write
 * asks the host to replace that item with a copy carrying the new value.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Stable

/**
 * 响应式代理，按 id 读写宿主中对应的弹层项。
 */
@Stable
class NativeModalReactive internal constructor(
    private val host: NativeModalHostState,
    val id: Long,
) {
    /**
     * Searches host.items in order and gives null once the item is destroyed or absent, so the
     * getters then return null.
     */
    private fun current(): NativeModalItem? = host.items.firstOrNull { it.id == id }

    var title: String?
        get() = current()?.title
        set(value) {
            host.update(id) { it.copy(title = value) }
        }

    var content: String?
        get() = current()?.content
        set(value) {
            host.update(id) { it.copy(content = value) }
        }

    var positiveText: String?
        get() = current()?.positiveText
        set(value) {
            host.update(id) { it.copy(positiveText = value) }
        }

    var negativeText: String?
        get() = current()?.negativeText
        set(value) {
            host.update(id) { it.copy(negativeText = value) }
        }

    /**
     * Reports Card, not null, when no item has this id.
     */
    var preset: NativeModalPreset
        get() = current()?.preset ?: NativeModalPreset.Card
        set(value) {
            host.update(id) { it.copy(preset = value) }
        }

    fun destroy() {
        host.destroy(id)
    }
}
