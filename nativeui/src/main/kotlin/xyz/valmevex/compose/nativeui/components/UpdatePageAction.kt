/*
 * Adapts updatePage to the (Int) -> Unit type: the pagination values are captured once, and each
 * call forwards them together with the requested page.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/** Moves to the given page with the captured pagination state. */
internal class UpdatePageAction(
    private val disabled: Boolean,
    private val resolvedPageCount: Int,
    private val currentPage: Int,
    private val page: Int?,
    private val onUpdatePage: (Int) -> Unit,
    private val simple: Boolean,
    private val innerPageState: MutableIntState,
    private val jumperValueState: MutableState<String>,
) : (Int) -> Unit {
    override fun invoke(value: Int) {
        // The captured fields come first, in constructor order, and the call's value comes last;
        // currentPage is third here but first for commitJumper.
        updatePage(disabled, resolvedPageCount, currentPage, page, onUpdatePage, simple, innerPageState, jumperValueState, value)
    }

}
