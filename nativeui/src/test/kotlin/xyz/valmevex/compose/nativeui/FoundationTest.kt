/*
 * Exercises the library's foundation helpers through a Compose test rule: theme and config
 * providers, locale lookup, the URI handler local, drag and deferred-commit helpers, resource
 * painters, override merging, breakpoints and message formatting. Composable tests copy values out
 * of setContent into local variables, then assert once the UI is idle, so no assertion runs inside
 * composition. The i18n registry is a shared object, so it is cleared after every test. The
 * deferred-commit tests move time with waitUntil or the rule's main clock.
 */
package xyz.valmevex.compose.nativeui

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.unit.dp
import kotlin.math.abs
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.painterResource
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import xyz.valmevex.compose.nativeui.core.LocalNativeExternalUriHandler
import xyz.valmevex.compose.nativeui.core.NativeBreakpoint
import xyz.valmevex.compose.nativeui.core.NativeDeferredCommit
import xyz.valmevex.compose.nativeui.core.NativeDragSession
import xyz.valmevex.compose.nativeui.core.NativeExternalUriHandler
import xyz.valmevex.compose.nativeui.components.rememberNativeResourcePainter
import xyz.valmevex.compose.nativeui.core.nativeBreakpointForWidth
import xyz.valmevex.compose.nativeui.core.nativeOnPointerEvent
import xyz.valmevex.compose.nativeui.core.rememberNativeDeferredCommit
import xyz.valmevex.compose.nativeui.generated.resources.Res
import xyz.valmevex.compose.nativeui.generated.resources.message_info
import xyz.valmevex.compose.nativeui.i18n.NativeI18nBundle
import xyz.valmevex.compose.nativeui.i18n.NativeI18nRegistry
import xyz.valmevex.compose.nativeui.i18n.NativeMessageFormat
import xyz.valmevex.compose.nativeui.theme.DarkPalette
import xyz.valmevex.compose.nativeui.theme.LightPalette
import xyz.valmevex.compose.nativeui.theme.NativeComponentThemeOverrides
import xyz.valmevex.compose.nativeui.theme.NativeConfig
import xyz.valmevex.compose.nativeui.theme.NativeConfigProvider
import xyz.valmevex.compose.nativeui.theme.NativeLocale
import xyz.valmevex.compose.nativeui.theme.NativePaletteOverrides
import xyz.valmevex.compose.nativeui.theme.NativePalette
import xyz.valmevex.compose.nativeui.theme.NativeResolvedConfig
import xyz.valmevex.compose.nativeui.theme.NativeTheme
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults
import xyz.valmevex.compose.nativeui.theme.NativeThemeOverrides
import xyz.valmevex.compose.nativeui.theme.applyOverrides
import xyz.valmevex.compose.nativeui.theme.buildSemanticTokens
import xyz.valmevex.compose.nativeui.theme.merge

class FoundationTest {
    /**
     * JUnit reads the rule through its getter, so the annotation must target the getter.
     */
    @get:Rule
    val rule = createComposeRule()

    /**
     * Without this, a locale registered by one test would still be there for the tests after it.
     */
    @After
    fun clearRegistry() = NativeI18nRegistry.clear()

    @Test
    fun themeAndConfigProviderHandPaletteAndTokensToContent() {
        // These start as null and are filled from inside composition. A `!!` below fails if the
        // content never ran.
        var light: NativePalette? = null
        var dark: NativePalette? = null
        var nested: NativeResolvedConfig? = null
        // Only primary is overridden, so every other palette field should come from the parent.
        val red = NativeConfig(themeOverrides = NativeThemeOverrides(paletteOverrides = NativePaletteOverrides(primary = Color.Red)))
        rule.setContent {
            NativeTheme(darkTheme = false) {
                light = NativeThemeDefaults.palette
                // The nested provider sits inside the light theme, so its override is merged onto
                // LightPalette.
                NativeConfigProvider(red) { nested = NativeThemeDefaults.config }
            }
            // A sibling theme in the same content resolves on its own, with no leak from the light
            // one.
            NativeTheme(darkTheme = true) { dark = NativeThemeDefaults.palette }
        }
        rule.waitForIdle()
        assertEquals(LightPalette, light)
        assertEquals(DarkPalette, dark)
        // The override is merged onto the parent: primary changes, the rest stays, tokens follow.
        assertEquals(Color.Red, nested!!.palette.primary)
        assertEquals(LightPalette.body, nested!!.palette.body)
        assertEquals(Color.Red, nested!!.semantic.button.primaryTone.accent)
    }

