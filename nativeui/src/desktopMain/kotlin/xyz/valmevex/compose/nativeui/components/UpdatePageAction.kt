/*
 * Captures a page count, optional pagination and the inner page state, so a single-Int callback
 * can forward them to updatePage.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.MutableState

internal class UpdatePageAction(
    private val pageCount: Int,
    private val pagination: NativeDataTablePagination?,
    private val innerPage: MutableState<Int>,
) : (Int) -> Unit {
    override fun invoke(p1: Int) =
        updatePage(
            pageCount,
            pagination,
            innerPage,
            p1,
        )
}
