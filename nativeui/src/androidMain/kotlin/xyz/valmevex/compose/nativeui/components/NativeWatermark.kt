/*
 * Draws a repeated text or image watermark over Compose content on Android. NativeWatermark either
 * draws its own Canvas layer in place, or registers a spec with an enclosing
 * NativeWatermarkOverlayHost. It registers only when fullscreen, given no content slot, and inside
 * such a host. Registration goes through the host state: a SideEffect inserts the spec and a
 * DisposableEffect removes it. The host draws every registered spec after its own content.
 * NativeWatermarkLayer resolves theme defaults, measures text lines and loads the image off the
 * draw path, then tiles its Canvas through drawNativeWatermarkTiles, which calls
 * drawNativeWatermarkTile once per grid cell.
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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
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
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.roundToInt
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * Counter changed only by nextNativeWatermarkLayerId; ids start at 1 and key each layer in the
 * host state and break ties when the host sorts layers.
 */
private var NativeWatermarkLayerId = 0L

/**
 * The null default means a NativeWatermark with no host above it cannot register and always
 * renders inline.
 */
private val LocalNativeWatermarkOverlayHostState =
    staticCompositionLocalOf<NativeWatermarkOverlayHostState?> { null }

private fun nextNativeWatermarkLayerId(): Long {
    NativeWatermarkLayerId += 1L
    return NativeWatermarkLayerId
}

/**
 * remember keeps one state instance across recompositions, so registered layers survive
 * recomposition of the host's caller.
 */
@Composable
fun rememberNativeWatermarkOverlayHostState(): NativeWatermarkOverlayHostState {
    return remember { NativeWatermarkOverlayHostState() }
}

/**
 * Provides the state to descendants and draws the host's content, then every registered watermark
 * layer, inside one Box, so layers come later in child order than the content.
 */
@Composable
fun NativeWatermarkOverlayHost(
    modifier: Modifier = Modifier,
    state: NativeWatermarkOverlayHostState = rememberNativeWatermarkOverlayHostState(),
    content: @Composable BoxScope.() -> Unit
) {
    CompositionLocalProvider(LocalNativeWatermarkOverlayHostState provides state) {
        Box(modifier = modifier) {
            content()
            state.layers
                .values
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
                        modifier = Modifier
                            .matchParentSize()
                            .zIndex(spec.zIndex)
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
    contentSlot: (@Composable BoxScope.() -> Unit)? = null
) {
    val hostState = LocalNativeWatermarkOverlayHostState.current
    // Registering needs all three conditions; fullscreen with a contentSlot, or fullscreen with no
    // host, still renders inline.
    val canRegisterOverlay = fullscreen && contentSlot == null && hostState != null
    // Remembered so the id stays fixed for this call site, letting each upsert replace this
    // watermark's previous spec under the same key.
    val layerId = remember { nextNativeWatermarkLayerId() }

    val effectiveAlign = textAlign
    // Rebuilt on every composition so the host always receives the current parameters.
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
        textAlign = effectiveAlign,
        fontSize = fontSize,
        fontFamily = fontFamily,
        fontStyle = fontStyle,
        fontWeight = fontWeight,
        fontColor = fontColor,
        lineHeight = lineHeight,
        imageWidth = imageWidth,
        imageHeight = imageHeight,
        imageOpacity = imageOpacity
    )

    // Without a host, or with a content slot, the watermark is drawn in place
    val renderInline = !canRegisterOverlay

    if (canRegisterOverlay) {
        // SideEffect runs after each successful composition, so the host copy follows every
        // parameter change.
        SideEffect {
            hostState?.upsert(spec)
        }
        // If the host changes, or canRegisterOverlay turns false and this effect leaves
        // composition, onDispose uses the captured old host and removes the layer from it.
        DisposableEffect(hostState, layerId) {
            onDispose {
                hostState?.remove(layerId)
            }
        }
    }

    if (renderInline) {
        // Fullscreen without a host falls back to filling the parent inline.
        val resolvedModifier = if (fullscreen) modifier.fillMaxSize() else modifier
        val renderWatermarkOverlay: @Composable BoxScope.() -> Unit = {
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
                textAlign = effectiveAlign,
                fontSize = fontSize,
                fontFamily = fontFamily,
                fontStyle = fontStyle,
                fontWeight = fontWeight,
                fontColor = fontColor,
                lineHeight = lineHeight,
                imageWidth = imageWidth,
                imageHeight = imageHeight,
                imageOpacity = imageOpacity,
                modifier = Modifier.matchParentSize()
            )
        }
        
        // The zIndex orders this Box against its siblings; the overlay inside has matchParentSize,
        // which adds nothing to the Box's size, so with no slot the size comes only from
        // resolvedModifier.
        Box(
            modifier = resolvedModifier.zIndex(zIndex)
        ) {
            if (contentSlot != null) {
                // selectable only controls text selection in the slot; the watermark itself is
                // Canvas drawing with no selectable text.
                if (selectable) {
                    contentSlot()
                } else {
                    DisableSelection {
                        contentSlot()
                    }
                }
            }
            // Emitted after the slot so the watermark paints over it across the slot's full
            // bounds.
            renderWatermarkOverlay()
        }
    }
}

