/*
 * Tests the cascader's menu rows by calling NativeCascaderItemContent directly inside hand-built
 * LazyColumns, without the full cascader around them. The class fields hoverKey and innerShow are
 * shared by every column and by the assertions. Clicking a parent row writes its value into
 * hoverKey, and that is what makes the first test show the child column. Choosing a leaf sets
 * innerShow to false. The second test renders one multiple-selection column and records the value
 * lists its checkbox reports under each check strategy.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.core.NativeStatus
import xyz.valmevex.compose.nativeui.theme.NativeTheme

class CascaderTest {
    @get:Rule
    val rule = createComposeRule()

    /**
     * One parent with two leaves. It serves as the first column's items and is also passed to
     * every row as the full option tree.
     */
    private val options = listOf(
        NativeCascaderOption("Zhejiang", children = listOf(NativeCascaderOption("Hangzhou"), NativeCascaderOption("Ningbo"))),
    )
    /**
     * Shared by all columns. Rows read it as a path of at most one key, and a parent click sets
     * it, so the child column appears only after that click.
     */
    private val hoverKey = mutableStateOf<Any?>(null)
    /**
     * Starts true, so finding it false after a leaf pick shows that the row asked the menu to
     * close.
     */
    private val innerShow = mutableStateOf(true)

    // One menu column as a cascader draws it: rows built by NativeCascaderItemContent.
    @Composable
    private fun column(
        items: List<NativeCascaderOption>,
        depth: Int,
        multiple: Boolean = false,
        strategy: NativeCascaderCheckStrategy = NativeCascaderCheckStrategy.All,
        canonical: Set<Any?> = emptySet(),
        onValues: (List<Any?>) -> Unit = {},
        onValue: (Any?) -> Unit = {},
    ) {
        // Returns a row renderer that is called once per index below. The remembered holders are
        // new for each column call, while hoverKey and innerShow are the same objects in every
        // column. The arguments are positional, so their order must follow the item content's
        // parameter list exactly.
        val row = NativeCascaderItemContent(
            items, options, listOfNotNull(hoverKey.value), depth, multiple, !multiple, remember { mutableStateListOf() },
            NativeSize.Medium, 32.dp, 14.sp, " / ", null, null, null, NativeCascaderExpandTrigger.Click, false,
            { _, _ -> }, rememberCoroutineScope(), multiple, strategy, true, emptyList(), onValues,
            NativeFormFieldState(NativeSize.Medium, false, NativeStatus.Default, null), canonical, false, true, false,
            false, onValue, LocalFocusManager.current, null, null, null, null, false, null, emptySet(),
            remember { mutableStateOf(null) }, hoverKey, remember { mutableIntStateOf(0) }, remember { mutableStateOf("") },
            remember { mutableIntStateOf(0) }, innerShow,
        )
        // A fixed size keeps both columns side by side inside the Row and fully on screen.
        LazyColumn(Modifier.width(160.dp).height(120.dp)) { items(items.size) { row(this, it) } }
    }

    @Test
    fun clickingAParentOpensItsColumnAndClickingALeafChoosesItAndCloses() {
        // Only the child column's onValue writes this, so its value proves the leaf click went
        // through the second column.
        var chosen: Any? = null
        rule.setContent {
            NativeTheme(darkTheme = false) {
                Row {
                    column(options, 0)
                    // The child column exists only while hoverKey holds "Zhejiang", the way the
                    // next level opens in a cascader.
                    if (hoverKey.value == "Zhejiang") column(options[0].children!!, 1, onValue = { chosen = it })
                }
            }
        }
        // Before any click there is no child column, so the leaf cannot be found.
        rule.onNodeWithText("Hangzhou").assertDoesNotExist()
        rule.onNodeWithText("Zhejiang").performClick()
        rule.onNodeWithText("Hangzhou").performClick()
        rule.runOnIdle {
            assertEquals("Hangzhou", chosen)
            assertEquals(false, innerShow.value)
        }
    }

    @Test
    fun checkingAParentChecksItsWholeBranchAndReportsValuesByStrategy() {
        // Both parameters are snapshot state, so changing them recomposes the column with new
        // arguments and no new setContent. With only "Hangzhou" in canonical, the parent box
        // starts half-checked.
        val strategy = mutableStateOf(NativeCascaderCheckStrategy.Parent)
        val canonical: MutableState<Set<Any?>> = mutableStateOf(setOf("Hangzhou"))
        val reported = mutableListOf<List<Any?>>()
        rule.setContent {
            NativeTheme(darkTheme = false) {
                column(options, 0, multiple = true, strategy = strategy.value, canonical = canonical.value, onValues = { reported += it })
            }
        }
        // The column has a single row, so exactly one toggleable node matches.
        val box = rule.onNode(isToggleable())
        box.assert(SemanticsMatcher.expectValue(SemanticsProperties.ToggleableState, ToggleableState.Indeterminate))
        // reported is never fed back into canonical, so every click starts from the same set
        // {Hangzhou} and checks the whole branch. Parent strategy reports [Zhejiang], Child
        // reports [Hangzhou, Ningbo], and All reports all three keys.
        for (s in listOf(NativeCascaderCheckStrategy.Parent, NativeCascaderCheckStrategy.Child, NativeCascaderCheckStrategy.All)) {
            strategy.value = s
            rule.waitForIdle()
            box.performClick()
        }
        // With both children canonical the parent box is On, and one more click unchecks the
        // branch, which reports the empty list.
        canonical.value = setOf("Hangzhou", "Ningbo")
        rule.waitForIdle()
        box.assert(SemanticsMatcher.expectValue(SemanticsProperties.ToggleableState, ToggleableState.On)).performClick()
        rule.runOnIdle {
            assertEquals(
                listOf(listOf("Zhejiang"), listOf("Hangzhou", "Ningbo"), listOf("Zhejiang", "Hangzhou", "Ningbo"), emptyList()),
                reported,
            )
        }
    }
}
