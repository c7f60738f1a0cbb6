/*
 * Draws one row of the upload list as a column: the icon, name and action buttons, then an
 * optional error line, then a progress bar shown only while uploading. Pointer Enter and Exit
 * events set a remembered hover flag. That flag drives two animated alphas: a background overlay
 * drawn behind the row, and the opacity of the action buttons. An error status adds a thin accent
 * bar on the left edge, switches the text and overlay to error colours, and shows the file's error
 * message. Clicking the name calls onPreview when the row is enabled and the file can be previewed
 * or opened.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * Cubic Bézier curve with control points (0.4, 0) and (0.2, 1), shared by both hover tweens in the
 * row.
 */
private val NativeUploadEasing = CubicBezierEasing(0.4f, 0f, 0.2f, 1f)

// One row of the upload list: the file icon, name, actions, error text and upload progress.
@OptIn(ExperimentalComposeUiApi::class)
@Composable
internal fun NativeUploadFileRow(
    file: NativeUploadFileInfo,
    index: Int,
    listType: NativeUploadListType,
    disabled: Boolean,
    showCancelButton: Boolean,
    showRemoveButton: Boolean,
    showRetryButton: Boolean,
    showDownloadButton: Boolean,
    showOpenFolderButton: Boolean,
    renderIcon: (@Composable (NativeUploadFileInfo) -> Unit)?,
    shouldUseThumbnailSource: ((NativeUploadFileInfo) -> Boolean)?,
    createThumbnailSource: (suspend (NativeUploadFileInfo) -> String?)?,
    hasCustomPreview: Boolean,
    onRemove: (NativeUploadFileInfo) -> Unit,
    onRetry: (NativeUploadFileInfo) -> Unit,
    onDownload: (NativeUploadFileInfo) -> Unit,
    onOpenContainingFolder: (NativeUploadFileInfo) -> Unit,
    onPreview: (NativeUploadFileInfo) -> Unit,
) {
    val palette = NativeThemeDefaults.palette
    val tokens = NativeThemeDefaults.semantic.upload
    val metrics = NativeThemeDefaults.metrics
    val motion = NativeThemeDefaults.motion
    // Hover state belongs to this row and survives recomposition; only the pointer Enter and Exit
    // handlers below change it.
    var hovered by remember { mutableStateOf(false) }
    val error = file.status == NativeUploadFileStatus.Error
    // The name is clickable only when the row is enabled and either a custom preview exists or
    // nativeUploadCanOpen accepts the file.
    val nameClickable = !disabled && (hasCustomPreview || nativeUploadCanOpen(file))
    // The overlay fades in only when the row is hovered and enabled, so a disabled row never gets
    // a hover background.
    val hoverOverlayAlpha by animateFloatAsState(
        targetValue = if (hovered && !disabled) 1f else 0f,
        animationSpec = tween(motion.durationMid, easing = NativeUploadEasing),
        label = "nativeUploadFileHover",
    )
    // Unlike the overlay, this alpha ignores disabled, so actions still fade in on a disabled row;
    // NativeUploadActions gets disabled separately.
    val actionAlpha by animateFloatAsState(
        targetValue = if (hovered) 1f else 0f,
        animationSpec = tween(motion.durationFast, easing = NativeUploadEasing),
        label = "nativeUploadActionAlpha",
    )

    // The pointer handlers and drawBehind come before padding, so hover detection and the overlay
    // cover the whole row, padding included.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .onPointerEvent(PointerEventType.Enter) { hovered = true }
            .onPointerEvent(PointerEventType.Exit) { hovered = false }
            .drawBehind {
                // These sizes are raw pixels, not dp: a 3px bar at x = 0, inset 6px at top and
                // bottom. For a 40px-tall row, the bar runs from y = 6 to y = 34, giving it a
                // height of 28.
                if (error) {
                    val top = 6f
                    val height = size.height - 12f
                    drawRoundRect(
                        color = tokens.itemTextError,
                        topLeft = Offset(0f, top),
                        size = Size(3f, height),
                        cornerRadius = CornerRadius(1.5f, 1.5f),
                    )
                }
                // Nothing is drawn while the alpha is 0, so a row at rest has no background. The
                // error variant of the hover colour is used for failed files.
                if (hoverOverlayAlpha > 0f) {
                    drawRoundRect(
                        brush = SolidColor(if (error) tokens.itemHoverError else tokens.itemHover),
                        topLeft = Offset(0f, 0f),
                        size = size,
                        cornerRadius = CornerRadius(metrics.radiusSmall.toPx(), metrics.radiusSmall.toPx()),
                        alpha = hoverOverlayAlpha,
                    )
                }
            }
            .padding(start = 6.dp, top = 6.dp, end = 12.dp, bottom = 6.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // The icon slot is 32dp in image lists and 20dp otherwise. The name's 8dp start
            // padding is added to this width to get the indents below.
            Box(
                modifier = Modifier.size(if (listType == NativeUploadListType.Image) 32.dp else 20.dp),
                contentAlignment = Alignment.Center,
            ) {
                NativeUploadFileIcon(
                    file = file,
                    listType = listType,
                    renderIcon = renderIcon,
                    shouldUseThumbnailSource = shouldUseThumbnailSource,
                    createThumbnailSource = createThumbnailSource,
                )
            }
            // weight(1f) makes the name fill the remaining width and ellipsize, which keeps the
            // actions at the right edge. indication = null removes any press ripple on the name.
            Text(
                text = file.name,
                modifier = Modifier
                    .weight(1f)
                    .padding(horizontal = 8.dp)
                    .then(
                        if (nameClickable) Modifier.pointerHoverIcon(nativeClickablePointerIcon(true))
                        else Modifier
                    )
                    .clickable(
                        enabled = nameClickable,
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = { onPreview(file) },
                    ),
                color = when {
                    // Error is checked first, so a failed file keeps its error colour even in a
                    // disabled list. Success colour needs both a URL and Finished status.
                    error -> tokens.itemTextError
                    file.url != null && file.status == NativeUploadFileStatus.Finished -> tokens.itemTextSuccess
                    disabled -> palette.textDisabled
                    else -> tokens.itemText
                },
                fontSize = 14.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // The preview button is turned off here; preview is still reachable by clicking the
            // name. hovered is passed as interactive along with the faded alpha.
            NativeUploadActions(
                file = file,
                disabled = disabled,
                showCancelButton = showCancelButton,
                showRemoveButton = showRemoveButton,
                showRetryButton = showRetryButton,
                showDownloadButton = showDownloadButton,
                showOpenFolderButton = showOpenFolderButton,
                showPreviewButton = false,
                alpha = actionAlpha,
                interactive = hovered,
                onRemove = onRemove,
                onRetry = onRetry,
                onDownload = onDownload,
                onOpenContainingFolder = onOpenContainingFolder,
                onPreview = onPreview,
            )
        }
        // Copied into a local val so that isNullOrBlank can smart-cast it to a non-null String for
        // Text.
        val message = file.errorMessage
        if (error && !message.isNullOrBlank()) {
            // The start inset is 40dp (32 + 8) in image lists and 28dp (20 + 8) otherwise, which
            // lines the message up with the file name.
            Text(
                text = message,
                modifier = Modifier.padding(
                    start = if (listType == NativeUploadListType.Image) 40.dp else 28.dp,
                    top = 2.dp,
                    end = 8.dp,
                ),
                color = tokens.itemTextError,
                fontSize = 12.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // The bar animates in and out as the status enters or leaves Uploading.
        AnimatedVisibility(
            visible = file.status == NativeUploadFileStatus.Uploading,
        ) {
            // A null percentage shows as 0. While the bar animates out after a failure, the status
            // may already be Error, so error can be true during the exit animation.
            NativeUploadProgress(
                percent = file.percentage ?: 0,
                error = error,
                modifier = Modifier.padding(
                    start = if (listType == NativeUploadListType.Image) 40.dp else 28.dp,
                    end = 8.dp,
                ),
            )
        }
    }
    if (index >= 0) Spacer(modifier = Modifier.height(0.dp))
}
