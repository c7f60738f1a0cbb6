/*
 * Holds one item's keyboard hooks, which start disabled with no-op actions until they are
 * assigned.
 */
package xyz.valmevex.compose.nativeui.components

class NativeRadioKeyboardItemBinding(
    val key: Any,
) {
    var enabled: Boolean = false
    var focusAction: () -> Unit = {}
    var selectAction: () -> Unit = {}
}