/**
 * Draws one watermark grid into a Canvas. Text lines are measured once per line set and style. The
 * image bitmap arrives asynchronously into state, so the Canvas redraws once it loads.
 */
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
    modifier: Modifier
) {
    // Theme tokens supply the font color and family when the caller passes null.
    val semantic = NativeThemeDefaults.semantic
    val watermarkTokens = semantic.watermark

    val textMeasurer = rememberTextMeasurer()
    val density = LocalDensity.current
    
    // Text parsing
    val textLines = remember(content) {
        (content ?: "").split('\n')
    }
    
    val resolvedFontColor = fontColor ?: watermarkTokens.fontColor
    // The density scope enables the Dp-to-sp and Dp-to-px conversions below.
    with(density) {
        // Converting a Dp through toSp divides by font scale, so the drawn glyph size equals
        // fontSize in dp and ignores the user's font-scale setting.
        val resolvedFontSize = fontSize.toSp()
        val resolvedLineHeight = lineHeight.toSp()
        val resolvedFontFamily = fontFamily ?: watermarkTokens.fontFamily
        
        val textStyle = TextStyle(
            color = resolvedFontColor,
            fontSize = resolvedFontSize,
            fontWeight = FontWeight(fontWeight),
            fontStyle = fontStyle.toComposeFontStyle(),
            fontFamily = resolvedFontFamily,
            textAlign = textAlign.toComposeTextAlign(),
            lineHeight = resolvedLineHeight
        )

        // Keyed on the line list and the TextStyle value, so measuring repeats only when content
        // or style changes. Horizontal alignment between lines is applied later through per-line
        // offsets.
        val measuredLines = remember(textLines, textStyle) {
            textLines.map { line ->
                textMeasurer.measure(
                    text = AnnotatedString(line),
                    style = textStyle
                )
            }
        }

        // Load image if provided
        val imageBitmapState = remember(image) {
            // Keyed on image, so a new source starts from null and the previous bitmap is not
            // shown for it.
            mutableStateOf<ImageBitmap?>(null)
        }

        // Restarting on each image change cancels the previous load; a null or blank source clears
        // the bitmap.
        LaunchedEffect(image) {
            val loaded = if (image.isNullOrBlank()) null else nativeWatermarkLoadBitmap(image)
            imageBitmapState.value = loaded
        }

        Canvas(
            modifier = modifier
        ) {
            // Sizes are clamped to at least 1px because tile sizes divide the canvas size when
            // counting columns and rows. With density 2, width 32dp and xGap 8dp give markWidth 64
            // and tileWidth 80. A gap of -40dp would give -8dp, clamped to 1px.
            val markWidth = width.toPx().coerceAtLeast(1f)
            val markHeight = height.toPx().coerceAtLeast(1f)
            
            val tileWidth = (width + xGap).toPx().coerceAtLeast(1f)
            val tileHeight = (height + yGap).toPx().coerceAtLeast(1f)
            
            val xOffsetPx = xOffset.toPx()
            val yOffsetPx = yOffset.toPx()
            val safeOffset = Offset(xOffsetPx, yOffsetPx)

            val loadedImageBitmap = imageBitmapState.value
            // A requested image suppresses the text, even while it is still loading
            val imageRequested = !image.isNullOrBlank()
            // Text is blanked whenever an image is requested, so nothing is drawn until the bitmap
            // loads unless debug is on.
            val actualContent = if (imageRequested) "" else content ?: ""
            
            // Null until the bitmap loads; the tile then draws text, or nothing if an image was
            // requested.
            val imageDrawSize = loadedImageBitmap?.let { bitmap ->
                nativeWatermarkImageSize(
                    bitmap = bitmap,
                    imageWidth = imageWidth?.toPx(),
                    imageHeight = imageHeight?.toPx()
                )
            }
            val hasVisibleMark = actualContent.isNotBlank() || loadedImageBitmap != null

            // With no text, no loaded image and no debug outlines, the canvas stays empty.
            if (!hasVisibleMark && !debug) return@Canvas

            val centerPoint = Offset(size.width / 2f, size.height / 2f)
            
            // Global rotation turns the whole tiled grid about the canvas center, while per-mark
            // rotation happens inside each tile.
            withTransform({
                if (globalRotate != 0f) {
                    rotate(degrees = globalRotate, pivot = centerPoint)
                }
            }) {
                drawNativeWatermarkTiles(
                    tileWidth = tileWidth,
                    tileHeight = tileHeight,
                    markWidth = markWidth,
                    markHeight = markHeight,
                    globalRotate = globalRotate,
                    cross = cross,
                    debug = debug,
                    rotate = rotate,
                    offset = safeOffset,
                    content = actualContent,
                    measuredLines = measuredLines,
                    lineHeightPx = lineHeight.toPx(),
                    textAlign = textAlign,
                    image = loadedImageBitmap,
                    imageSize = imageDrawSize,
                    imageOpacity = imageOpacity
                )
            }
        }
    }
}

