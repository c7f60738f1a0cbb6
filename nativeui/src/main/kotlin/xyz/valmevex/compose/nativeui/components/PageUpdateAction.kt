/*
 * Forwards a requested page, as next, to updatePage with the page count and pagination captured at
 * construction.
 */
package xyz.valmevex.compose.nativeui.components

internal class PageUpdateAction(
    private val pageCount: Int,
    private val pagination: NativeDataTablePagination?,
    private val innerPageState: androidx.compose.runtime.MutableState<Int>,
) : (Int) -> Unit {
    override fun invoke(page: Int) = updatePage(
        pageCount = pageCount,
        pagination = pagination,
        innerPage = innerPageState,
        next = page,
    )
}
