/*
 * Holds the on-screen messages as Compose snapshot state, so composables reading items recompose
 * when a message is added, changed or removed. Every message passes through create(item), which
 * gives it an id not yet in the list. The typed helpers and open turn numbers into text, set the
 * message type and then call create. The returned id, or a NativeMessageReactive holding this
 * object and that id, is the handle later given to update and destroy. Each change assigns a new
 * list instead of editing the old one in place.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

@Stable
class NativeMessageHostState {
    var items by mutableStateOf(listOf<NativeMessageItem>())
        private set

    /**
     * Tracks the highest id handed out or accepted so far; generated ids are one above it, so they
     * cannot clash with ids already in the list.
     */
    private var idSeed by mutableLongStateOf(0L)

    private fun nextId(): Long {
        idSeed += 1L
        return idSeed
    }

    // Keeps a positive id that is not in use yet (moving the seed past it), otherwise allocates a new one.
    private fun normalizeId(id: Long): Long {
        // Example: with the seed at 3, an item asking for id 10 keeps 10 and the seed becomes 10,
        // so the next generated id is 11; asking for 0, a negative id or one already present gets
        // seed plus one.
        if (id > 0L && items.none { it.id == id }) {
            if (id > idSeed) idSeed = id
            return id
        }
        return nextId()
    }

    fun create(item: NativeMessageItem): Long {
        val id = normalizeId(item.id)
        items = items + item.copy(id = id)
        return id
    }

    fun create(content: String, options: NativeMessageOptions = NativeMessageOptions()): NativeMessageReactive {
        // Id 0 is passed so that normalizeId always generates a fresh id.
        val id = create(options.toNativeMessageItem(id = 0L, content = content, fallbackType = NativeMessageType.Default))
        return NativeMessageReactive(this, id)
    }

    fun create(content: Number, options: NativeMessageOptions = NativeMessageOptions()): NativeMessageReactive {
        return create(content.toString(), options)
    }

    fun open(
        content: String,
        type: NativeMessageType = NativeMessageType.Default,
        durationMillis: Long? = null,
    ): Long = create(NativeMessageItem(id = 0L, content = content, type = type, durationMillis = durationMillis))

    fun open(
        content: Number,
        type: NativeMessageType = NativeMessageType.Default,
        durationMillis: Long? = null,
    ): Long = open(content.toString(), type, durationMillis)

    fun info(
        content: String,
        options: NativeMessageOptions = NativeMessageOptions(),
    ): NativeMessageReactive = create(content, options.copy(type = NativeMessageType.Info))

    fun info(
        content: Number,
        options: NativeMessageOptions = NativeMessageOptions(),
    ): NativeMessageReactive = info(content.toString(), options)

    fun success(
        content: String,
        options: NativeMessageOptions = NativeMessageOptions(),
    ): NativeMessageReactive = create(content, options.copy(type = NativeMessageType.Success))

    fun success(
        content: Number,
        options: NativeMessageOptions = NativeMessageOptions(),
    ): NativeMessageReactive = success(content.toString(), options)

    fun warning(
        content: String,
        options: NativeMessageOptions = NativeMessageOptions(),
    ): NativeMessageReactive = create(content, options.copy(type = NativeMessageType.Warning))

    fun warning(
        content: Number,
        options: NativeMessageOptions = NativeMessageOptions(),
    ): NativeMessageReactive = warning(content.toString(), options)

    fun error(
        content: String,
        options: NativeMessageOptions = NativeMessageOptions(),
    ): NativeMessageReactive = create(content, options.copy(type = NativeMessageType.Error))

    fun error(
        content: Number,
        options: NativeMessageOptions = NativeMessageOptions(),
    ): NativeMessageReactive = error(content.toString(), options)

    fun loading(
        content: String,
        options: NativeMessageOptions = NativeMessageOptions(),
    ): NativeMessageReactive = create(content, options.copy(type = NativeMessageType.Loading))

    fun loading(
        content: Number,
        options: NativeMessageOptions = NativeMessageOptions(),
    ): NativeMessageReactive = loading(content.toString(), options)

    fun update(id: Long, transform: (NativeMessageItem) -> NativeMessageItem): Boolean {
        val index = items.indexOfFirst { it.id == id }
        // An unknown id leaves the list untouched and reports false.
        if (index < 0) return false
        val updated = items.toMutableList()
        // The id is set again after transform, so a transform cannot change the entry's id.
        updated[index] = transform(updated[index]).copy(id = id)
        items = updated
        return true
    }

    fun destroy(id: Long) {
        // An id that is not present leaves the contents unchanged, but a new list is still
        // assigned.
        items = items.filterNot { it.id == id }
    }

    fun destroyAll() {
        items = emptyList()
    }
}
