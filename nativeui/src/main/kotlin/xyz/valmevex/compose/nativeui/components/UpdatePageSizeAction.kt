/*
 * Adapts updatePageSize to an (Int) -> Unit, so it can go wherever a single-Int callback is
 * expected. The fifteen values captured at construction include page inputs as well as size
 * inputs, because updatePageSize also receives onUpdatePage, innerPageState and jumperValueState.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/** Applies the given page size with the captured pagination state. */
internal class UpdatePageSizeAction(
    private val disabled: Boolean,
    private val currentPageSize: Int,
    private val pageSize: Int?,
    private val onUpdatePageSize: (Int) -> Unit,
    private val itemCount: Int?,
    private val pageCount: Int?,
    private val defaultPageCount: Int,
    private val currentPage: Int,
    private val innerPageSizeState: MutableIntState,
    private val resolvedPageCount: Int,
    private val page: Int?,
    private val onUpdatePage: (Int) -> Unit,
    private val simple: Boolean,
    private val innerPageState: MutableIntState,
    private val jumperValueState: MutableState<String>,
) : (Int) -> Unit {
    override fun invoke(size: Int) {
        // The requested size is the last argument, after the fifteen fields in constructor order;
        // since many of them are Int or Int?, a misplaced argument would still compile.
        updatePageSize(disabled, currentPageSize, pageSize, onUpdatePageSize, itemCount, pageCount, defaultPageCount, currentPage, innerPageSizeState, resolvedPageCount, page, onUpdatePage, simple, innerPageState, jumperValueState, size)
    }

}
