package xyz.valmevex.compose.nativexicons

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.skiaCanvas
import java.nio.file.Files
import java.nio.file.Path
import kotlinx.coroutines.runBlocking
import org.jetbrains.skia.Data
import org.jetbrains.skia.svg.SVGDOM
import org.jetbrains.skia.svg.SVGLength
import org.jetbrains.skia.svg.SVGLengthUnit

/** Directory to load icon files from, or `null` for the bundled zip. */
@Volatile
private var nativeXIconsInstallRoot: Path? = null

public fun nativeXIconsConfigureInstallRoot(root: Any?) {
    nativeXIconsInstallRoot = root?.let { Path.of(it.toString()).toAbsolutePath().normalize() }
}

// The key names the file that is read, so a manifest installed under a new root is read afresh.
public fun nativeXIconsManifestCacheKey(path: String): String =
    nativeXIconsInstalledFile(path)?.let { "file:$it" } ?: "bundle:$path"

public fun nativeXIconsReadManifestLines(path: String): List<String> =
    nativeXIconsBytes(path)?.decodeToString()?.lines().orEmpty()

/** The lines of the shipped xicons/manifest.tsv. */
internal val nativeXIconsGeneratedManifestLines: List<String> = listOf(
    "material\tAdd\txicons/material/Add.svg",
    "material\tStop\txicons/material/Stop.svg",
    "fluent\tCircle\txicons/fluent/Circle.svg",
)

@Composable
public fun rememberNativeXIconPainter(resourcePath: String, tint: Color = Color.Black): Painter? {
    val installRoot = nativeXIconsInstallRoot
    return remember(resourcePath, tint, installRoot) {
        // Missing bytes or an SVG that does not parse give a null painter, so a bad icon draws nothing.
        val bytes = nativeXIconsBytes(resourcePath) ?: return@remember null
        runCatching {
            // Icons use "currentColor" for their fill, so substitute the requested tint before parsing.
            val svg = bytes.decodeToString().replace("currentColor", tint.toSvgColor())
            NativeXIconsSvgPainter(SVGDOM(Data.makeFromBytes(svg.encodeToByteArray())), tint.alpha)
        }.getOrNull()
    }
}

private fun nativeXIconsInstalledFile(path: String): Path? =
    nativeXIconsInstallRoot?.resolve(path.trimStart('/'))?.takeIf(Files::isRegularFile)

// An installed file wins; otherwise the bytes come from the bundled zip.
private fun nativeXIconsBytes(path: String): ByteArray? =
    nativeXIconsInstalledFile(path)?.let(Files::readAllBytes)
        ?: runBlocking { NativeXIconsAndroidBundle.bytes(path) }

private fun Color.toSvgColor(): String {
    val red = (this.red * 255).toInt().coerceIn(0, 255)
    val green = (this.green * 255).toInt().coerceIn(0, 255)
    val blue = (this.blue * 255).toInt().coerceIn(0, 255)
    return "#%02x%02x%02x".format(red, green, blue)
}

/**
 * Paints an [SVGDOM] at the draw size; its intrinsic size is the view box.
 */
private class NativeXIconsSvgPainter(private val svgDom: SVGDOM, private val tintAlpha: Float = 1f) : Painter() {
    private val root = svgDom.root

    override val intrinsicSize: Size =
        root?.viewBox?.let { Size(it.width, it.height) } ?: Size.Unspecified

    override fun DrawScope.onDraw() = drawIntoCanvas { canvas ->
        root?.width = SVGLength(size.width, SVGLengthUnit.PX)
        root?.height = SVGLength(size.height, SVGLengthUnit.PX)
        if (tintAlpha < 1f) canvas.saveLayer(Rect(Offset.Zero, size), Paint().apply { alpha = tintAlpha })
        svgDom.render(canvas.skiaCanvas)
        if (tintAlpha < 1f) canvas.restore()
    }
}
