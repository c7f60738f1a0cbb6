/*
 * Tests the anchor components. Each composed test builds a link list beside a scrolling viewport
 * of targets, drives it by a link click, a controller call or a direct scroll, and then reads the
 * shared NativeAnchorState. It checks the active href, the targeted href, the scroll value and the
 * map of registered targets. Page sets the state field each time it composes, so tests read it
 * only after the rule is idle. The last two tests call the href-normalising and active-link
 * helpers directly, with no composition.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import xyz.valmevex.compose.nativeui.theme.NativeTheme

class LayoutAnchorTest {
    @get:Rule
    val rule = createComposeRule()

    /**
     * Assigned inside Page during composition, so reading it before show has composed throws;
     * every test calls show first.
     */
    private lateinit var state: NativeAnchorState
    /**
     * Snapshot state holding the section ids; changing it in runOnIdle recomposes Page, which adds
     * or drops NativeAnchorTarget entries.
     */
    private val sections = mutableStateOf(listOf("a", "b", "c"))

    // Three 400px sections in a 300px viewport: tops 0, 400 and 800, so the scroll range is 0..900.
    @Composable
    private fun Page(controller: NativeAnchorController? = null) {
        state = rememberNativeAnchorState()
        // The 120 dp link list and the 280 dp viewport together fill the row's 400 dp width.
        Row(Modifier.size(400.dp, 300.dp)) {
            NativeAnchor(state, Modifier.width(120.dp), controller = controller) {
                // Hrefs may be given with or without the leading hash; Beta's plain "b" still
                // reaches target "#b" in the host test, and Gamma is nested under Beta.
                link("Alpha", "#a")
                link("Beta", "b") { link("Gamma", "#c") }
            }
            NativeAnchorViewport(state, Modifier.width(280.dp).fillMaxHeight()) {
                Column {
                    // Target ids are given without a hash, but the map keys carry one, so "a"
                    // registers as "#a".
                    sections.value.forEach { id ->
                        NativeAnchorTarget(id) { Box(Modifier.fillMaxWidth().height(400.dp)) { Text("Section $id") } }
                    }
                }
            }
        }
    }

    private fun show(content: @Composable () -> Unit) = rule.setContent {
        NativeTheme(darkTheme = false) { content() }
    }

    /**
     * Runs the scroll on the UI thread and blocks until it completes, then waits for idle so the
     * active href has been recomputed before the test asserts.
     */
    private fun scrollTo(px: Int) {
        rule.runOnIdle { runBlocking { state.scrollState.scrollTo(px) } }
        rule.waitForIdle()
    }

    @Test
    fun anchorLinkScrollsToItsTarget() {
        show { Page() }
        rule.waitForIdle()
        // Before any scroll the first target is active.
        assertEquals("#a", state.activeHref)
        rule.onNodeWithText("Gamma").performClick()
        rule.waitForIdle()
        // Gamma, though nested under Beta, scrolls to its own target c; because c's top lies
        // inside the scroll range, the scroll value lands exactly on it.
        val cTop = rule.runOnIdle { state.targetMap.getValue("#c").scrollTop.toInt() }
        assertEquals(800, cTop)
        assertEquals(cTop, state.scrollState.value)
        // A link click sets both the active and the targeted href; a controller scroll sets only
        // the active one, as a later test checks.
        assertEquals("#c", state.activeHref)
        assertEquals("#c", state.targetedHref)
    }

    @Test
    fun anchorViewportActiveLinkFollowsTheScroll() {
        show { Page() }
        rule.waitForIdle()
        // With b's top at 400, the first scroll goes to 600, halfway into b, and the second to
        // 200, halfway into a.
        val sectionPx = rule.runOnIdle { state.targetMap.getValue("#b").scrollTop.toInt() }
        scrollTo(sectionPx + sectionPx / 2)
        assertEquals("#b", state.activeHref)
        scrollTo(sectionPx / 2)
        assertEquals("#a", state.activeHref)
    }

    @Test
    fun anchorTargetRegistersAndLeavesWithItsComposition() {
        show { Page() }
        rule.waitForIdle()
        // Sorting by scrollTop gives document order whatever the map's own order is.
        val tops = rule.runOnIdle { state.targetMap.values.sortedBy { it.scrollTop }.map { it.href } }
        assertEquals(listOf("#a", "#b", "#c"), tops)
        // Dropping "c" removes its target from the composition, and its entry must leave the map
        // with it.
        rule.runOnIdle { sections.value = listOf("a", "b") }
        rule.waitForIdle()
        assertEquals(setOf("#a", "#b"), state.targetMap.keys)
    }

    @Test
    fun anchorHostSharesItsStatesWithAnchorAndViewport() {
        // Page runs inside a host given its own state; a click on Beta must still scroll the
        // viewport to b's top and make b active.
        show { NativeAnchorHost(rememberNativeAnchorState()) { Page() } }
        rule.waitForIdle()
        rule.onNodeWithText("Beta").performClick()
        rule.waitForIdle()
        assertEquals(rule.runOnIdle { state.targetMap.getValue("#b").scrollTop.toInt() }, state.scrollState.value)
        assertEquals("#b", state.activeHref)
    }

    @Test
    fun controllerScrollLeavesTargetedHrefUnset() {
        val controller = NativeAnchorController()
        show { Page(controller) }
        rule.waitForIdle()
        // The padded id without a hash is normalised to "#b"; the scroll makes b active but leaves
        // targetedHref null.
        rule.runOnIdle { controller.scrollTo(" b ") }
        rule.waitForIdle()
        assertEquals("#b", state.activeHref)
        assertNull(state.targetedHref)
    }

    @Test
    fun normalizeHrefAcceptsOnlyOneIdWithOptionalHash() {
        assertEquals("#foo", nativeAnchorNormalizeHref(" foo "))
        assertEquals("#foo", nativeAnchorNormalizeHref("#foo"))
        // A bare hash, a doubled hash and a hash after other text are each rejected with null.
        assertNull(nativeAnchorNormalizeHref("#"))
        assertNull(nativeAnchorNormalizeHref("##foo"))
        assertNull(nativeAnchorNormalizeHref("a#b"))
    }

    @Test
    fun resolveActiveHrefPicksTheLastTargetPastTheBound() {
        // The heights end a at 100 and b at 200, which leaves a 100 px gap before c starts at 300.
        val targets = listOf(
            NativeAnchorTargetInfo("#a", height = 100f, scrollTop = 0f),
            NativeAnchorTargetInfo("#b", height = 100f, scrollTop = 100f),
            NativeAnchorTargetInfo("#c", height = 100f, scrollTop = 300f),
        )
        // b is 10px below the top, inside the 12px bound; c is far below.
        assertEquals("#b", nativeAnchorResolveActiveHref(targets, null, 90, 12f, ignoreGap = false))
        // In the gap after b, no target reaches the bound unless ignoreGap keeps the last one passed.
        assertNull(nativeAnchorResolveActiveHref(targets, null, 250, 12f, ignoreGap = false))
        assertEquals("#b", nativeAnchorResolveActiveHref(targets, null, 250, 12f, ignoreGap = true))
        // On equal tops the current active href is kept.
        val tied = listOf(NativeAnchorTargetInfo("#x", 50f, 0f), NativeAnchorTargetInfo("#y", 50f, 0f))
        assertEquals("#y", nativeAnchorResolveActiveHref(tied, "#y", 0, 12f, ignoreGap = false))
        assertEquals("#x", nativeAnchorResolveActiveHref(tied, "#x", 0, 12f, ignoreGap = false))
    }
}
