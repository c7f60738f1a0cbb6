/*
 * Tests the image components against real files written to a temporary folder. It covers loading
 * and the click-to-open preview, error slots and fallbacks, SVG rasterizing, stepping and closing
 * the preview, and grouped images. It also checks the toolbar action's zoom, rotate and resize
 * arithmetic. Preview tests press toolbar buttons through taggedToolbar, which wraps each rendered
 * action in a box tagged with the action's name. After closing, the tests advance the main clock
 * 600 ms before asserting that the preview is gone.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import xyz.valmevex.compose.nativeui.theme.NativeTheme

@OptIn(ExperimentalTestApi::class)
class LayoutImageTest {
    @get:Rule
    val rule = createComposeRule()

    /**
     * Holds each test's files; JUnit deletes the folder after the test.
     */
    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * Writes a blank ARGB PNG (40 by 20 unless told otherwise) and returns its absolute path;
     * names must be unique within a test, as newFile throws on an existing file.
     */
    private fun png(name: String, w: Int = 40, h: Int = 20): String {
        val file = tmp.newFile(name)
        ImageIO.write(BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB), "png", file)
        return file.absolutePath
    }

    // Tags the toolbar buttons so a test can press them; the scope only renders actions.
    private val taggedToolbar: @androidx.compose.runtime.Composable NativeImageToolbarScope.() -> Unit = {
        listOf(NativeImageToolbarAction.Prev, NativeImageToolbarAction.Next, NativeImageToolbarAction.Close).forEach {
            // Tags are the enum names, so tests look up "Prev", "Next" and "Close".
            Box(Modifier.testTag(it.name)) { renderAction(it) }
        }
    }

    @Test
    fun imageLoadsAndOpensPreviewOnClick() {
        val src = png("a.png")
        var loads = 0
        rule.setContent {
            NativeTheme(darkTheme = false) {
                // The alt text becomes the content description the test clicks below.
                NativeImage(src, Modifier.size(80.dp), alt = "Photo", onLoad = { loads++ }, renderToolbar = taggedToolbar)
            }
        }
        // Loading is asynchronous, so the test polls for up to five seconds for the single onLoad
        // call before it clicks.
        rule.waitUntil(5_000) { loads == 1 }
        // No preview exists until the image is clicked.
        rule.onNodeWithTag("Close").assertDoesNotExist()
        rule.onNodeWithContentDescription("Photo").performClick()
        rule.waitForIdle()
        rule.onNodeWithTag("Close").assertExists().performClick()
        // Closing does not remove the preview at once; the clock is advanced before the Close
        // button is expected to be gone.
        rule.mainClock.advanceTimeBy(600)
        rule.waitForIdle()
        rule.onNodeWithTag("Close").assertDoesNotExist()
    }

    @Test
    fun missingSourceShowsErrorSlotAndFallbackReportsBoth() {
        val events = mutableListOf<String>()
        val good = png("good.png")
        rule.setContent {
            NativeTheme(darkTheme = false) {
                Column {
                    // The missing file shows the error slot and fires onError.
                    NativeImage(File(tmp.root, "none.png").path, Modifier.size(40.dp), onError = { events += "error" }, error = { Text("Broken") })
                    // The rasterized image's primary source is missing, so it reports an error and
                    // then loads the fallback file.
                    NativeImageRasterized(File(tmp.root, "gone.png").path, Modifier.size(40.dp), fallbackSrc = good,
                        onLoad = { events += "fallback-load" }, onError = { events += "fallback-error" })
                }
            }
        }
        // Three events are expected: the plain image's error and the rasterized image's two. The
        // plain image's event may come before or between the other two, so the check below looks
        // only at the fallback ones.
        rule.waitUntil(5_000) { events.size == 3 }
        rule.onNodeWithText("Broken").assertExists()
        // The primary's failure is told before the fallback's load.
        assertEquals(listOf("fallback-error", "fallback-load"), events.filter { it.startsWith("fallback") })
    }

    @Test
    fun rasterizedDrawsSvgAtRequestedSize() {
        // A 10 by 10 red square with no viewBox, drawn here into a 64 by 64 raster.
        val svg = tmp.newFile("a.svg").apply {
            writeText("""<svg xmlns="http://www.w3.org/2000/svg" width="10" height="10"><rect width="10" height="10" fill="red"/></svg>""")
        }
        var loaded = false
        rule.setContent {
            NativeTheme(darkTheme = false) {
                NativeImageRasterized(svg.path, Modifier.size(40.dp), rasterSize = IntSize(64, 64), onLoad = { loaded = true })
            }
        }
        rule.waitUntil(5_000) { loaded }
        // Calling the loader directly shows the bitmap width follows rasterSize, not the SVG's own
        // width of 10.
        assertEquals(64, nativeImageLoadBitmap(svg.path, IntSize(64, 64))?.width)
    }

    @Test
    fun previewStepsWithWrapAndClosesOnEscape() {
        val srcs = listOf(png("1.png"), png("2.png"), png("3.png"))
        val currents = mutableListOf<Int>()
        val shows = mutableListOf<Boolean>()
        rule.setContent {
            NativeTheme(darkTheme = false) {
                NativeImagePreview(srcList = srcs, current = 0, defaultShow = true, onUpdateCurrent = { currents += it },
                    onUpdateShow = { shows += it }, renderToolbar = taggedToolbar)
            }
        }
        rule.waitForIdle()
        // Starting at 0, Prev wraps to the last index 2; two Next clicks give 0 and 1, and the
        // right arrow key steps to 2, which yields 2, 0, 1, 2.
        rule.onNodeWithTag("Prev").performClick()
        rule.onNodeWithTag("Next").performClick()
        rule.onNodeWithTag("Next").performClick()
        rule.onNodeWithTag("Next").performKeyInput { pressKey(Key.DirectionRight) }
        assertEquals(listOf(2, 0, 1, 2), currents)
        // Escape reports show as false exactly once, and after the clock advance the toolbar has
        // left the tree.
        rule.onNodeWithTag("Next").performKeyInput { pressKey(Key.Escape) }
        rule.mainClock.advanceTimeBy(600)
        rule.waitForIdle()
        assertEquals(listOf(false), shows)
        rule.onNodeWithTag("Next").assertDoesNotExist()
    }

    @Test
    fun groupOpensPreviewAtTheClickedImage() {
        val a = png("a.png")
        val b = png("b.png")
        val currents = mutableListOf<Int>()
        val shows = mutableListOf<Boolean>()
        rule.setContent {
            NativeTheme(darkTheme = false) {
                // The group registers the images inside it in order, so clicking B opens the
                // preview at index 1.
                NativeImageGroup(onUpdateCurrent = { currents += it }, onUpdateShow = { shows += it }, renderToolbar = taggedToolbar) {
                    Column {
                        NativeImage(a, Modifier.size(40.dp), alt = "A")
                        NativeImage(b, Modifier.size(40.dp), alt = "B")
                    }
                }
            }
        }
        rule.waitForIdle()
        rule.onNodeWithContentDescription("B").performClick()
        rule.waitForIdle()
        assertEquals(listOf(1), currents)
        assertEquals(listOf(true), shows)
        // Two images registered, so the toolbar offers stepping back to the first.
        rule.onNodeWithTag("Prev").performClick()
        assertEquals(listOf(1, 0), currents)
    }

    @Test
    fun overlayActionZoomsWithinBoundsRotatesAndResizesToOriginal() {
        val scale = mutableFloatStateOf(1f)
        val rotate = mutableFloatStateOf(0f)
        val offsetX = mutableFloatStateOf(500f)
        val offsetY = mutableFloatStateOf(0f)
        val current = mutableIntStateOf(0)
        // 2000 px wide in a 1032 px window (1000 px free after the 32 px bleed): fitted at 0.5.
        val result = NativeImageLoadResult(ImageBitmap(2000, 500))
        val container = IntSize(1032, 600)
        // Calls the overlay action directly with plain state holders, density 1 and an unconfined
        // scope, so any coroutine it launches starts at once on the calling thread.
        fun act(action: NativeImageToolbarAction) = nativeImagePreviewOverlayAction(
            null, null, null, {}, current, listOf("x"), {}, scale, rotate, offsetX, offsetY,
            mutableStateOf(false), result, Density(1f), container, CoroutineScope(Dispatchers.Unconfined), action,
        )
        // Original size means one image pixel per screen pixel: 1 divided by the 0.5 fit gives
        // scale 2, and the offset is reset to 0.
        act(NativeImageToolbarAction.ResizeToOriginalSize)
        assertEquals(2f, scale.floatValue, 1e-4f)
        assertEquals(0f, offsetX.floatValue)
        // With steps of 1.5, 2 becomes 3 and then would be 4.5, so the cap at 4 is reached on the
        // second step and holds for the rest.
        repeat(5) { act(NativeImageToolbarAction.ZoomIn) }
        // Capped at twice the original-size scale, as that is above 3.
        assertEquals(4f, scale.floatValue, 1e-4f)
        // Sets an offset far outside the image so that zooming out has to clamp it.
        offsetX.floatValue = 5000f
        act(NativeImageToolbarAction.ZoomOut)
        // Zooming out pulls the offset back: at 4/1.5 the image is 2667 px wide, so 817 px each way.
        assertEquals((2000f * 0.5f * 4f / 1.5f - 1032f) / 2f, offsetX.floatValue, 0.5f)
        // Six more steps down from 4/1.5 would end near 0.23, but scale stops at the fitted 0.5.
        repeat(6) { act(NativeImageToolbarAction.ZoomOut) }
        assertEquals(0.5f, scale.floatValue, 1e-4f)
        // Each counter-clockwise turn subtracts 90 degrees with no wrap to a positive angle: 0,
        // then -90, then -180.
        act(NativeImageToolbarAction.RotateCounterclockwise)
        act(NativeImageToolbarAction.RotateCounterclockwise)
        assertEquals(-180f, rotate.floatValue)
    }

    @Test
    fun svgWithoutViewBoxFillsTheRequestedRaster() {
        val svg = tmp.newFile("b.svg").apply {
            writeText("""<svg xmlns="http://www.w3.org/2000/svg" width="10" height="10"><rect width="10" height="10" fill="red"/></svg>""")
        }
        // Even without a viewBox the 10 by 10 drawing is scaled to the whole 64 by 64 raster, so a
        // pixel near the far corner is red.
        assertEquals(Color.Red, nativeImageLoadBitmap(svg.path, IntSize(64, 64))!!.toPixelMap()[60, 60])
    }
}
