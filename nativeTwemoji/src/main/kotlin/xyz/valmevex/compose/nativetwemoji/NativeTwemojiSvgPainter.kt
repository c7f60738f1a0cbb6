/*
 * Draws a parsed SVG document as a Compose painter that reports the SVG's own size, scaled by
 * density, and stretches it to fill whatever area it is drawn into. On construction the painter
 * reads the root's width and height in pixels and adds a viewBox if the root has none. Each draw
 * overwrites the root's width, height and aspect-ratio setting before rendering, so the shared DOM
 * changes on every draw.
 */
package xyz.valmevex.compose.nativetwemoji

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.geometry.isSpecified
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.skiaCanvas
import androidx.compose.ui.unit.Density
import org.jetbrains.skia.Rect
import org.jetbrains.skia.svg.SVGDOM
import org.jetbrains.skia.svg.SVGLength
import org.jetbrains.skia.svg.SVGLengthUnit
import org.jetbrains.skia.svg.SVGPreserveAspectRatio
import org.jetbrains.skia.svg.SVGPreserveAspectRatioAlign

/**
 * Paints an [SVGDOM], stretched to the draw size.
 */
internal class NativeTwemojiSvgPainter(
    private val svgDom: SVGDOM,
    private val density: Density,
) : Painter() {

    private val root = svgDom.root
    /**
     * A missing dimension counts as 0, and only both being 0 gives Unspecified, so a 24x0 root
     * still gives Size(24, 0).
     */
    private val defaultSizePx = run {
        val width = root?.width?.withUnit(SVGLengthUnit.PX)?.value ?: 0f
        val height = root?.height?.withUnit(SVGLengthUnit.PX)?.value ?: 0f

        if (width == 0f && height == 0f) Size.Unspecified else Size(width, height)
    }

    /**
     * The draw-time width and height only rescale the content through a viewBox, so a 36x36 root
     * gets a viewBox of 0,0,36,36.
     */
    init {
        if (root?.viewBox == null && defaultSizePx.isSpecified) {
            root?.viewBox = Rect.makeXYWH(0f, 0f, defaultSizePx.width, defaultSizePx.height)
        }
    }

    /**
     * For example, a 36x36 root at density 2 reports 72x72.
     */
    override val intrinsicSize: Size
        get() = if (defaultSizePx.isSpecified) defaultSizePx * density.density else Size.Unspecified

    override fun DrawScope.onDraw() = drawIntoCanvas { canvas ->
        root?.width = SVGLength(size.width, SVGLengthUnit.PX)
        root?.height = SVGLength(size.height, SVGLengthUnit.PX)
        // NONE lets each axis stretch on its own instead of keeping the aspect ratio.
        root?.preserveAspectRatio = SVGPreserveAspectRatio(SVGPreserveAspectRatioAlign.NONE)

        svgDom.render(canvas.skiaCanvas)
    }
}
