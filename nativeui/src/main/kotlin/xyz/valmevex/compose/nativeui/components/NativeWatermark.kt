/*
 * Draws a tiled text or image watermark over Compose content, using Skia for image decoding and
 * SVG rendering. NativeWatermark draws a layer in its own Box, above an optional slot. When it is
 * fullscreen, has no slot and a NativeWatermarkOverlayHost is above it, it registers a spec with
 * the host state instead, and the host draws every registered layer after its own content.
 * NativeWatermarkLayer measures the text lines and loads any image off the main thread. On each
 * draw it repeats drawNativeWatermarkTile over a grid that reaches past the canvas when rotation
 * is used.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.text.selection.DisableSelection
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.jetbrains.skia.Data
import org.jetbrains.skia.Image
import org.jetbrains.skia.Rect
import org.jetbrains.skia.Surface
import org.jetbrains.skia.svg.SVGDOM
import org.jetbrains.skia.svg.SVGLength
import org.jetbrains.skia.svg.SVGLengthUnit
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults
import java.io.File
import java.net.URI
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.ceil
import kotlin.math.roundToInt
import kotlin.io.readBytes

/**
 * Process-wide counter that gives each hosted layer a distinct id; incrementAndGet makes the first
 * id 1, and the host uses ids to break zIndex ties.
 */
private val nativeWatermarkLayerId = AtomicLong()

/**
 * A null value means no host is above, so a fullscreen NativeWatermark falls back to drawing in
 * its own Box.
 */
private val LocalNativeWatermarkOverlayHostState =
  staticCompositionLocalOf<NativeWatermarkOverlayHostState?> { null }

@Composable
fun rememberNativeWatermarkOverlayHostState(): NativeWatermarkOverlayHostState {
  // remember keeps one state object for this call site across recompositions, so registered layers
  // are not lost.
  return remember { NativeWatermarkOverlayHostState() }
}

@Composable
fun NativeWatermarkOverlayHost(
  modifier: Modifier = Modifier,
  state: NativeWatermarkOverlayHostState = rememberNativeWatermarkOverlayHostState(),
  content: @Composable BoxScope.() -> Unit,
) {
  CompositionLocalProvider(LocalNativeWatermarkOverlayHostState provides state) {
    Box(modifier = modifier) {
      content()
      // Layers are emitted after content, so they paint above it; for example, two layers with
      // zIndex 10 and ids 3 and 5 are drawn 3 first, then 5.
      state.layers.values
        .sortedWith(compareBy<NativeWatermarkOverlaySpec> { it.zIndex }.thenBy { it.id })
        .forEach { spec ->
          NativeWatermarkLayer(
            content = spec.content,
            image = spec.image,
            debug = spec.debug,
            cross = spec.cross,
            width = spec.width,
            height = spec.height,
            xGap = spec.xGap,
            yGap = spec.yGap,
            xOffset = spec.xOffset,
            yOffset = spec.yOffset,
            rotate = spec.rotate,
            globalRotate = spec.globalRotate,
            textAlign = spec.textAlign,
            fontSize = spec.fontSize,
            fontFamily = spec.fontFamily,
            fontStyle = spec.fontStyle,
            fontWeight = spec.fontWeight,
            fontColor = spec.fontColor,
            lineHeight = spec.lineHeight,
            imageWidth = spec.imageWidth,
            imageHeight = spec.imageHeight,
            imageOpacity = spec.imageOpacity,
            modifier = Modifier.matchParentSize().zIndex(spec.zIndex),
          )
        }
    }
  }
}

