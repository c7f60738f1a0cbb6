/*
 * Serves as a DisposableEffect's disposal result. When the effect leaves, it removes this
 * cascader's actions from its controller. uninstall checks each of the seven controller slots on
 * its own.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.DisposableEffectResult

/** DisposableEffect 的 `onDispose` lambda：释放 controller 注册。 */
private class NativeCascaderDisposer(
    private val controller: NativeCascaderController?,
    private val actions: NativeCascaderControllerActions,
) : DisposableEffectResult {
    override fun dispose() {
        // With a null controller, dispose does nothing.
        controller?.let { uninstall(it, actions) }
    }
}

// Detaches the actions from the controller, leaving any that another cascader installed later.
private fun uninstall(controller: NativeCascaderController, actions: NativeCascaderControllerActions) {
    // === compares references, so even an equal but distinct lambda counts as different. Because
    // every slot is tested separately, a partial overwrite clears only the slots still holding
    // this cascader's actions.
    if (controller.clearAction === actions.clear) controller.clearAction = null
    if (controller.focusAction === actions.focus) controller.focusAction = null
    if (controller.blurAction === actions.blur) controller.blurAction = null
    if (controller.openAction === actions.open) controller.openAction = null
    if (controller.closeAction === actions.close) controller.closeAction = null
    if (controller.getCheckedDataAction === actions.getCheckedData) controller.getCheckedDataAction = null
    if (controller.getIndeterminateDataAction === actions.getIndeterminateData) controller.getIndeterminateDataAction = null
}
