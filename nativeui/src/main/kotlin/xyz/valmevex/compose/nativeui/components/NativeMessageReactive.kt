/*
 * Gives a live handle on one message held by a host. Each read looks the message up by id in the
 * host's items, and each write hands the host a copy-with-change for that id. The handle itself
 * stores no message state, so it always reflects the host.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable

@Stable
class NativeMessageReactive internal constructor(
    private val host: NativeMessageHostState,
    val id: Long,
) {
    /**
     * Scans the list on every property read and returns null once the host no longer holds this
     * id.
     */
    private fun current(): NativeMessageItem? = host.items.firstOrNull { it.id == id }

    /**
     * When the message is gone, reads fall back to "" here, true for showIcon and Default for
     * type, and null for the nullable properties.
     */
    var content: String
        get() = current()?.content ?: ""
        set(v) { host.update(id) { it.copy(content = v) } }

    var durationMillis: Long?
        get() = current()?.durationMillis
        set(v) { host.update(id) { it.copy(durationMillis = v) } }

    var closable: Boolean?
        get() = current()?.closable
        set(v) { host.update(id) { it.copy(closable = v) } }

    var keepAliveOnHover: Boolean?
        get() = current()?.keepAliveOnHover
        set(v) { host.update(id) { it.copy(keepAliveOnHover = v) } }

    var showIcon: Boolean
        get() = current()?.showIcon ?: true
        set(v) { host.update(id) { it.copy(showIcon = v) } }

    var type: NativeMessageType
        get() = current()?.type ?: NativeMessageType.Default
        set(v) { host.update(id) { it.copy(type = v) } }

    var icon: (@Composable () -> Unit)?
        get() = current()?.icon
        set(v) { host.update(id) { it.copy(icon = v) } }

    var onClose: (() -> Unit)?
        get() = current()?.onClose
        set(v) { host.update(id) { it.copy(onClose = v) } }

    /**
     * Removal goes through the host by id, and later reads on this handle then get the fallbacks.
     */
    fun destroy() {
        host.destroy(id)
    }
}
