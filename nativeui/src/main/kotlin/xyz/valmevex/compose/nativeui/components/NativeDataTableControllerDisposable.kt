/*
 * Acts as the cleanup result of a disposable effect. When the effect leaves composition, it clears
 * the slots the table filled on its controller. The controller then keeps no references to the
 * table's callbacks.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.DisposableEffectResult

// Detaches every action and provider the table registered on the controller.
internal class NativeDataTableControllerDisposable(private val controller: NativeDataTableController?) : DisposableEffectResult {
    /**
     * Does nothing when no controller was given. Otherwise it sets all eleven action and provider
     * slots to null.
     */
    override fun dispose() {
        controller?.apply {
            clearFiltersAction = null
            clearSorterAction = null
            pageAction = null
            scrollToAction = null
            sortAction = null
            filtersAction = null
            filtersProvider = null
            sortProvider = null
            sortersProvider = null
            pageProvider = null
            downloadCsvAction = null
        }
    }
}