@Composable
fun NativeWatermark(
  modifier: Modifier = Modifier,
  content: String? = null,
  image: String? = null,
  cross: Boolean = false,
  debug: Boolean = false,
  fullscreen: Boolean = false,
  width: Dp = 32.dp,
  height: Dp = 32.dp,
  zIndex: Float = 10f,
  xGap: Dp = 0.dp,
  yGap: Dp = 0.dp,
  xOffset: Dp = 0.dp,
  yOffset: Dp = 0.dp,
  rotate: Float = 0f,
  globalRotate: Float = 0f,
  textAlign: NativeWatermarkTextAlign = NativeWatermarkTextAlign.Left,
  selectable: Boolean = true,
  fontSize: Dp = 14.dp,
  fontFamily: FontFamily? = null,
  fontStyle: NativeWatermarkFontStyle = NativeWatermarkFontStyle.Normal,
  fontWeight: Int = 400,
  fontColor: Color? = null,
  lineHeight: Dp = 14.dp,
  imageWidth: Dp? = null,
  imageHeight: Dp? = null,
  imageOpacity: Float = 1f,
  contentSlot: (@Composable BoxScope.() -> Unit)? = null,
) {
  // The slot is emitted first and the layer second, sized to the Box, so the watermark paints over
  // the slot; with selectable false the slot is wrapped in DisableSelection.
  val baseContent: @Composable BoxScope.() -> Unit = {
    if (contentSlot != null) {
      if (selectable) {
        contentSlot()
      } else {
        DisableSelection { contentSlot() }
      }
    }
    NativeWatermarkLayer(
      content = content,
      image = image,
      debug = debug,
      cross = cross,
      width = width,
      height = height,
      xGap = xGap,
      yGap = yGap,
      xOffset = xOffset,
      yOffset = yOffset,
      rotate = rotate,
      globalRotate = globalRotate,
      textAlign = textAlign,
      fontSize = fontSize,
      fontFamily = fontFamily,
      fontStyle = fontStyle,
      fontWeight = fontWeight,
      fontColor = fontColor,
      lineHeight = lineHeight,
      imageWidth = imageWidth,
      imageHeight = imageHeight,
      imageOpacity = imageOpacity,
      modifier = Modifier.matchParentSize(),
    )
  }

  // Only a fullscreen watermark without a slot can go to a host; a slot always stays in its own
  // local Box.
  if (fullscreen && contentSlot == null) {
    val hostState = LocalNativeWatermarkOverlayHostState.current
    if (hostState != null) {
      // The remembered id stays fixed across recompositions, so each new spec goes to upsert under
      // the same id.
      val layerId = remember { nativeWatermarkLayerId.incrementAndGet() }
      val spec = NativeWatermarkOverlaySpec(
        id = layerId,
        content = content,
        image = image,
        cross = cross,
        debug = debug,
        width = width,
        height = height,
        zIndex = zIndex,
        xGap = xGap,
        yGap = yGap,
        xOffset = xOffset,
        yOffset = yOffset,
        rotate = rotate,
        globalRotate = globalRotate,
        textAlign = textAlign,
        fontSize = fontSize,
        fontFamily = fontFamily,
        fontStyle = fontStyle,
        fontWeight = fontWeight,
        fontColor = fontColor,
        lineHeight = lineHeight,
        imageWidth = imageWidth,
        imageHeight = imageHeight,
        imageOpacity = imageOpacity,
      )
      // SideEffect runs after every successful composition, so the host is handed the newest spec
      // without being changed during composition itself.
      SideEffect {
        hostState.upsert(spec)
      }
      // Keyed on host and id, so if the host changes, the old host's entry is removed before
      // registering continues on the new one.
      DisposableEffect(hostState, layerId) {
        onDispose { hostState.remove(layerId) }
      }
      // Nothing is emitted here and the modifier is not used; the host draws this layer.
      return
    }
    // Without a host the watermark fills the available space locally.
    Box(
      modifier = modifier.fillMaxSize().zIndex(zIndex),
      content = baseContent,
    )
  } else {
    // A non-fullscreen watermark keeps the caller's modifier size; fullscreen with a slot adds
    // fillMaxSize.
    Box(
      modifier = modifier.then(if (fullscreen) Modifier.fillMaxSize() else Modifier).zIndex(zIndex),
      content = baseContent,
    )
  }
}

