/*
 * Maps an object-fit setting to a Compose ContentScale, reads image bytes from http, https or jar
 * URLs, file URIs or plain paths, saves an image through an AWT save dialog, and estimates an
 * SVG's pixel size. A download asks for the target first, then copies the source directly when it
 * resolves to a local file, and otherwise writes the bytes from nativeImageReadBytes. Failures
 * become null, false or a 256 by 256 fallback instead of exceptions.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.ui.layout.ContentScale
import java.awt.FileDialog
import java.awt.Frame
import java.io.ByteArrayInputStream
import java.io.File
import java.net.URI
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import javax.xml.parsers.DocumentBuilderFactory
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * ScaleDown maps to Inside, which only shrinks content larger than the bounds and never enlarges
 * it.
 */
internal fun NativeImageObjectFit.toContentScale(): ContentScale = when (this) {
    NativeImageObjectFit.Fill -> ContentScale.FillBounds
    NativeImageObjectFit.Contain -> ContentScale.Fit
    NativeImageObjectFit.Cover -> ContentScale.Crop
    NativeImageObjectFit.None -> ContentScale.None
    NativeImageObjectFit.ScaleDown -> ContentScale.Inside
}

// Last path segment of the source, then the plain file name, then a generic default.
private fun nativeImageSuggestedName(src: String): String =
    runCatching { URI(src).path.substringAfterLast('/') }
        .getOrNull()
        ?.takeIf { it.isNotBlank() }
        ?: File(src).name.takeIf { it.isNotBlank() }
        ?: "image"

/**
 * A file URI is turned into a File without an existence check, while a plain path must name an
 * existing regular file; a malformed URI gives null.
 */
private fun nativeImageFileFromSource(src: String): File? =
    runCatching {
        when {
            src.startsWith("file:", ignoreCase = true) -> File(URI(src))
            else -> File(src).takeIf { it.exists() && it.isFile }
        }
    }.getOrNull()

/**
 * Any failure, including a malformed URI or an IO error during the read, gives null instead of
 * throwing.
 */
internal fun nativeImageReadBytes(src: String): ByteArray? =
    runCatching {
        when {
            src.startsWith("http://", ignoreCase = true) || src.startsWith("https://", ignoreCase = true) ||
                src.startsWith("jar:", ignoreCase = true) ->
                URI(src).toURL().readBytes()
            src.startsWith("file:", ignoreCase = true) -> File(URI(src)).readBytes()
            else -> File(src).takeIf { it.exists() && it.isFile }?.readBytes()
        }
    }.getOrNull()

// Asks for a target file and copies a local source or writes the loaded bytes there.
internal suspend fun nativeImageDownload(src: String): Boolean = withContext(Dispatchers.IO) {
    // A cancelled dialog returns false before the source is touched.
    val target = nativeImageChooseSaveFile(nativeImageSuggestedName(src)) ?: return@withContext false
    val localFile = nativeImageFileFromSource(src)
    runCatching {
        target.parentFile?.mkdirs()
        // The existence check is needed here because file URIs come back from
        // nativeImageFileFromSource unchecked.
        if (localFile?.exists() == true) {
            Files.copy(localFile.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING)
            true
        } else {
            // An unreadable source returns false straight out of withContext, so nothing is
            // written to the target.
            val bytes = nativeImageReadBytes(src) ?: return@withContext false
            target.writeBytes(bytes)
            true
        }
    }.getOrDefault(false)
}

private fun nativeImageChooseSaveFile(suggestedFileName: String): File? {
    val dialog = FileDialog(null as Frame?, "Save Image", FileDialog.SAVE).apply {
        file = suggestedFileName
    }
    // A SAVE FileDialog is modal, so this blocks until the user closes it, and its file stays null
    // when the dialog is cancelled.
    dialog.isVisible = true
    val chosen = dialog.file?.let { File(dialog.directory, it) }
    dialog.dispose()
    return chosen
}

/**
 * For example, width="100" with no height and viewBox "0 0 200 50" gives an aspect of 4, so the
 * height becomes 100 / 4 = 25. Each side is then rounded and clamped to 1..4096.
 */
internal fun nativeImageReadSvgSize(bytes: ByteArray): NativeImageSvgSize {
    val fallback = NativeImageSvgSize(256, 256)
    return runCatching {
        val factory = DocumentBuilderFactory.newInstance().apply {
            isNamespaceAware = false
            isExpandEntityReferences = false
            // Block doctypes and external entities; parsers that lack a feature are left as they are.
            runCatching { setFeature("http://apache.org/xml/features/disallow-doctype-decl", true) }
            runCatching { setFeature("http://xml.org/sax/features/external-general-entities", false) }
            runCatching { setFeature("http://xml.org/sax/features/external-parameter-entities", false) }
        }
        val document = factory.newDocumentBuilder().parse(ByteArrayInputStream(bytes))
        val root = document.documentElement
        val widthAttr = nativeImageParseSvgLength(root.getAttribute("width"))
        val heightAttr = nativeImageParseSvgLength(root.getAttribute("height"))
        // Tokens that are not numbers are dropped, which shifts the positions of the later values,
        // so indexes 2 and 3 are read as width and height only when all four values parse.
        val viewBox = root.getAttribute("viewBox")
            .trim()
            .split(Regex("[,\\s]+"))
            .mapNotNull { it.toFloatOrNull() }
        val viewWidth = viewBox.getOrNull(2)?.takeIf { it > 0f }
        val viewHeight = viewBox.getOrNull(3)?.takeIf { it > 0f }
        val aspect = if (viewWidth != null && viewHeight != null) viewWidth / viewHeight else null
        // A missing dimension is derived from the other one and the viewBox ratio when possible.
        val width = widthAttr ?: if (heightAttr != null && aspect != null) heightAttr * aspect else viewWidth ?: fallback.width.toFloat()
        val height = heightAttr ?: if (widthAttr != null && aspect != null) widthAttr / aspect else viewHeight ?: fallback.height.toFloat()
        NativeImageSvgSize(
            width.roundToInt().coerceIn(1, 4096),
            height.roundToInt().coerceIn(1, 4096),
        )
    }.getOrDefault(fallback)
}

// Reads the leading number of an SVG length; percentages and non-positive values give null.
private fun nativeImageParseSvgLength(raw: String?): Float? {
    val value = raw?.trim() ?: ""
    if (value.isEmpty() || value.endsWith("%")) return null
    // For example, "12.5px" yields 12.5 and "-3" yields null; only the first number in the string
    // is used.
    return Regex("[-+]?\\d*\\.?\\d+")
        .find(value)
        ?.value
        ?.toFloatOrNull()
        ?.takeIf { it > 0f }
}
