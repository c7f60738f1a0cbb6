package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

/**
 * 原生优先 DataTable 的列定义。
 */
data class NativeDataTableColumn<T>(
    val key: Any,
    val title: String = "",
    val type: NativeDataTableColumnType = NativeDataTableColumnType.Default,
    val value: (T) -> Any? = { null },
    val width: Dp? = null,
    val minWidth: Dp = Dp.Unspecified,
    val maxWidth: Dp? = null,
    val fixed: NativeDataTableFixed? = null,
    val resizable: Boolean = false,
    /** Marks the data cell shown in the row tree indent. */
    val tree: Boolean = false,
    val allowExport: Boolean = true,
    val align: NativeDataTableAlign = NativeDataTableAlign.Left,
    val titleAlign: NativeDataTableAlign? = null,
    val titleColSpan: Int = 1,
    val ellipsis: Boolean = false,
    val ellipsisTooltip: Boolean = false,
    val sortable: Boolean = false,
    val sorter: Comparator<T>? = null,
    val sorterPriority: Int? = null,
    val customNextSortOrder: ((NativeDataTableSortOrder?) -> NativeDataTableSortOrder?)? = null,
    val sortOrder: NativeDataTableSortOrder? = null,
    val sortOrderControlled: Boolean = false,
    val defaultSortOrder: NativeDataTableSortOrder? = null,
    val filterOptions: List<NativeDataTableFilterOption> = emptyList(),
    val filter: ((Any, T) -> Boolean)? = null,
    val filterMode: NativeDataTableFilterMode = NativeDataTableFilterMode.Or,
    val filterMultiple: Boolean = true,
    val filterValues: List<Any>? = null,
    val defaultFilterValues: List<Any> = emptyList(),
    val disabled: ((T) -> Boolean)? = null,
    val selectionOptions: List<NativeDataTableSelectionOption<T>> = emptyList(),
    val expandable: ((T) -> Boolean)? = null,
    val colSpan: ((record: T, index: Int) -> Int)? = null,
    val rowSpan: ((record: T, index: Int) -> Int)? = null,
    val cellModifier: ((T, Int) -> Modifier)? = null,
    val cellStyle: ((T, Int) -> NativeDataTableCellStyle)? = null,
    val children: List<NativeDataTableColumn<T>> = emptyList(),
    val renderHeader: (@Composable (NativeDataTableHeaderScope<T>.() -> Unit))? = null,
    val renderFilterIcon: (@Composable (NativeDataTableFilterIconScope<T>.() -> Unit))? = null,
    val renderFilterMenu: (@Composable (NativeDataTableFilterMenuScope<T>.() -> Unit))? = null,
    val renderSorterIcon: (@Composable (NativeDataTableSorterIconScope<T>.() -> Unit))? = null,
    val render: (@Composable (NativeDataTableCellScope<T>.() -> Unit))? = null,
    val renderExpand: (@Composable (NativeDataTableExpandScope<T>.() -> Unit))? = null,
)
