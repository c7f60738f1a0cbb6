/*
 * Builds a table's header and body row lists from a builder. thead fills the header list, while
 * tbody and tr fill the body list, each in call order.
 */
package xyz.valmevex.compose.nativeui.components

class NativeTableScope internal constructor() {
    private val headerRowList = mutableListOf<NativeTableRow>()
    private val bodyRowList = mutableListOf<NativeTableRow>()

    /**
     * Both getters hand out the mutable lists typed as read-only, so they show rows added after
     * the read.
     */
    internal val headerRows: List<NativeTableRow>
        get() = headerRowList

    internal val bodyRows: List<NativeTableRow>
        get() = bodyRowList

    fun thead(content: NativeTableSectionScope.() -> Unit) {
        val scope = NativeTableSectionScope(defaultHeader = true)
        scope.content()
        headerRowList += scope.rows
    }

    fun tbody(content: NativeTableSectionScope.() -> Unit) {
        val scope = NativeTableSectionScope(defaultHeader = false)
        scope.content()
        bodyRowList += scope.rows
    }

    /**
     * A bare tr skips the section scope and appends one row straight to the body, after any rows
     * already there.
     */
    fun tr(content: NativeTableRowScope.() -> Unit) {
        val scope = NativeTableRowScope(defaultHeader = false)
        scope.content()
        bodyRowList += scope.toRow()
    }
}