/**
 * Covers the canvas, plus a margin, with a grid of tiles starting at the negative margin. Each
 * cell gets one mark, and a second mark when cross is on.
 */
private fun DrawScope.drawNativeWatermarkTiles(
    tileWidth: Float,
    tileHeight: Float,
    markWidth: Float,
    markHeight: Float,
    globalRotate: Float,
    cross: Boolean,
    debug: Boolean,
    rotate: Float,
    offset: Offset,
    content: String,
    measuredLines: List<TextLayoutResult>,
    lineHeightPx: Float,
    textAlign: NativeWatermarkTextAlign,
    image: ImageBitmap?,
    imageSize: Size?,
    imageOpacity: Float
) {
    // Extra margin around the canvas so rotated tiles still cover its corners
    val hasGlobalRotation = globalRotate != 0f
    val visibleDiagonalMargin = max(size.width, size.height) * 0.5f
    val rotatedCoverageMargin = max(size.width, size.height) * 1.42f
    // For a 400×800 canvas, global rotation gives a margin of 1136px, per-mark rotation or cross
    // gives 400px, and neither gives 0.
    val coverageMargin = when {
        hasGlobalRotation -> rotatedCoverageMargin
        rotate == 0f && !cross -> 0f
        else -> visibleDiagonalMargin
    }
    val startDrawX = -coverageMargin
    val startDrawY = -coverageMargin
    // With width 400 and tileWidth 80, margin 0 gives 5 columns, while a margin of 400 gives
    // ceil(1200/80) = 15. Clamping keeps at least one row and column.
    val columns = ceil((size.width + coverageMargin * 2f) / tileWidth).toInt().coerceAtLeast(1)
    val rows = ceil((size.height + coverageMargin * 2f) / tileHeight).toInt().coerceAtLeast(1)

    repeat(rows) { row ->
        repeat(columns) { column ->
            val topLeft = Offset(
                x = startDrawX + column * tileWidth,
                y = startDrawY + row * tileHeight
            )
            drawNativeWatermarkTile(
                topLeft = topLeft,
                markWidth = markWidth,
                markHeight = markHeight,
                debug = debug,
                rotate = rotate,
                offset = offset,
                content = content,
                measuredLines = measuredLines,
                lineHeightPx = lineHeightPx,
                textAlign = textAlign,
                image = image,
                imageSize = imageSize,
                imageOpacity = imageOpacity
            )
            // The cross mark is shifted by half the mark size, not half the tile. It is never
            // outlined, so debug boxes show only the main grid.
            if (cross) {
                drawNativeWatermarkTile(
                    topLeft = topLeft + Offset(markWidth / 2f, markHeight / 2f),
                    markWidth = markWidth,
                    markHeight = markHeight,
                    debug = false,
                    rotate = rotate,
                    offset = offset,
                    content = content,
                    measuredLines = measuredLines,
                    lineHeightPx = lineHeightPx,
                    textAlign = textAlign,
                    image = image,
                    imageSize = imageSize,
                    imageOpacity = imageOpacity
                )
            }
        }
    }
}

/**
 * Draws one mark at topLeft, rotated about that corner. A loaded image takes priority over text.
 * The gray debug box shows the unrotated mark area, and the green box follows the rotation.
 */
