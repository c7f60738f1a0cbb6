/*
 * Keeps an observable list of modal items in creation order, each keyed by a Long id, and every
 * change assigns a new list so Compose readers recompose. create and open append an item and
 * return a handle bound to this state and its id. destroy and destroyAll only clear the show flag
 * and leave items in the list until remove or removeAllHidden drops them.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.Dp

// NativeModalHostState 维护弹窗栈，负责创建、更新、隐藏和移除宿主侧弹窗数据。
@Stable
class NativeModalHostState {
    /**
     * Highest id generated or accepted so far, so generated ids start at 1.
     */
    private var idSeed by mutableLongStateOf(0L)

    var items by mutableStateOf(emptyList<NativeModalItem>())
        private set

    private fun nextId(): Long {
        idSeed += 1L
        return idSeed
    }

    private fun normalizeId(id: Long): Long {
        // Non-positive or already-used ids get a fresh one, e.g. with seed 2, requesting an
        // existing id 2 yields 3.
        if (id <= 0L || items.any { it.id == id }) {
            return nextId()
        }
        // Raising the seed to an accepted id keeps later generated ids above it, e.g. accepting 10
        // makes the next one 11.
        if (id > idSeed) {
            idSeed = id
        }
        return id
    }

    /**
     * New items go last, after every earlier modal.
     */
    fun create(options: NativeModalOptions = NativeModalOptions()): NativeModalReactive {
        val id = normalizeId(options.id)
        items = items + options.toItem(id)
        return NativeModalReactive(this, id)
    }

    fun open(
        title: String? = null,
        content: String? = null,
        preset: NativeModalPreset = NativeModalPreset.Card,
        maxWidth: Dp = NativeModalDefaultMaxWidth,
        closable: Boolean = true,
        closeOnEsc: Boolean = true,
        maskClosable: Boolean = true,
        onClose: (() -> Boolean)? = null,
        body: (@Composable NativeModalScope.() -> Unit)? = null,
    ): NativeModalReactive {
        return create(
            NativeModalOptions(
                title = title,
                content = content,
                preset = preset,
                width = maxWidth,
                closable = closable,
                closeOnEsc = closeOnEsc,
                maskClosable = maskClosable,
                onClose = onClose,
                body = body,
            ),
        )
    }

    fun update(
        id: Long,
        transform: (NativeModalItem) -> NativeModalItem,
    ): Boolean {
        val index = items.indexOfFirst { it.id == id }
        if (index < 0) return false
        val next = items.toMutableList()
        // Reapplying the id after transform keeps a transform from changing the item's key.
        next[index] = transform(next[index]).copy(id = id)
        items = next
        return true
    }

    fun destroy(id: Long) {
        // Does nothing when no item has this id.
        update(id) { current -> current.copy(show = false) }
    }

    /**
     * A modal asking to hide is destroyed; showing again needs a new create.
     */
    internal fun handleVisibleChange(item: NativeModalItem, visible: Boolean) {
        if (!visible) destroy(item.id)
    }

    fun remove(id: Long) {
        // Drops the item whatever its show flag.
        items = items.filterNot { it.id == id }
    }

    fun destroyAll() {
        items = items.map { it.copy(show = false) }
    }

    fun removeAllHidden() {
        // Keeps only showing items, so after destroyAll this empties the list.
        items = items.filter { it.show }
    }
}