    @Test
    fun componentTextsComeInTheChosenLocaleWithFallback() {
        // The bundle defines confirm and createOption but no cancel text, which forces the
        // fallback path.
        NativeI18nRegistry.registerJson("fr-FR", """{"name":"fr-FR","dialog":{"confirm":"Valider"},"select":{"createOption":"Créer : {value}"}}""")
        var texts = emptyList<String>()
        rule.setContent {
            NativeTheme(config = NativeConfig(locale = NativeLocale.forLocaleTag("fr-FR"))) {
                val locale = NativeThemeDefaults.locale
                // createOptionLabel fills the {value} placeholder, so "x" should appear in the
                // French pattern.
                texts = listOf(locale.dialogConfirmText, locale.createOptionLabel("x"), locale.dialogCancelText)
            }
        }
        rule.waitForIdle()
        // Missing French keys fall back to the default locale's built-in text.
        assertEquals(listOf("Valider", "Créer : x", "取消"), texts)
        // The enUS text is different, which shows that the fr-FR fallback did not resolve to enUS.
        assertEquals("Cancel", NativeLocale.enUS().dialogCancelText)
    }

    @Test
    fun linkGoesThroughTheProvidedUriHandler() {
        val opened = mutableListOf<String>()
        // add returns true, so open reports success and also records each URI in order.
        val handler = object : NativeExternalUriHandler {
            override suspend fun open(uri: String): Boolean = opened.add(uri)
        }
        rule.setContent {
            // The handler is provided outside NativeTheme. The test passes only if the theme keeps
            // an outer handler rather than replacing it.
            CompositionLocalProvider(LocalNativeExternalUriHandler provides handler) {
                NativeTheme {
                    val uriHandler = LocalNativeExternalUriHandler.current
                    val scope = rememberCoroutineScope()
                    // open is a suspend function, so the click launches it in a remembered scope.
                    Text("docs", Modifier.clickable { scope.launch { uriHandler.open("https://example.org/docs") } })
                }
            }
        }
        rule.onNodeWithText("docs").performClick()
        rule.waitForIdle()
        assertEquals(listOf("https://example.org/docs"), opened)
    }

    @Test
    fun dragSessionAndDeferredCommitDoWhatCallersExpect() {
        // The session needs no composition and is driven by direct calls.
        val session = NativeDragSession<String>()
        // A move before begin is ignored, so dragInfo is still null.
        session.move(Offset(5f, 5f))
        assertNull(session.dragInfo())
        session.begin("row", Offset(1f, 2f))
        session.move(Offset(4f, 6f))
        // Only the displacement (3, 4) is compared, not the absolute positions.
        assertEquals(Offset(4f, 6f) - Offset(1f, 2f), session.dragInfo()!!.currentPosition - session.dragInfo()!!.startPosition)
        session.clear()
        assertFalse(session.active)

        // Snapshot state, so a write from the commit callback recomposes and feeds the new value
        // back in.
        var committed by mutableStateOf("a")
        var deferred: NativeDeferredCommit<String>? = null
        var presses = 0
        rule.setContent {
            NativeTheme {
                // This is reassigned on each recomposition, so the test always holds the current
                // instance.
                deferred = rememberNativeDeferredCommit(committed, delayMillis = 200) { committed = it }
                Text("press", Modifier.nativeOnPointerEvent(PointerEventType.Press) { _, _ -> presses++ })
            }
        }
        // One click should deliver exactly one Press event to the handler.
        rule.onNodeWithText("press").performClick()
        rule.runOnIdle { assertEquals(1, presses) }
        // requestCommit updates visualValue at once, before the 200 ms delay ends.
        rule.runOnIdle { deferred!!.requestCommit("b") }
        rule.runOnIdle {
            assertEquals("b", deferred!!.visualValue)
        }
        // The commit lands only after the delay, so this waits for the callback to write "b".
        rule.waitUntil(3_000) { committed == "b" }
        rule.runOnIdle {
            assertFalse(deferred!!.isCommitPending)
            // A cancelled edit is never committed and the visual value goes back.
            deferred!!.requestCommit("c")
        }
        // Cancelling happens in a later idle block, while the "c" commit is still pending.
        rule.runOnIdle { deferred!!.cancelPendingCommit() }
        // 500 ms is longer than the 200 ms delay, so a commit that had not been cancelled would
        // have fired by now.
        rule.mainClock.advanceTimeBy(500)
        rule.runOnIdle {
            assertEquals("b", committed)
            assertEquals("b", deferred!!.visualValue)
        }
    }

    @Test
    fun resourceDrawablePaints() {
        rule.setContent {
            NativeTheme {
                Row {
                    Image(painterResource(Res.drawable.message_info), null, Modifier.size(24.dp).testTag("icon"))
                    rememberNativeResourcePainter("drawable/message_success.svg")?.let {
                        Image(it, null, Modifier.size(24.dp).testTag("painted"))
                    }
                }
            }
        }
        // The painter loads asynchronously and yields null until it is ready. The node appears
        // only then, so this waits up to five seconds.
        rule.waitUntil(5_000) { rule.onAllNodesWithTag("painted").fetchSemanticsNodes().isNotEmpty() }
        listOf("icon" to Color(0xFF2080F0), "painted" to Color(0xFF18A058)).forEach { (tag, colour) ->
            val pixels = rule.onNodeWithTag(tag).captureToImage().toPixelMap()
            // The centre pixel of each 24 dp image is sampled and compared with the tolerance in
            // assertColor.
            assertColor(colour, pixels[pixels.width / 2, pixels.height / 2])
        }
    }

