/*
 * Tests the twemoji module against its bundled manifest: look-ups by name, codepoint and HTTP
 * status, and the install bootstrap. For the bootstrap it checks both the source-tree case and a
 * first install, repeat and update in a temp home. It also checks that a zip entry escaping the
 * target is refused, and that an image actually paints. NativeTwemoji is a shared object, so the
 * install test swaps the user.dir and user.home properties and resets the install root in finally,
 * keeping later tests unaffected.
 */
package xyz.valmevex.compose.nativetwemoji

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.lang.reflect.InvocationTargetException
import java.nio.file.Files
import java.nio.file.Path
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import kotlin.math.abs
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test

class NativeTwemojiTest {
    /**
     * The annotation targets the getter because JUnit 4 needs a public rule member. Only the
     * painting test uses the rule.
     */
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun lookUpReadsTheManifest() {
        // The manifest holds four entries, all in the single pack "twemoji".
        assertEquals(4, NativeTwemoji.all.size)
        assertEquals(listOf("twemoji"), NativeTwemoji.packs)
        assertEquals("twemoji/svg/1f914.svg", NativeTwemoji.get("twemoji:1f914")?.resourcePath)
        assertEquals("1f375", NativeTwemoji.codepoint("1f375")?.name)
        // Each status maps to a fixed name, checked in order against the list.
        assertEquals(
            listOf("1f91a", "1f914", "1f375", "1f635"),
            listOf(403, 404, 418, 500).map { NativeTwemoji.resultStatus(it)?.name },
        )
        // Unmapped statuses, unknown codepoints and a foreign pack prefix all return null rather
        // than throwing.
        assertNull(NativeTwemoji.resultStatus(200))
        assertNull(NativeTwemoji.codepoint("ffff"))
        assertNull(NativeTwemoji.get("other:1f914"))
    }

    @Test
    fun installUsesDevelopmentResourcesInTheSourceTree() {
        // With the default working directory, the bootstrap finds the source tree's resources. It
        // reports version "dev" and extracts nothing.
        val result = runBlocking { NativeTwemojiBootstrap.ensureInstalled("nativeTwemoji-test-dev") }
        assertEquals("dev", result.version)
        assertFalse(result.installedNow)
        assertTrue(result.installRoot.endsWith("nativeTwemoji/src/desktopMain/resources"))
    }

    @Test
    fun installExtractsOnFirstRunAndUpdatesOnNewVersion() {
        val temp = Files.createTempDirectory("twemoji-test")
        val oldDir = System.getProperty("user.dir")
        val oldHome = System.getProperty("user.home")
        // Moving the working directory out of the source tree stops the dev resources from being
        // found. Pointing home at the temp directory sends the extraction into a throwaway cache.
        System.setProperty("user.dir", Files.createDirectories(temp.resolve("work")).toString())
        System.setProperty("user.home", temp.resolve("home").toString())
        try {
            // Collects every progress callback from one blocking install run, so each run's phases
            // can be checked on their own.
            fun install(): Pair<NativeTwemojiInstallResult, List<NativeTwemojiBootstrapProgress>> {
                val progress = mutableListOf<NativeTwemojiBootstrapProgress>()
                return runBlocking { NativeTwemojiBootstrap.ensureInstalled("app") { progress += it } } to progress
            }

            val (first, firstProgress) = install()
            assertTrue(first.installedNow)
            assertEquals(temp.resolve("home/.cache/app/nativeTwemoji"), first.installRoot)
            assertTrue(Files.isRegularFile(first.installRoot.resolve("twemoji/svg/1f91a.svg")))
            assertTrue(firstProgress.any { it.phase == "Extracting twemoji library" })
            // The last progress report must be exactly 1f, signalling completion.
            assertEquals(1f, firstProgress.last().progress)
            assertEquals("1f635", NativeTwemoji.resultStatus(500)?.name)

            // The same version is already installed, so nothing is extracted.
            val (second, secondProgress) = install()
            assertFalse(second.installedNow)
            assertTrue(secondProgress.none { it.phase == "Extracting twemoji library" })

            // Overwriting the version marker makes the stored version differ. The next run then
            // reinstalls and reports the "Updating" phase instead of "Extracting".
            Files.writeString(first.installRoot.resolve(".twemoji.version"), "0")
            val (third, thirdProgress) = install()
            assertTrue(third.installedNow)
            assertTrue(thirdProgress.any { it.phase == "Updating twemoji library" })
        } finally {
            System.setProperty("user.dir", oldDir)
            System.setProperty("user.home", oldHome)
            // Clears the install root set by the runs above, so later tests don't resolve
            // resources from the temp directory.
            NativeTwemoji.configureInstallRoot(null)
        }
    }

    @Test
    fun zipEntryEscapingTheTargetIsRefused() {
        // Builds an in-memory zip with one entry whose name climbs out of the target directory.
        val bytes = ByteArrayOutputStream().also { out ->
            ZipOutputStream(out).use { it.putNextEntry(ZipEntry("../escaped.svg")); it.write(1) }
        }.toByteArray()
        val target = Files.createTempDirectory("twemoji-escape").resolve("root")
        val zip = ZipInputStream(ByteArrayInputStream(bytes))
        // extractEntry is private, so it is reached by reflection with access forced on.
        val extractEntry = NativeTwemojiBootstrap::class.java.getDeclaredMethod(
            "extractEntry", ZipInputStream::class.java, ZipEntry::class.java, Path::class.java,
        ).apply { isAccessible = true }
        // Reflection wraps whatever the method throws in InvocationTargetException, which is why
        // the check looks at targetException.
        val error = runCatching { extractEntry.invoke(NativeTwemojiBootstrap, zip, zip.nextEntry, target) }
            .exceptionOrNull()
        assertTrue((error as? InvocationTargetException)?.targetException is IllegalArgumentException)
        // The refusal must happen before any bytes are written beside the target.
        assertFalse(Files.exists(target.resolveSibling("escaped.svg")))
    }

    @Test
    fun imagePaintsTheEmoji() {
        val tea = NativeTwemoji.codepoint("1f375")!!
        rule.setContent { NativeTwemojiImage(tea) }
        // The image's content description is the emoji name, which lets the node be found.
        val pixels = rule.onNodeWithContentDescription("1f375").captureToImage().toPixelMap()
        val center = pixels[pixels.width / 2, pixels.height / 2]
        val expected = Color(0xFF77B255)
        // The sum of RGB channel differences must stay under 0.05, allowing for antialiasing at
        // the centre pixel.
        assertTrue("$center", abs(center.red - expected.red) + abs(center.green - expected.green) + abs(center.blue - expected.blue) < 0.05f)
    }
}
