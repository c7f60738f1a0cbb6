/*
 * Chooses and draws the leading visual for an upload list item. NativeUploadFileIcon resolves a
 * thumbnail source from the file's own thumbnailUrl, an optional suspend creator or
 * nativeUploadThumbnailSource, holding it in remembered state that a LaunchedEffect overwrites.
 * Without a source it falls back to the caller's renderIcon or to a tinted NativeUploadSmallIcon.
 * NativeUploadLargeIcon separately draws a plus sign on a 48dp canvas.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.jetbrains.compose.resources.painterResource
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

// Shows the file's thumbnail when one is available, otherwise the custom icon or a drawn fallback icon.
@Composable
internal fun NativeUploadFileIcon(
    file: NativeUploadFileInfo,
    listType: NativeUploadListType,
    renderIcon: (@Composable (NativeUploadFileInfo) -> Unit)?,
    shouldUseThumbnailSource: ((NativeUploadFileInfo) -> Boolean)?,
    createThumbnailSource: (suspend (NativeUploadFileInfo) -> String?)?,
) {
    val tokens = NativeThemeDefaults.semantic.upload
    // A null shouldUseThumbnailSource counts as allowed because null != false, while the Text list
    // type never gets a thumbnail.
    val canUseThumbnailSource = listType != NativeUploadListType.Text && shouldUseThumbnailSource?.invoke(file) != false
    val fileThumbnailUrl = file.thumbnailUrl?.takeIf { it.isNotBlank() }
    val generatedThumbnailUrl = if (canUseThumbnailSource) nativeUploadThumbnailSource(file) else null
    val thumbnailSource = remember(
        file.id,
        file.thumbnailUrl,
        file.url,
        file.file,
        file.type,
        canUseThumbnailSource,
        createThumbnailSource,
    ) {
        // The first value is the generated source, except when only a creator exists and the file
        // has no thumbnailUrl: then it starts null and shows the icon until the creator returns.
        mutableStateOf(
            if (fileThumbnailUrl != null || createThumbnailSource == null) generatedThumbnailUrl else null,
        )
    }
    // Uses the same keys as the remember above, so a changed file resets the state and reruns this
    // resolution together; a running creator call is cancelled when a key changes.
    LaunchedEffect(
        file.id,
        file.thumbnailUrl,
        file.url,
        file.file,
        file.type,
        canUseThumbnailSource,
        createThumbnailSource,
    ) {
        thumbnailSource.value = when {
            !canUseThumbnailSource -> null
            fileThumbnailUrl != null -> fileThumbnailUrl
            // A creator returning null falls back to the generated source.
            createThumbnailSource != null -> createThumbnailSource(file) ?: generatedThumbnailUrl
            else -> generatedThumbnailUrl
        }
    }
    val currentThumbnailSource = thumbnailSource.value
    when {
        currentThumbnailSource != null -> {
            NativeImage(
                currentThumbnailSource,
                Modifier
                    .fillMaxSize()
                    .clip(RoundedCornerShape(if (listType == NativeUploadListType.ImageCard) NativeThemeDefaults.metrics.radiusSmall else 2.dp)),
                file.name,
                objectFit = NativeImageObjectFit.Cover,
            )
        }

        // renderIcon is consulted only when no thumbnail source resolved.
        renderIcon != null -> renderIcon(file)
        else -> {
            // An image file gets Image in every list type; a non-image gets Attach in Text lists
            // and Document elsewhere.
            NativeUploadSmallIcon(
                kind = if (nativeUploadIsImage(file)) NativeUploadIconKind.Image else if (listType == NativeUploadListType.Text) NativeUploadIconKind.Attach else NativeUploadIconKind.Document,
                color = when {
                    // Error status takes priority, so a failed image upload is tinted with the
                    // error color rather than the success color.
                    file.status == NativeUploadFileStatus.Error -> tokens.itemTextError
                    nativeUploadIsImage(file) -> tokens.itemTextSuccess
                    else -> tokens.itemIcon
                },
                size = if (listType == NativeUploadListType.ImageCard) 36.dp else 18.dp,
            )
        }
    }
}

@Composable
internal fun NativeUploadSmallIcon(kind: NativeUploadIconKind, color: Color, size: Dp = 18.dp) {
    Image(
        painterResource(kind.iconResource()),
        contentDescription = null,
        modifier = Modifier.size(size),
        colorFilter = ColorFilter.tint(color),
    )
}

@Composable
internal fun NativeUploadLargeIcon(color: Color) {
    // Keyed on color, so recompositions with the same color reuse the draw lambda.
    val drawPlus: DrawScope.() -> Unit = remember(color) {
        {
            // Each stroke spans the middle half of the canvas: on 48dp, from 12dp to 36dp along
            // each axis.
            val strokeWidth = 2.dp.toPx()
            drawLine(
                color,
                Offset(size.width / 2f, size.height / 4f),
                Offset(size.width / 2f, size.height * 3f / 4f),
                strokeWidth,
            )
            drawLine(
                color,
                Offset(size.width / 4f, size.height / 2f),
                Offset(size.width * 3f / 4f, size.height / 2f),
                strokeWidth,
            )
        }
    }
    Canvas(
        modifier = Modifier.size(48.dp),
        onDraw = drawPlus,
    )
}
