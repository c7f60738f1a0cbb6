/*
 * Gathers the rows of one section in order, passing its defaultHeader flag to every row scope so
 * that cell calls pick th or td.
 */
package xyz.valmevex.compose.nativeui.components

class NativeTableSectionScope internal constructor(
    private val defaultHeader: Boolean
) {
    private val rowList = mutableListOf<NativeTableRow>()

    internal val rows: List<NativeTableRow>
        get() = rowList

    fun tr(content: NativeTableRowScope.() -> Unit) {
        val scope = NativeTableRowScope(defaultHeader = defaultHeader)
        scope.content()
        rowList += scope.toRow()
    }
}