    @Test
    fun overridesMergeParentFirstAndKeepUnsetValues() {
        // Both overrides edit primaryTone, so a merge that dropped either side would lose one
        // colour.
        val parent = NativeComponentThemeOverrides(button = { it.copy(primaryTone = it.primaryTone.copy(accent = Color.Red)) })
        val child = NativeComponentThemeOverrides(button = { it.copy(primaryTone = it.primaryTone.copy(onSolid = Color.Blue)) })
        val merged = NativeThemeOverrides(componentThemeOverrides = parent).merge(NativeThemeOverrides(componentThemeOverrides = child))
        // The merged function is applied to the default light button tokens. Accent stays red only
        // if the parent override still runs before the child's.
        val tokens = merged.componentThemeOverrides!!.button!!(buildSemanticTokens(LightPalette).button)
        assertEquals(Color.Red, tokens.primaryTone.accent)
        assertEquals(Color.Blue, tokens.primaryTone.onSolid)
        // Only text is set, so every other palette field must equal LightPalette's.
        val palette = LightPalette.applyOverrides(NativePaletteOverrides(text = Color.Green))
        assertEquals(LightPalette.copy(text = Color.Green), palette)
    }

    @Test
    fun breakpointsHaveExclusiveUpperBounds() {
        // Each boundary value falls into the higher class: 639 is Compact but 640 is Medium, 1024
        // is Expanded and 1280 is Wide. Infinity also maps to Wide.
        assertEquals(
            listOf(NativeBreakpoint.Compact, NativeBreakpoint.Medium, NativeBreakpoint.Expanded, NativeBreakpoint.Wide, NativeBreakpoint.Wide),
            listOf(639.dp, 640.dp, 1024.dp, 1280.dp, androidx.compose.ui.unit.Dp.Infinity).map(::nativeBreakpointForWidth),
        )
    }

    @Test
    fun messageFormatAndBundleJsonRules() {
        // Each named placeholder is replaced from the map, and the Int 3 comes out as "3".
        assertEquals("3 files for Ann", NativeMessageFormat.format("{count} files for {who}", mapOf("count" to 3, "who" to "Ann"), "en-US"))
        // A malformed pattern goes to the fallback, which still fills the named placeholders.
        assertEquals("{oops Ann", NativeMessageFormat.format("{oops {who}", mapOf("who" to "Ann"), "en-US"))
        // The "name" field overrides the "xx" tag and is not kept as a message. Nested keys are
        // joined with dots, and the non-string "n" is dropped.
        val bundle = NativeI18nBundle.fromJson("xx", """{"name":"ja-JP","common":{"cancel":"キャンセル","n":1},"blank":"  "}""")
        assertEquals("ja-JP", bundle.localeTag)
        assertEquals(mapOf("common.cancel" to "キャンセル", "blank" to "  "), bundle.messages)
        // A blank stored message counts as absent, so the fallback is used.
        assertEquals("fb", bundle.message("blank", fallback = "fb"))
        // Truncated JSON throws rather than returning an empty bundle.
        assertTrue(runCatching { NativeI18nBundle.fromJson("xx", "{\"a\":") }.isFailure)
    }

    /**
     * Only RGB is compared, each channel within 0.02 on the 0 to 1 scale, and alpha is ignored, so
     * slight scaling or antialias blending still passes.
     */
    private fun assertColor(expected: Color, actual: Color) {
        assertTrue("expected $expected but was $actual",
            abs(expected.red - actual.red) < 0.02f && abs(expected.green - actual.green) < 0.02f && abs(expected.blue - actual.blue) < 0.02f)
    }

    @Test
    fun deferredCommitCommitsANullValue() {
        // A nullable type, so that null can be requested as a real value to commit.
        var committed: String? by mutableStateOf("a")
        var deferred: NativeDeferredCommit<String?>? = null
        rule.setContent {
            // With a zero delay the commit still goes through the pending path and its callback.
            deferred = rememberNativeDeferredCommit(committed, delayMillis = 0) { committed = it }
        }
        rule.runOnIdle { deferred!!.requestCommit(null) }
        // This ends only if null is committed as a value and not treated as nothing to commit.
        rule.waitUntil(3_000) { committed == null }
        rule.runOnIdle { assertFalse(deferred!!.isCommitPending) }
    }
}
