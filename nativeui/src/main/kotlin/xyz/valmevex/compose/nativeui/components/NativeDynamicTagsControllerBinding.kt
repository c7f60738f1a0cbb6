/*
 * Routes activate and deactivate to replaceable target callbacks; activate is skipped while
 * disabled, but deactivate always runs.
 */
package xyz.valmevex.compose.nativeui.components

class NativeDynamicTagsControllerBinding {
    var disabled: Boolean = false
    var activateTarget: () -> Unit = {}
    var deactivateTarget: () -> Unit = {}

    fun activate() {
        if (!disabled) {
            activateTarget()
        }
    }

    fun deactivate() {
        deactivateTarget()
    }
}
