/*
 * Undoes a table's registration of actions and providers on a NativeDataTableController when the
 * hosting DisposableEffect leaves composition. It keeps the exact lambda instances that were
 * installed. For each of the eleven controller slots, it clears the slot only if the slot still
 * holds that instance.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.DisposableEffectResult

private class NativeDataTableDisposer(
  private val controller: NativeDataTableController?,
  private val installedClearFilters: (() -> Unit)?,
  private val installedClearSorter: (() -> Unit)?,
  private val installedPage: ((Int) -> Unit)?,
  private val installedScrollTo: ((Any?, String?, String?) -> Unit)?,
  private val installedSort: ((sortKey: Any?, order: NativeDataTableSortOrder) -> Unit)?,
  private val installedFilters: ((filters: Map<Any?, List<Any?>>?) -> Unit)?,
  private val installedFiltersProvider: (() -> Map<Any?, List<Any?>>?)?,
  private val installedSortProvider: (() -> NativeDataTableSortState?)?,
  private val installedSortersProvider: (() -> List<NativeDataTableSortState>)?,
  private val installedPageProvider: (() -> Int)?,
  private val installedDownloadCsv: ((Boolean) -> Unit)?,
) : DisposableEffectResult {
  /**
   * With a null controller, every check and assignment below does nothing.
   */
  override fun dispose() {
    // The identity comparison (===) matters: if a newer effect has already installed its own
    // lambda, this slot is left alone, so the newer registration is not wiped out.
    if (controller?.clearFiltersAction === installedClearFilters) {
      controller?.clearFiltersAction = null
    }
    if (controller?.clearSorterAction === installedClearSorter) {
      controller?.clearSorterAction = null
    }
    // When the installed value was null, the slot is cleared only if it is already null, so
    // nothing changes.
    if (controller?.pageAction === installedPage) {
      controller?.pageAction = null
    }
    if (controller?.scrollToAction === installedScrollTo) {
      controller?.scrollToAction = null
    }
    if (controller?.sortAction === installedSort) {
      controller?.sortAction = null
    }
    if (controller?.filtersAction === installedFilters) {
      controller?.filtersAction = null
    }
    if (controller?.filtersProvider === installedFiltersProvider) {
      controller?.filtersProvider = null
    }
    if (controller?.sortProvider === installedSortProvider) {
      controller?.sortProvider = null
    }
    if (controller?.sortersProvider === installedSortersProvider) {
      controller?.sortersProvider = null
    }
    if (controller?.pageProvider === installedPageProvider) {
      controller?.pageProvider = null
    }
    if (controller?.downloadCsvAction === installedDownloadCsv) {
      controller?.downloadCsvAction = null
    }
  }
}
