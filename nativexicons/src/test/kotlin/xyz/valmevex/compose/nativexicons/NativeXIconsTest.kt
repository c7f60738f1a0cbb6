/*
 * Checks the icon catalogue against the three shipped icons, then checks rendered pixels.
 * assertCenter captures a tagged node and samples its middle pixel, so each test passes only when
 * the Add glyph's fill covers the center. Tint is checked both when given explicitly and when
 * inherited from LocalContentColor, and the painter is checked for keeping a half-transparent
 * tint's alpha.
 */
package xyz.valmevex.compose.nativexicons

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.unit.dp
import kotlin.math.abs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test

class NativeXIconsTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun lookUpFindsTheShippedIcons() {
        // all keeps manifest order, while packs come back sorted without duplicates: two material
        // icons and one fluent give fluent, then material.
        assertEquals(listOf("material:Add", "material:Stop", "fluent:Circle"), NativeXIcons.all.map { it.key })
        assertEquals(listOf("fluent", "material"), NativeXIcons.packs)
        assertEquals("xicons/fluent/Circle.svg", NativeXIcons.get("fluent:Circle")?.resourcePath)
        // A key that is not in the manifest gives null rather than throwing.
        assertNull(NativeXIcons.get("material:Missing"))
    }

    @Test
    fun iconPaintsInItsTintOrTheContentColor() {
        val add = NativeXIcons.get("material:Add")!!
        rule.setContent {
            Row {
                // The first icon has an explicit red tint; the second has none and must take blue
                // from LocalContentColor.
                NativeXIcon(add, Modifier.testTag("tinted"), tint = Color.Red)
                CompositionLocalProvider(LocalContentColor provides Color.Blue) {
                    NativeXIcon(add, Modifier.testTag("inherited"))
                }
            }
        }
        assertCenter("tinted", Color.Red)
        assertCenter("inherited", Color.Blue)
    }

    private fun assertCenter(tag: String, expected: Color) {
        val pixels = rule.onNodeWithTag(tag).captureToImage().toPixelMap()
        val center = pixels[pixels.width / 2, pixels.height / 2]
        // Sums the absolute channel differences; for example, a sample of (0.98, 0.01, 0.01)
        // against red differs by 0.04 and passes.
        assertTrue("$tag: $center", abs(center.red - expected.red) + abs(center.green - expected.green) + abs(center.blue - expected.blue) < 0.05f)
    }

    @Test
    fun painterKeepsTheTintAlpha() {
        rule.setContent {
            Box(Modifier.background(Color.White)) {
                // Red at alpha 0.5 over white blends to (1, 0.5, 0.5), so the center shows pink
                // only if the painter draws at the tint's alpha.
                rememberNativeXIconPainter(NativeXIcons.get("material:Add")!!.resourcePath, Color.Red.copy(alpha = 0.5f))?.let {
                    Image(it, null, Modifier.size(24.dp).testTag("half"))
                }
            }
        }
        assertCenter("half", Color(1f, 0.5f, 0.5f))
    }
}
