/*
 * Gives callers a handle to one notification, known only by its id. Its properties hold no state
 * of their own: they read from and write to the host's item list. Every getter looks the item up
 * again in host.items. Every setter passes host.update a function that copies the item with one
 * field changed. So reads always reflect what the host holds at that moment.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable

/** Reactive notification instance proxy. */
@Stable
class NativeNotificationReactive internal constructor(
    private val host: NativeNotificationHostState,
    val id: Long,
) {
    /**
     * Does a linear search on each access. It yields null once no item in host.items carries this
     * id, for example after destroy, and the nullable getters below then return null.
     */
    private val current get() = host.items.firstOrNull { it.id == id }

    var title: String?
        get() = current?.title
        set(value) { host.update(id) { it.copy(title = value) } }

    var description: String?
        get() = current?.description
        set(value) { host.update(id) { it.copy(description = value) } }

    var content: String?
        get() = current?.content
        set(value) { host.update(id) { it.copy(content = value) } }

    var durationMillis: Long?
        get() = current?.durationMillis
        set(value) { host.update(id) { it.copy(durationMillis = value) } }

    var closable: Boolean?
        get() = current?.closable
        set(value) { host.update(id) { it.copy(closable = value) } }

    var keepAliveOnHover: Boolean?
        get() = current?.keepAliveOnHover
        set(value) { host.update(id) { it.copy(keepAliveOnHover = value) } }

    /**
     * Falls back to Default when the item is gone, so this getter never returns null even though
     * the lookup can fail.
     */
    var type: NativeNotificationType
        get() = current?.type ?: NativeNotificationType.Default
        set(value) { host.update(id) { it.copy(type = value) } }

    /**
     * Reads as true when the item is missing.
     */
    var showIcon: Boolean
        get() = current?.showIcon ?: true
        set(value) { host.update(id) { it.copy(showIcon = value) } }

    var icon: (@Composable () -> Unit)?
        get() = current?.icon
        set(value) { host.update(id) { it.copy(icon = value) } }

    var avatar: (@Composable () -> Unit)?
        get() = current?.avatar
        set(value) { host.update(id) { it.copy(avatar = value) } }

    var meta: (@Composable () -> Unit)?
        get() = current?.meta
        set(value) { host.update(id) { it.copy(meta = value) } }

    var action: (@Composable RowScope.() -> Unit)?
        get() = current?.action
        set(value) { host.update(id) { it.copy(action = value) } }

    var renderDescription: (@Composable ColumnScope.() -> Unit)?
        get() = current?.renderDescription
        set(value) { host.update(id) { it.copy(renderDescription = value) } }

    var renderContent: (@Composable ColumnScope.() -> Unit)?
        get() = current?.renderContent
        set(value) { host.update(id) { it.copy(renderContent = value) } }

    var onBeforeClose: (() -> Boolean)?
        get() = current?.onBeforeClose
        set(value) { host.update(id) { it.copy(onBeforeClose = value) } }

    var onClose: (() -> Unit)?
        get() = current?.onClose
        set(value) { host.update(id) { it.copy(onClose = value) } }

    var onLeave: (() -> Unit)?
        get() = current?.onLeave
        set(value) { host.update(id) { it.copy(onLeave = value) } }

    var onAfterEnter: (() -> Unit)?
        get() = current?.onAfterEnter
        set(value) { host.update(id) { it.copy(onAfterEnter = value) } }

    var onAfterLeave: (() -> Unit)?
        get() = current?.onAfterLeave
        set(value) { host.update(id) { it.copy(onAfterLeave = value) } }

    /**
     * Hands removal to the host by id. This handle keeps no state, so later reads fall back to
     * null or to the defaults above.
     */
    fun destroy() {
        host.destroy(id)
    }

    /**
     * Both aliases here do exactly what destroy does; neither has separate behaviour.
     */
    fun hide() = destroy()

    fun deactivate() = destroy()
}
