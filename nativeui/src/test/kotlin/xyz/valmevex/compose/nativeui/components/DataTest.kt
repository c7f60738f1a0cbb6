/*
 * Tests the table components in two ways: NativeSimpleTable, NativeTable and NativeDataTable are
 * rendered through the shared compose rule, and the pure helpers for column widths, sorting,
 * filtering, pagination and CSV are called directly with fixed inputs. UI tests collect every
 * callback argument into a local list, wait for idle, and then assert on the last entry. Row order
 * is read from the vertical position of each row's text. Each test derives column variants from
 * the shared Person fixtures with copy, so the fixtures themselves never change between tests.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performMouseInput
import androidx.compose.ui.unit.dp
import org.junit.Assert.assertTrue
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
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.junit.Rule
import org.junit.Test
import xyz.valmevex.compose.nativeui.theme.NativeTheme

class DataTest {
    @get:Rule
    val rule = createComposeRule()

    /**
     * Wraps content in the light NativeTheme so components get their theme values; the compose
     * rule accepts setContent once per test, so every UI test calls show exactly once.
     */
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
        // Only presence is checked here, so header cells, body cells, striping and borders all
        // pass as long as each caller string is rendered somewhere.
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

    /**
     * Ann and Cid share age 31, which gives the multi-column sort a tie to break; the listed order
     * Ann, Bob, Cid is the order expected whenever no sort is applied.
     */
    private val people = listOf(Person("Ann", 31, "Oslo"), Person("Bob", 25, "Rome"), Person("Cid", 31, "Lima"))
    private val nameColumn = NativeDataTableColumn<Person>(key = "name", title = "Name", value = { it.name })
    /**
     * Only the age column carries a sorter, yet the name column is still sorted in the priority
     * test, so a sort state works on a column without one.
     */
    private val ageColumn = NativeDataTableColumn<Person>(key = "age", title = "Age", value = { it.age }, sorter = compareBy { it.age })
    /**
     * The filter options offer Oslo and Lima but not Rome, so the filter menu test can only pick
     * among those two cities.
     */
    private val cityColumn = NativeDataTableColumn<Person>(
        key = "city", title = "City", value = { it.city },
        filterOptions = listOf(NativeDataTableFilterOption("Oslo", "Oslo"), NativeDataTableFilterOption("Lima", "Lima")),
    )

    @Test
    fun sortersOrderByPriorityThenNegateDescending() {
        val columns = listOf(nameColumn, ageColumn)
        // Age, with priority 2, acts as the primary key over name, with priority 1, so a higher
        // priority number decides first.
        val sorted = nativeDataTableApplySorters(
            people, columns,
            listOf(
                NativeDataTableSortState("name", NativeDataTableSortOrder.Descend, priority = 1),
                NativeDataTableSortState("age", NativeDataTableSortOrder.Ascend, priority = 2),
            ),
        )
        // Age decides first; the tie at 31 falls to the name, descending.
        assertEquals(listOf("Bob", "Cid", "Ann"), sorted.map { it.name })
        // An empty sorter list must return the rows in their input order.
        assertEquals(people, nativeDataTableApplySorters(people, columns, emptyList()))
    }

    @Test
    fun filtersMatchAnyOrAllValuesOfTheirColumn() {
        // With the default mode a row stays when its city equals any listed value: Ann in Oslo and
        // Cid in Lima pass, Bob in Rome does not.
        val or = nativeDataTableApplyFilters(people, listOf(cityColumn), mapOf<Any, List<Any>>("city" to listOf("Oslo", "Lima")))
        assertEquals(listOf("Ann", "Cid"), or.map { it.name })
        val and = nativeDataTableApplyFilters(
            people, listOf(cityColumn.copy(filterMode = NativeDataTableFilterMode.And)),
            mapOf<Any, List<Any>>("city" to listOf("Oslo", "Lima")),
        )
        // And mode requires a row's city to equal every listed value; no single city is both Oslo
        // and Lima, so nothing survives.
        assertEquals(emptyList<Person>(), and)
        // A key that names no column lets every row through.
        assertEquals(people, nativeDataTableApplyFilters(people, listOf(cityColumn), mapOf<Any, List<Any>>("zip" to listOf("1"))))
    }

    @Test
    fun paginationSlicesPagesAndCountsThem() {
        val items = (1..25).toList()
        // Pages are 1-based: page 3 of 25 items at 10 per page covers the items 21 to 25.
        assertEquals((21..25).toList(), nativeDataTablePaginate(items, 3, 10))
        // A page past the end gives an empty list rather than an error.
        assertEquals(emptyList<Int>(), nativeDataTablePaginate(items, 4, 10))
        // 25 items at 10 per page round up to 3 pages, and zero items still count as one page, so
        // a pager always has a page to show.
        assertEquals(3, nativeDataTablePageCount(25, 10))
        assertEquals(1, nativeDataTablePageCount(0, 10))
        // With Current, page 5 is kept only while it exists; 12 items at 10 per page give 2 pages,
        // so it drops to 2. First returns to page 1 whatever the counts.
        assertEquals(2, nativeDataTablePageAfterFilter(5, 12, 10, NativeDataTablePaginationBehaviorOnFilter.Current))
        assertEquals(1, nativeDataTablePageAfterFilter(5, 40, 10, NativeDataTablePaginationBehaviorOnFilter.First))
    }

    @Test
    fun csvEscapesQuotesCommasAndLineBreaks() {
        assertEquals("plain", nativeDataTableEscapeCsv("plain"))
        // A field is quoted when it holds a comma, a quote or a line break, and an inner quote is
        // doubled.
        assertEquals("\"a,b\"", nativeDataTableEscapeCsv("a,b"))
        assertEquals("\"a\"\"b\"", nativeDataTableEscapeCsv("a\"b"))
        assertEquals("\"a\nb\"", nativeDataTableEscapeCsv("a\nb"))
        // The header row comes from the column titles, and only the listed columns are exported,
        // so age is left out.
        val csv = nativeDataTableGenerateCsv(listOf(nameColumn, cityColumn), listOf(Person("Ann, Jr", 1, "Oslo")))
        // Rows are joined with a bare line feed and the text has no trailing newline.
        assertEquals("Name,City\n\"Ann, Jr\",Oslo", csv)
    }

    @Test
    fun paginationButtonsJumperAndPageSizeReachTheCaller() {
        val pages = mutableListOf<Int>()
        val sizes = mutableListOf<Int>()
        show {
            // 95 items at 10 per page give 10 pages, so a page button labelled 3 exists to click.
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
        // After the click, the quick jumper field shows the current page, 3; typing 7 alone
        // reports nothing.
        rule.onNode(hasSetTextAction() and hasText("3")).performTextReplacement("7")
        rule.onNode(hasSetTextAction() and hasText("7")).performKeyInput { pressKey(Key.Enter) }
        rule.waitForIdle()
        // Both the page button and the Enter in the jumper report through onUpdatePage, in the
        // order they happened.
        assertEquals(listOf(3, 7), pages)
        // The first click opens the size picker and the second picks 20 per page; only the picked
        // size is reported.
        rule.onNodeWithText("10 /", substring = true).performClick()
        rule.onNodeWithText("20 /", substring = true).performClick()
        rule.waitForIdle()
        assertEquals(listOf(20), sizes)
    }

    @Test
    fun pageItemsFoldDistantPagesIntoFastJumps() {
        // Seven slots hold the first page, a backward jump, pages 9 to 11, a forward jump and the
        // last page; a null page marks a jump item.
        val info = nativePaginationCreatePageItemsInfo(currentPage = 10, pageCount = 20, pageSlot = 7, showQuickJumpDropdown = true)
        assertEquals(listOf(1, null, 9, 10, 11, null, 20), info.items.map { it.page })
        assertEquals(true, info.hasFastBackward && info.hasFastForward)
        // The backward jump's options list the hidden pages 2 to 8, which the quick-jump dropdown
        // offers.
        assertEquals((2..8).toList(), info.items[1].options)
        val near = nativePaginationCreatePageItemsInfo(currentPage = 1, pageCount = 3, pageSlot = 9, showQuickJumpDropdown = true)
        // Three pages fit within nine slots, so every page is shown and there are no jumps.
        assertEquals(listOf(1, 2, 3), near.items.map { it.page })
    }

    /**
     * Top edge of a text node in root coordinates; comparing two tops tells which row is drawn
     * higher.
     */
    private fun top(text: String) = rule.onNodeWithText(text).getUnclippedBoundsInRoot().top

    @Test
    fun dataTableShowsTheCallersColumnsAndRows() {
        show { NativeDataTable(columns = listOf(nameColumn, cityColumn), data = people, rowKey = { it.name }) }
        listOf("Name", "City", "Ann", "Bob", "Cid", "Oslo", "Rome", "Lima").forEach { rule.onNodeWithText(it).assertExists() }
        // With no sort, rows follow the order of the data list.
        assertTrue(top("Ann") < top("Bob"))
    }

    @Test
    fun dataTableSortsOneAndSeveralColumns() {
        val sorters = mutableListOf<List<NativeDataTableSortState>>()
        show {
            NativeDataTable(
                columns = listOf(nameColumn.copy(sortable = true, sorterPriority = 1), ageColumn.copy(sorterPriority = 2)),
                data = people,
                rowKey = { it.name },
                onUpdateSorters = { sorters += it },
            )
        }
        rule.onNodeWithText("Age").performClick()
        rule.waitForIdle()
        // Ascending by age: Bob (25) first.
        assertTrue(top("Bob") < top("Ann"))
        rule.onNodeWithText("Name").performClick()
        // Two clicks on the same header move its order from ascending to descending.
        rule.onNodeWithText("Name").performClick()
        rule.waitForIdle()
        // The reported states list age first because it was sorted first, and name holds the
        // second place with Descend.
        assertEquals(listOf("age", "name"), sorters.last().map { it.columnKey })
        assertEquals(NativeDataTableSortOrder.Descend, sorters.last()[1].order)
        // The age tie between Ann and Cid now falls to the name, descending.
        assertTrue(top("Bob") < top("Cid") && top("Cid") < top("Ann"))
    }

    @Test
    fun dataTableFiltersThroughItsFilterMenu() {
        val filters = mutableListOf<Map<Any, List<Any>>>()
        var confirm = ""
        show {
            // The confirm label is read from the theme locale inside the composition, so the test
            // clicks whatever text the table actually shows.
            confirm = xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults.locale.dataTableFilterConfirmText
            NativeDataTable(
                columns = listOf(nameColumn, cityColumn.copy(renderFilterIcon = { Text("Filter") })),
                data = people,
                rowKey = { it.name },
                onUpdateFilters = { filters += it },
            )
        }
        rule.onNodeWithText("Filter").performClick()
        rule.waitForIdle()
        // Lima appears both as a table cell and as a menu option; the menu entry is expected to be
        // the last match.
        rule.onAllNodesWithText("Lima").onLast().performClick()
        rule.onNodeWithText(confirm).performClick()
        rule.waitForIdle()
        // The filter map reports column key to the chosen values, and the rows are filtered to
        // match.
        assertEquals(mapOf<Any, List<Any>>("city" to listOf("Lima")), filters.last())
        rule.onNodeWithText("Cid").assertExists()
        rule.onNodeWithText("Ann").assertDoesNotExist()
    }

    @Test
    fun dataTableSelectsRowsWithCheckboxesRadiosAndSelectAll() {
        val checked = mutableListOf<Set<Any>>()
        val selection = NativeDataTableColumn<Person>(key = "sel", type = NativeDataTableColumnType.Selection)
        // mode is held in snapshot state outside the composition, so assigning it later recomposes
        // the table in the other selection mode.
        var mode by mutableStateOf(NativeDataTableSelectionMode.Single)
        show {
            NativeDataTable(
                columns = listOf(selection, nameColumn), data = people, rowKey = { it.name },
                selectionMode = mode, onUpdateCheckedRowKeys = { keys, _ -> checked += keys },
            )
        }
        // Single mode draws one radio per row, so index 2 is the third row, Cid.
        rule.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.RadioButton))[2].performClick()
        rule.waitForIdle()
        assertEquals(setOf<Any>("Cid"), checked.last())
        mode = NativeDataTableSelectionMode.Multiple
        rule.waitForIdle()
        // Multiple mode adds a header checkbox at index 0, so index 2 is now the second row, Bob.
        val boxes = rule.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Checkbox))
        boxes[2].performClick()
        rule.waitForIdle()
        // The Cid picked in Single mode is still checked after the switch, so Bob is added next to
        // it.
        assertEquals(setOf<Any>("Cid", "Bob"), checked.last())
        // The header box checks every row of the page.
        boxes[0].performClick()
        rule.waitForIdle()
        assertEquals(setOf<Any>("Ann", "Bob", "Cid"), checked.last())
    }

    @Test
    fun dataTableExpandsRowsAndTreeRows() {
        // The expand column renders its content with the row as receiver, so the text names the
        // row it belongs to.
        val expand = NativeDataTableColumn<Person>(key = "exp", type = NativeDataTableColumnType.Expand, renderExpand = { Text("More about ${row.name}") })
        val expanded = mutableListOf<Set<Any>>()
        show {
            androidx.compose.foundation.layout.Column {
                NativeDataTable(
                    columns = listOf(expand, nameColumn), data = people.take(1), rowKey = { it.name },
                    onUpdateExpandedRowKeys = { keys, _ -> expanded += keys },
                )
                // Rows are keyed by city, and defaultExpandAll opens Europe so that its children
                // Ann and Bob, shown by city as Oslo and Rome, are composed.
                NativeDataTable(
                    columns = listOf(cityColumn.copy(tree = true)),
                    data = listOf(Person("Team", 0, "Europe")), rowKey = { it.city },
                    children = { if (it.city == "Europe") people.take(2) else emptyList() },
                    defaultExpandAll = true,
                )
            }
        }
        rule.onNodeWithText("More about Ann").assertDoesNotExist()
        // The first clickable node is expected to be the expand toggle of the first table's only
        // row.
        rule.onAllNodes(hasClickAction())[0].performClick()
        rule.waitForIdle()
        assertEquals(setOf<Any>("Ann"), expanded.last())
        rule.onNodeWithText("More about Ann").assertExists()
        // Tree rows: the children of an expanded row follow it, indented.
        assertTrue(top("Europe") < top("Oslo") && top("Oslo") < top("Rome"))
        assertTrue(rule.onNodeWithText("Oslo").getUnclippedBoundsInRoot().left > rule.onNodeWithText("Europe").getUnclippedBoundsInRoot().left)
    }

    @Test
    fun dataTablePaginatesItsRows() {
        // Five rows at two per page give three pages; names start with P, so the only node with
        // the text 3 is the page button.
        val many = (1..5).map { Person("P$it", it, "C$it") }
        show {
            NativeDataTable(
                columns = listOf(nameColumn), data = many, rowKey = { it.name },
                pagination = NativeDataTablePagination(defaultPageSize = 2),
            )
        }
        rule.onNodeWithText("P1").assertExists()
        rule.onNodeWithText("P3").assertDoesNotExist()
        rule.onNodeWithText("3").performClick()
        rule.waitForIdle()
        rule.onNodeWithText("P5").assertExists()
        rule.onNodeWithText("P1").assertDoesNotExist()
    }

    @Test
    fun dataTableDownloadsTheCsvOfWhatIsShown() {
        val controller = NativeDataTableController()
        show {
            NativeDataTable(
                columns = listOf(nameColumn, cityColumn.copy(defaultFilterValues = listOf("Oslo", "Lima"))),
                data = people, rowKey = { it.name }, controller = controller,
                getCsvCell = { value, _, column -> if (column.key == "city") "<$value>" else value.toString() },
            )
        }
        // The wait lets the default filters apply before the controller reads the rows shown.
        rule.waitForIdle()
        assertEquals("Name,City\nAnn,<Oslo>\nCid,<Lima>", controller.downloadCsv())
        // keepOriginalData exports all three rows despite the filter: a header plus three rows
        // gives four lines.
        assertEquals(4, controller.downloadCsv(NativeDataTableCsvOptions(keepOriginalData = true)).lines().size)
    }

    @Test
    fun dataTableColumnsResizeByDraggingTheHeaderEdge() {
        val widths = mutableListOf<androidx.compose.ui.unit.Dp>()
        show {
            NativeDataTable(
                columns = listOf(nameColumn.copy(width = 120.dp, resizable = true), cityColumn.copy(width = 120.dp), ageColumn),
                data = people, rowKey = { it.name }, modifier = Modifier.width(400.dp),
                onUnstableColumnResize = { _, width -> widths += width },
            )
        }
        val header = rule.onNodeWithText("Name").getUnclippedBoundsInRoot()
        rule.onRoot().performMouseInput {
            // The handle covers the last 18dp inside the cell's padding, which ends where the title ends.
            val edge = Offset((header.right - 6.dp).toPx(), ((header.top + header.bottom) / 2).toPx())
            moveTo(edge)
            press()
            moveTo(edge + Offset(40.dp.toPx(), 0f))
            release()
        }
        rule.waitForIdle()
        // The test expects exactly one report over the whole drag, and a width above 130dp shows
        // the 40dp move widened the column beyond 120dp.
        assertEquals(1, widths.size)
        assertTrue(widths.single() > 130.dp)
    }

    @Test
    fun dataTableVirtualScrollComposesOnlyVisibleRowsAndReportsTheOffset() {
        val many = (1..60).map { Person("P$it", it, "C$it") }
        val scrolls = mutableListOf<Int>()
        show {
            // With virtualScroll and a 150dp cap only the rows near the viewport are composed, so
            // the last row, P60, has no node at first.
            NativeDataTable(
                columns = listOf(nameColumn), data = many, rowKey = { it.name },
                virtualScroll = true, maxHeight = 150.dp, onScroll = { _, y -> scrolls += y },
            )
        }
        rule.onNodeWithText("P60").assertDoesNotExist()
        // The index is zero-based, so index 40 is the row P41.
        rule.onNode(hasScrollToIndexAction()).performScrollToIndex(40)
        rule.waitForIdle()
        rule.onNodeWithText("P41").assertExists()
        // onScroll reports the vertical offset in pixels, which must have moved away from 0.
        assertTrue(scrolls.last() > 0)
    }

    @Test
    fun dataTableScrollToMovesTheVirtualRows() {
        val controller = NativeDataTableController()
        lateinit var scope: CoroutineScope
        show {
            // controller.scrollTo suspends, so it is launched in a scope taken from the
            // composition.
            scope = rememberCoroutineScope()
            NativeDataTable(
                columns = listOf(nameColumn), data = (1..200).map { Person("P$it", it, "C$it") }, rowKey = { it.name },
                controller = controller, virtualScroll = true, maxHeight = 150.dp, minRowHeight = 40.dp,
            )
        }
        // Rows are at least 40dp tall, so 40 rows times the height in pixels puts the row P41 at
        // the top of the view.
        val rowHeightPx = with(rule.density) { 40.dp.roundToPx() }
        // runOnIdle waits for composition to settle before the scroll is started.
        rule.runOnIdle { scope.launch { controller.scrollTo(top = 40 * rowHeightPx) } }
        rule.waitForIdle()
        rule.onNodeWithText("P41").assertIsDisplayed()
        rule.onNodeWithText("P1").assertDoesNotExist()
    }

    @Test
    fun explicitColumnsTakeTheWidthLeftOnceFlexibleOnesReachTheirMax() {
        // The flexible column stops at its 150dp max; the explicit one takes the rest of 400dp.
        assertEquals(
            listOf(150.dp, 250.dp),
            nativeDataTableConstrainAndFillColumnWidths(
                listOf(100.dp, 100.dp), listOf(null, null), listOf(150.dp, null), listOf(null, 100.dp), 400.dp,
            ),
        )
    }

    @Test
    fun dataTableReportsTheVerticalScrollOfAPlainBody() {
        val scrolls = mutableListOf<Int>()
        show {
            // Without virtualScroll the 150dp cap still makes the body scroll, and the same
            // onScroll callback must report it.
            NativeDataTable(
                columns = listOf(nameColumn), data = (1..30).map { Person("P$it", it, "C$it") }, rowKey = { it.name },
                maxHeight = 150.dp, onScroll = { _, y -> scrolls += y },
            )
        }
        rule.onNodeWithText("P30").performScrollTo()
        rule.waitForIdle()
        assertTrue(scrolls.last() > 0)
    }
}
