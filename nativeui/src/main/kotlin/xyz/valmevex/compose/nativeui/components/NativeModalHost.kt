/*
 * Renders one NativeModal for each entry in a NativeModalHostState and wraps each in a key on its
 * id, so a modal keeps its composition state while the list changes. Visibility updates go back to
 * the state, and once a modal finishes leaving, the entry's own after-leave callback runs before
 * the state may drop the entry.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.remember

@Composable
fun NativeModalHost(state: NativeModalHostState) {
    state.items.forEach { item -> key(item.id) {
        val onAfterEnter = item.onAfterEnter
        val onBeforeLeave = item.onBeforeLeave
        // The lambda is remembered against both state and item, so a replaced item instance gets a
        // fresh lambda that reports on the current item.
        val handleVisibleChange = remember(state, item) {
            { visible: Boolean -> state.handleVisibleChange(item, visible) }
        }
        val handleAfterLeave = remember(item, state) {
            {
                item.onAfterLeave?.invoke()
                // Drop the item once no shown entry with the same id is left
                val shouldRemove = state.items.none { existing ->
                    existing.id == item.id && existing.show
                }
                // An id that is hidden here but reused by a shown entry stays in the list.
                if (shouldRemove) state.remove(item.id)
            }
        }

        // onUpdateShow and onAfterLeave receive the host's wrappers instead of the item's raw
        // callbacks.
        NativeModal(
            show = item.show,
            preset = item.preset,
            showMask = item.showMask,
            maskClosable = item.maskClosable,
            closeOnEsc = item.closeOnEsc,
            transformOrigin = item.transformOrigin,
            width = item.width,
            position = item.position,
            closable = item.closable,
            draggable = item.draggable,
            dragBounds = item.dragBounds,
            title = item.title,
            text = item.content,
            positiveText = item.positiveText,
            negativeText = item.negativeText,
            onUpdateShow = handleVisibleChange,
            onAfterEnter = onAfterEnter,
            onBeforeLeave = onBeforeLeave,
            onAfterLeave = handleAfterLeave,
            onClose = item.onClose,
            onPositiveClick = item.onPositiveClick,
            onNegativeClick = item.onNegativeClick,
            onMaskClick = item.onMaskClick,
            onEsc = item.onEsc,
            footer = item.footer,
            action = item.action,
            body = item.body
        )
    }
    }
}