private fun DrawScope.drawNativeWatermarkTile(
    topLeft: Offset,
    markWidth: Float,
    markHeight: Float,
    debug: Boolean,
    rotate: Float,
    offset: Offset,
    content: String,
    measuredLines: List<TextLayoutResult>,
    lineHeightPx: Float,
    textAlign: NativeWatermarkTextAlign,
    image: ImageBitmap?,
    imageSize: Size?,
    imageOpacity: Float
) {
    if (debug) {
        drawRect(
            color = Color.Gray,
            topLeft = topLeft,
            size = Size(markWidth, markHeight),
            style = Stroke(width = 1f)
        )
    }

    withTransform({
        // Rotation pivots on the mark's top-left corner, so the offset and text lines swing around
        // that point.
        rotate(degrees = rotate, pivot = topLeft)
    }) {
        if (image != null && imageSize != null) {
            // The destination is rounded to whole pixels and kept at least 1px. Opacity is clamped
            // to the 0 to 1 range.
            drawImage(
                image = image,
                srcSize = IntSize(image.width, image.height),
                dstOffset = IntOffset(
                    x = (topLeft.x + offset.x).roundToInt(),
                    y = (topLeft.y + offset.y).roundToInt()
                ),
                dstSize = IntSize(
                    width = imageSize.width.roundToInt().coerceAtLeast(1),
                    height = imageSize.height.roundToInt().coerceAtLeast(1)
                ),
                alpha = imageOpacity.coerceIn(0f, 1f)
            )
        } else if (content.isNotBlank()) {
            if (debug) {
                drawRect(
                    color = Color.Green,
                    topLeft = topLeft,
                    size = Size(markWidth, markHeight),
                    style = Stroke(width = 1f)
                )
            }

            // The widest measured line sets the alignment box; with no lines this is 0.
            val textMaxWidth = (measuredLines.maxOfOrNull { it.size.width } ?: 0).toFloat()
            measuredLines.forEachIndexed { index, lineLayout ->
                val lineXOffset = when (textAlign) {
                    NativeWatermarkTextAlign.Left -> 0f
                    // With a widest line of 120px and a line of 80px, Center shifts that line by
                    // 20px and Right shifts it by 40px.
                    NativeWatermarkTextAlign.Center -> (textMaxWidth - lineLayout.size.width) / 2f
                    NativeWatermarkTextAlign.Right -> textMaxWidth - lineLayout.size.width
                }
                // Lines are spaced by the requested line height, not their measured heights. Empty
                // lines from the newline split still take up a slot.
                val lineYOffset = lineHeightPx * index
                drawText(
                    textLayoutResult = lineLayout,
                    topLeft = topLeft + offset + Offset(lineXOffset, lineYOffset)
                )
            }
        }
    }
}

/**
 * Fills a missing dimension from the bitmap's aspect ratio. A 200×100 bitmap with imageWidth 50
 * and no height gives 50×25. With neither dimension set, it uses the bitmap size. Results are kept
 * at least 1px.
 */
private fun nativeWatermarkImageSize(
    bitmap: ImageBitmap,
    imageWidth: Float?,
    imageHeight: Float?
): Size {
    val intrinsicWidth = bitmap.width.toFloat().coerceAtLeast(1f)
    val intrinsicHeight = bitmap.height.toFloat().coerceAtLeast(1f)
    val resolvedWidth =
        imageWidth ?: imageHeight?.let { intrinsicWidth * it / intrinsicHeight } ?: intrinsicWidth
    val resolvedHeight =
        imageHeight ?: imageWidth?.let { intrinsicHeight * it / intrinsicWidth } ?: intrinsicHeight
    return Size(
        width = resolvedWidth.coerceAtLeast(1f),
        height = resolvedHeight.coerceAtLeast(1f)
    )
}

/**
 * Compose FontStyle has only Normal and Italic, so Oblique renders as Italic.
 */
private fun NativeWatermarkFontStyle.toComposeFontStyle(): FontStyle {
    return when (this) {
        NativeWatermarkFontStyle.Normal -> FontStyle.Normal
        NativeWatermarkFontStyle.Italic, NativeWatermarkFontStyle.Oblique -> FontStyle.Italic
    }
}

/**
 * Left and Right map to Start and End, which follow text direction rather than fixed screen sides.
 */
private fun NativeWatermarkTextAlign.toComposeTextAlign(): TextAlign {
    return when (this) {
        NativeWatermarkTextAlign.Left -> TextAlign.Start
        NativeWatermarkTextAlign.Center -> TextAlign.Center
        NativeWatermarkTextAlign.Right -> TextAlign.End
    }
}
