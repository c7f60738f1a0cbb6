/*
 * Keeps radio item bindings in registration order and moves focus and selection between them by a
 * relative offset from a known item.
 */
package xyz.valmevex.compose.nativeui.components

class NativeRadioKeyboardRegistry {
    /**
     * List order is registration order, and moveFrom counts offsets in this order.
     */
    private val items = mutableListOf<NativeRadioKeyboardItemBinding>()

    // Only the first binding for a given key is kept.
    fun register(item: NativeRadioKeyboardItemBinding) {
        if (items.none { it.key == item.key }) {
            items.add(item)
        }
    }

    fun unregister(key: Any) {
        items.removeAll { it.key == key }
    }

    /**
     * Returns false when the key is not registered or no enabled target is found. In both cases
     * nothing is focused or selected.
     */
    fun moveFrom(
        key: Any,
        offset: Int,
    ): Boolean {
        val currentPosition = items.indexOfFirst { it.key == key }
        if (currentPosition < 0) {
            return false
        }
        val targetPosition =
            nativeRadioNextEnabledPosition(
                currentPosition,
                offset,
                items.map { it.enabled },
            )
        if (targetPosition < 0) {
            return false
        }
        val target = items[targetPosition]
        // The target is focused first and then selected. Returning true tells the caller the move
        // was handled.
        target.focusAction()
        target.selectAction()
        return true
    }
}
