package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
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
}