@Composable
private fun NativeWatermarkLayer(
  content: String?,
  image: String?,
  debug: Boolean,
  cross: Boolean,
  width: Dp,
  height: Dp,
  xGap: Dp,
  yGap: Dp,
  xOffset: Dp,
  yOffset: Dp,
  rotate: Float,
  globalRotate: Float,
  textAlign: NativeWatermarkTextAlign,
  fontSize: Dp,
  fontFamily: FontFamily?,
  fontStyle: NativeWatermarkFontStyle,
  fontWeight: Int,
  fontColor: Color?,
  lineHeight: Dp,
  imageWidth: Dp?,
  imageHeight: Dp?,
  imageOpacity: Float,
  modifier: Modifier,
) {
  // The theme token supplies the color and font family when the caller passes null.
  val token = NativeThemeDefaults.semantic.watermark
  val textMeasurer = rememberTextMeasurer()
  val density = LocalDensity.current
  // split always returns at least one element, so null or empty content yields one empty line and
  // textLayouts is never empty.
  val lines = remember(content) { content.orEmpty().split('\n') }
  val resolvedFontColor = fontColor ?: token.fontColor
  // Font size and line height are given in Dp and converted to sp with the current density.
  val fontSizeSp = with(density) { fontSize.toSp() }
  val lineHeightSp = with(density) { lineHeight.toSp() }
  val resolvedFontFamily = fontFamily ?: token.fontFamily
  val resolvedFontWeight = FontWeight(fontWeight)
  val textStyle = TextStyle(
    color = resolvedFontColor,
    fontSize = fontSizeSp,
    fontWeight = resolvedFontWeight,
    fontStyle = fontStyle.toComposeFontStyle(),
    fontFamily = resolvedFontFamily,
    textAlign = textAlign.toComposeTextAlign(),
    lineHeight = lineHeightSp,
  )
  // Text is measured again only when the lines or the style change; keys compare by equality.
  val textLayouts = remember(lines, textStyle) {
    lines.map { line -> textMeasurer.measure(AnnotatedString(line), textStyle) }
  }

  // Keyed on image, so a new source resets the bitmap to null and the old image is not shown while
  // the new one loads.
  var imageBitmap by remember(image) { mutableStateOf<ImageBitmap?>(null) }
  // The effect is cancelled and restarted when image changes; the blocking read and decode run on
  // Dispatchers.IO.
  LaunchedEffect(image) {
    imageBitmap = if (image.isNullOrBlank()) {
      null
    } else {
      withContext(Dispatchers.IO) { nativeWatermarkLoadBitmap(image) }
    }
  }

  // Sizes are clamped to at least 1px so the tile counts below never divide by zero; for example,
  // width 32dp with xGap 0 at density 2 gives a 64px tile.
  Canvas(
    modifier = modifier,
    onDraw = {
      val markWidth = width.toPx().coerceAtLeast(1f)
      val markHeight = height.toPx().coerceAtLeast(1f)
      val tileWidth = (width + xGap).toPx().coerceAtLeast(1f)
      val tileHeight = (height + yGap).toPx().coerceAtLeast(1f)
      val xOffsetPx = xOffset.toPx()
      val yOffsetPx = yOffset.toPx()
      val imageResolved = imageBitmap
      val imageConfigured = !image.isNullOrBlank()
      // A configured image replaces the text, even while it is still loading.
      val text = if (imageConfigured) "" else content.orEmpty()
      val displaySize = imageResolved?.let { bitmap ->
        nativeWatermarkImageSize(
          bitmap = bitmap,
          imageWidth = imageWidth?.toPx(),
          imageHeight = imageHeight?.toPx(),
        )
      }

      if (text.isBlank() && imageResolved == null && !debug) return@Canvas

      withTransform({
        // The whole grid rotates about the canvas center.
        if (globalRotate != 0f) {
          rotate(degrees = globalRotate, pivot = center)
        }
      }) {
        // Tile beyond the canvas bounds so rotated marks still cover the edges.
        val rotationBleed = when {
          // The grid reaches 1.42 times the longer side past every edge; for an 800x600 canvas
          // that is 1136px, so the grid covers 3072 by 2872px.
          globalRotate != 0f -> maxOf(size.width, size.height) * 1.42f
          rotate != 0f || cross -> maxOf(size.width, size.height) * 0.5f
          else -> 0f
        }
        val startX = -rotationBleed
        val startY = -rotationBleed
        // For example, 800px wide with no bleed and a 64px tile gives ceil(12.5) = 13 columns;
        // with the 1136px bleed it gives 48.
        val cols = ceil((size.width + rotationBleed * 2f) / tileWidth).toInt().coerceAtLeast(1)
        val rows = ceil((size.height + rotationBleed * 2f) / tileHeight).toInt().coerceAtLeast(1)
        // Lines are stacked by this fixed step, not by each layout's measured height.
        val lineHeightPx = lineHeight.toPx()
        for (row in 0 until rows) {
          for (col in 0 until cols) {
            val tileTopLeft = Offset(
              x = startX + col * tileWidth,
              y = startY + row * tileHeight,
            )
            drawNativeWatermarkTile(
              topLeft = tileTopLeft,
              markWidth = markWidth,
              markHeight = markHeight,
              debug = debug,
              rotate = rotate,
              xOffsetPx = xOffsetPx,
              yOffsetPx = yOffsetPx,
              content = text,
              textLayouts = textLayouts,
              lineHeightPx = lineHeightPx,
              textAlign = textAlign,
              imageBitmap = imageResolved,
              imageSize = displaySize,
              imageOpacity = imageOpacity,
            )
            // Cross mode draws a second mark shifted by half a mark in each direction from the
            // tile corner, always without debug outlines.
            if (cross) {
              drawNativeWatermarkTile(
                topLeft = tileTopLeft + Offset(markWidth / 2f, markHeight / 2f),
                markWidth = markWidth,
                markHeight = markHeight,
                debug = false,
                rotate = rotate,
                xOffsetPx = xOffsetPx,
                yOffsetPx = yOffsetPx,
                content = text,
                textLayouts = textLayouts,
                lineHeightPx = lineHeightPx,
                textAlign = textAlign,
                imageBitmap = imageResolved,
                imageSize = displaySize,
                imageOpacity = imageOpacity,
              )
            }
          }
        }
      }
    },
  )
}

