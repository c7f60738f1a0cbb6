package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import xyz.valmevex.compose.nativeui.theme.NativeTheme

class DataTest {
    @get:Rule
    val rule = createComposeRule()

    private fun show(content: @Composable () -> Unit) =
        rule.setContent { NativeTheme(darkTheme = false) { content() } }

    @Test
    fun tablesShowTheCallersCells() {
        show {
            androidx.compose.foundation.layout.Column {
                NativeSimpleTable(
                    header = listOf(NativeTableCell("Name"), NativeTableCell("Age")),
                    rows = listOf(listOf(NativeTableCell("Ann"), NativeTableCell("31"))),
                    striped = true,
                )
                NativeTable(bordered = false) {
                    thead { tr { th("City") } }
                    tbody { tr { td("Oslo") } }
                }
            }
        }
        listOf("Name", "Age", "Ann", "31", "City", "Oslo").forEach { rule.onNodeWithText(it).assertExists() }
    }

    @Test
    fun tableColumnWidthsShareTheFreeSpace() {
        // Auto columns shrink in proportion, the last one takes the rounding remainder.
        assertEquals(listOf(50, 33, 67), nativeTableResolveColumnWidths(listOf(50, null, null), listOf(50, 30, 60), 150))
        // Explicit columns alone fill the space: auto columns collapse, explicit ones keep their width.
        assertEquals(listOf(200, 0), nativeTableResolveColumnWidths(listOf(200, null), listOf(200, 40), 150))
        // Surplus with no auto column stretches the explicit ones.
        assertEquals(150, nativeTableResolveColumnWidths(listOf(50, 50), listOf(50, 50), 150).sum())
    }

    private data class Person(val name: String, val age: Int, val city: String)

    private val people = listOf(Person("Ann", 31, "Oslo"), Person("Bob", 25, "Rome"), Person("Cid", 31, "Lima"))
    private val nameColumn = NativeDataTableColumn<Person>(key = "name", title = "Name", value = { it.name })
    private val ageColumn = NativeDataTableColumn<Person>(key = "age", title = "Age", value = { it.age }, sorter = compareBy { it.age })
    private val cityColumn = NativeDataTableColumn<Person>(
        key = "city", title = "City", value = { it.city },
        filterOptions = listOf(NativeDataTableFilterOption("Oslo", "Oslo"), NativeDataTableFilterOption("Lima", "Lima")),
    )

    @Test
    fun sortersOrderByPriorityThenNegateDescending() {
        val columns = listOf(nameColumn, ageColumn)
        val sorted = nativeDataTableApplySorters(
            people, columns,
            listOf(
                NativeDataTableSortState("name", NativeDataTableSortOrder.Descend, priority = 1),
                NativeDataTableSortState("age", NativeDataTableSortOrder.Ascend, priority = 2),
            ),
        )
        // Age decides first; the tie at 31 falls to the name, descending.
        assertEquals(listOf("Bob", "Cid", "Ann"), sorted.map { it.name })
        assertEquals(people, nativeDataTableApplySorters(people, columns, emptyList()))
    }

    @Test
    fun filtersMatchAnyOrAllValuesOfTheirColumn() {
        val or = nativeDataTableApplyFilters(people, listOf(cityColumn), mapOf<Any, List<Any>>("city" to listOf("Oslo", "Lima")))
        assertEquals(listOf("Ann", "Cid"), or.map { it.name })
        val and = nativeDataTableApplyFilters(
            people, listOf(cityColumn.copy(filterMode = NativeDataTableFilterMode.And)),
            mapOf<Any, List<Any>>("city" to listOf("Oslo", "Lima")),
        )
        assertEquals(emptyList<Person>(), and)
        // A key that names no column lets every row through.
        assertEquals(people, nativeDataTableApplyFilters(people, listOf(cityColumn), mapOf<Any, List<Any>>("zip" to listOf("1"))))
    }

    @Test
    fun paginationSlicesPagesAndCountsThem() {
        val items = (1..25).toList()
        assertEquals((21..25).toList(), nativeDataTablePaginate(items, 3, 10))
        assertEquals(emptyList<Int>(), nativeDataTablePaginate(items, 4, 10))
        assertEquals(3, nativeDataTablePageCount(25, 10))
        assertEquals(1, nativeDataTablePageCount(0, 10))
        assertEquals(2, nativeDataTablePageAfterFilter(5, 12, 10, NativeDataTablePaginationBehaviorOnFilter.Current))
        assertEquals(1, nativeDataTablePageAfterFilter(5, 40, 10, NativeDataTablePaginationBehaviorOnFilter.First))
    }

    @Test
    fun csvEscapesQuotesCommasAndLineBreaks() {
        assertEquals("plain", nativeDataTableEscapeCsv("plain"))
        assertEquals("\"a,b\"", nativeDataTableEscapeCsv("a,b"))
        assertEquals("\"a\"\"b\"", nativeDataTableEscapeCsv("a\"b"))
        assertEquals("\"a\nb\"", nativeDataTableEscapeCsv("a\nb"))
        val csv = nativeDataTableGenerateCsv(listOf(nameColumn, cityColumn), listOf(Person("Ann, Jr", 1, "Oslo")))
        assertEquals("Name,City\n\"Ann, Jr\",Oslo", csv)
    }

    @Test
    fun paginationButtonsJumperAndPageSizeReachTheCaller() {
        val pages = mutableListOf<Int>()
        val sizes = mutableListOf<Int>()
        show {
            NativePagination(
                itemCount = 95,
                showSizePicker = true,
                showQuickJumper = true,
                pageSizes = nativePaginationSizeOptions(10, 20),
                onUpdatePage = { pages += it },
                onUpdatePageSize = { sizes += it },
            )
        }
        rule.onNodeWithText("3").performClick()
        rule.waitForIdle()
        rule.onNode(hasSetTextAction() and hasText("3")).performTextReplacement("7")
        rule.onNode(hasSetTextAction() and hasText("7")).performKeyInput { pressKey(Key.Enter) }
        rule.waitForIdle()
        assertEquals(listOf(3, 7), pages)
        rule.onNodeWithText("10 /", substring = true).performClick()
        rule.onNodeWithText("20 /", substring = true).performClick()
        rule.waitForIdle()
        assertEquals(listOf(20), sizes)
    }

    @Test
    fun pageItemsFoldDistantPagesIntoFastJumps() {
        val info = nativePaginationCreatePageItemsInfo(currentPage = 10, pageCount = 20, pageSlot = 7, showQuickJumpDropdown = true)
        assertEquals(listOf(1, null, 9, 10, 11, null, 20), info.items.map { it.page })
        assertEquals(true, info.hasFastBackward && info.hasFastForward)
        assertEquals((2..8).toList(), info.items[1].options)
        val near = nativePaginationCreatePageItemsInfo(currentPage = 1, pageCount = 3, pageSlot = 9, showQuickJumpDropdown = true)
        assertEquals(listOf(1, 2, 3), near.items.map { it.page })
    }
}