/**
 * Draws one mark: an optional gray unrotated outline, then the image or the text lines rotated
 * about the tile corner. An image, when present, is drawn instead of text.
 */
private fun DrawScope.drawNativeWatermarkTile(
  topLeft: Offset,
  markWidth: Float,
  markHeight: Float,
  debug: Boolean,
  rotate: Float,
  xOffsetPx: Float,
  yOffsetPx: Float,
  content: String,
  textLayouts: List<TextLayoutResult>,
  lineHeightPx: Float,
  textAlign: NativeWatermarkTextAlign,
  imageBitmap: ImageBitmap?,
  imageSize: Size?,
  imageOpacity: Float,
) {
  if (debug) {
    drawRect(
      color = Color.Gray,
      topLeft = topLeft,
      size = Size(width = markWidth, height = markHeight),
      style = Stroke(width = 1f),
    )
  }
  withTransform({
    rotate(degrees = rotate, pivot = topLeft)
  }) {
    // drawImage takes integer offsets, so the shifted corner is rounded.
    val contentTopLeft =
      IntOffset(
        x = (topLeft.x + xOffsetPx).roundToInt(),
        y = (topLeft.y + yOffsetPx).roundToInt(),
      )

    // The image is scaled to its display size with opacity clamped to 0..1, and the early return
    // keeps text from being drawn over it.
    if (imageBitmap != null && imageSize != null) {
      drawImage(
        image = imageBitmap,
        srcOffset = IntOffset.Zero,
        srcSize = IntSize(width = imageBitmap.width, height = imageBitmap.height),
        dstOffset = contentTopLeft,
        dstSize = IntSize(
          width = imageSize.width.roundToInt().coerceAtLeast(1),
          height = imageSize.height.roundToInt().coerceAtLeast(1),
        ),
        alpha = imageOpacity.coerceIn(0f, 1f),
      )
      return@withTransform
    }

    // Blank text also covers a configured image that has not loaded yet, since the caller then
    // passes an empty string.
    if (content.isBlank()) return@withTransform
    // The green outline is drawn inside the rotation, so it shows the rotated mark box, unlike the
    // gray one.
    if (debug) {
      drawRect(
        color = Color.Green,
        topLeft = topLeft,
        size = Size(width = markWidth, height = markHeight),
        style = Stroke(width = 1f),
      )
    }

    val maxLineWidth = textLayouts.maxOfOrNull { it.size.width }?.toFloat() ?: 0f
    textLayouts.forEachIndexed { index, layout ->
      val startX = when (textAlign) {
        NativeWatermarkTextAlign.Left -> 0f
        NativeWatermarkTextAlign.Center -> (maxLineWidth - layout.size.width) / 2f
        NativeWatermarkTextAlign.Right -> maxLineWidth - layout.size.width
      }

      // Line index times lineHeightPx places each line below the offset corner.
      drawText(
        textLayoutResult = layout,
        topLeft = topLeft + Offset(xOffsetPx, yOffsetPx) + Offset(startX, lineHeightPx * index),
      )
    }
  }
}

/**
 * Keeps the bitmap's aspect ratio when only one side is given: a 200x100 bitmap with imageWidth 50
 * gives 50x25, with neither gives 200x100, and with both uses them as given.
 */
private fun nativeWatermarkImageSize(bitmap: ImageBitmap, imageWidth: Float?, imageHeight: Float?): Size {
  val baseWidth = bitmap.width.toFloat().coerceAtLeast(1f)
  val baseHeight = bitmap.height.toFloat().coerceAtLeast(1f)
  val resolvedWidth = imageWidth ?: imageHeight?.let { baseWidth * it / baseHeight } ?: baseWidth
  val resolvedHeight = imageHeight ?: imageWidth?.let { baseHeight * it / baseWidth } ?: baseHeight
  return Size(resolvedWidth.coerceAtLeast(1f), resolvedHeight.coerceAtLeast(1f))
}

/**
 * Both Italic and Oblique map to FontStyle.Italic.
 */
private fun NativeWatermarkFontStyle.toComposeFontStyle() = when (this) {
  NativeWatermarkFontStyle.Normal -> FontStyle.Normal
  NativeWatermarkFontStyle.Italic,
  NativeWatermarkFontStyle.Oblique,
  -> FontStyle.Italic
}

/**
 * Start and End follow the text direction, so Left and Right swap for right-to-left text.
 */
private fun NativeWatermarkTextAlign.toComposeTextAlign() = when (this) {
  NativeWatermarkTextAlign.Left -> TextAlign.Start
  NativeWatermarkTextAlign.Center -> TextAlign.Center
  NativeWatermarkTextAlign.Right -> TextAlign.End
}

/**
 * Returns null when the bytes cannot be read; SVG data is rasterized, other data is decoded by
 * Skia, and a decode failure also yields null.
 */
private fun nativeWatermarkLoadBitmap(src: String): ImageBitmap? {
  val rawBytes = nativeWatermarkReadBytes(src) ?: return null
  return if (nativeWatermarkLooksSvg(src, rawBytes)) {
    nativeWatermarkRenderSvg(rawBytes)
  } else {
    runCatching {
      Image.makeFromEncoded(rawBytes).toComposeImageBitmap()
    }.getOrNull()
  }
}

/**
 * Any exception, such as a malformed URI or a network error, yields null; a plain path is read
 * only if it names an existing regular file.
 */
private fun nativeWatermarkReadBytes(src: String): ByteArray? {
  return runCatching {
    when {
      src.startsWith("http://", ignoreCase = true) || src.startsWith("https://", ignoreCase = true) ->
        URI(src).toURL().readBytes()
      src.startsWith("file:", ignoreCase = true) -> File(URI(src)).readBytes()
      else -> File(src).takeIf { it.exists() && it.isFile }?.readBytes()
    }
  }.getOrNull()
}

/**
 * The query and fragment are dropped before the extension check; otherwise the first 256 bytes,
 * decoded as UTF-8, are searched for an svg tag.
 */
private fun nativeWatermarkLooksSvg(src: String, rawBytes: ByteArray): Boolean {
  val normalizedSrc = src.substringBefore('?').substringBefore('#').lowercase()
  if (normalizedSrc.endsWith(".svg")) return true

  val header = rawBytes
    .decodeToString(startIndex = 0, endIndex = minOf(rawBytes.size, 256))
    .trimStart()
  return header.startsWith("<svg", ignoreCase = true) ||
    header.contains("<svg", ignoreCase = true)
}

/**
 * Every SVG is rasterized to a fixed 128x128 bitmap, so without explicit image sizes it is
 * displayed at 128x128px.
 */
private fun nativeWatermarkRenderSvg(rawBytes: ByteArray): ImageBitmap? {
  return runCatching {
    val surface = Surface.makeRasterN32Premul(128, 128)
    val data = Data.makeFromBytes(rawBytes)
    try {
      val dom = SVGDOM(data)
      try {
        // The root size is replaced with 128px so the rendering fills the surface.
        dom.root?.let { root ->
          val svgWidth = root.width
          val svgHeight = root.height
          root.width = SVGLength(128f, SVGLengthUnit.PX)
          root.height = SVGLength(128f, SVGLengthUnit.PX)
          // A document that has its own viewBox keeps it and is scaled into the 128px square.
          // Otherwise, a viewBox of its own absolute width and height is set, or 128px without them.
          if (root.viewBox == null) {
            // Only plain numbers or px count as absolute; for example, width 64 and height 32 give
            // a viewBox of 0 0 64 32, while a percentage gives the 128 box.
            val absolute = (svgWidth.unit == SVGLengthUnit.PX || svgWidth.unit == SVGLengthUnit.NUMBER) &&
              (svgHeight.unit == SVGLengthUnit.PX || svgHeight.unit == SVGLengthUnit.NUMBER) &&
              svgWidth.value > 0f && svgHeight.value > 0f
            root.viewBox = if (absolute) {
              Rect.makeXYWH(0f, 0f, svgWidth.value, svgHeight.value)
            } else {
              Rect.makeXYWH(0f, 0f, 128f, 128f)
            }
          }
        }
        // The snapshot is taken before the DOM, data and surface are closed in the finally blocks.
        dom.render(surface.canvas)
        surface.makeImageSnapshot().toComposeImageBitmap()
      } finally {
        // Close calls run in finally, so native resources are released even when rendering throws;
        // runCatching then turns the failure into null.
        dom.close()
      }
    } finally {
      data.close()
      surface.close()
    }
  }.getOrNull()
}
