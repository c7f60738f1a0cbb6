/*
 * Renders one entry of an upload list as a fixed 96 dp square card. A local hover flag, set by
 * pointer Enter and Exit events, drives three layers at once: it dims the thumbnail, draws a black
 * scrim and reveals the action row. The border color animates between the normal and error tokens
 * as file.status changes. Clicking the card calls onPreview only when the file is previewable and
 * the card is enabled. A progress indicator slides in at the bottom while the status is Uploading.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

// Image-card entry of the upload list: hover state, animated border, preview click and content layers.
@OptIn(ExperimentalComposeUiApi::class)
@Composable
internal fun NativeUploadFileCard(
    file: NativeUploadFileInfo,
    index: Int,
    disabled: Boolean,
    showCancelButton: Boolean,
    showRemoveButton: Boolean,
    showRetryButton: Boolean,
    showDownloadButton: Boolean,
    showOpenFolderButton: Boolean,
    showPreviewButton: Boolean,
    renderIcon: (@Composable (NativeUploadFileInfo) -> Unit)?,
    shouldUseThumbnailSource: ((NativeUploadFileInfo) -> Boolean)?,
    createThumbnailSource: (suspend (NativeUploadFileInfo) -> String?)?,
    onRemove: (NativeUploadFileInfo) -> Unit,
    onRetry: (NativeUploadFileInfo) -> Unit,
    onDownload: (NativeUploadFileInfo) -> Unit,
    onOpenContainingFolder: (NativeUploadFileInfo) -> Unit,
    onPreview: (NativeUploadFileInfo) -> Unit,
) {
    val tokens = NativeThemeDefaults.semantic.upload
    val metrics = NativeThemeDefaults.metrics
    val motion = NativeThemeDefaults.motion
    // Remembered across recompositions and changed only by the Enter and Exit handlers on the
    // outer Box, so every hover-dependent layer below switches together.
    var hovered by remember { mutableStateOf(false) }
    val isError = file.status == NativeUploadFileStatus.Error
    val previewable = nativeUploadCanPreviewImage(file)
    // The preview action button needs both the caller flag and previewability. The card-wide click
    // below checks previewable alone, so with showPreviewButton false the card can still be
    // clicked to preview.
    val canPreview = showPreviewButton && previewable
    // When status becomes Error, the border eases from imageCardBorder to imageCardBorderError
    // over motion.durationMid milliseconds, and it eases back the same way when the status leaves
    // Error.
    val borderColor by animateColorAsState(
        targetValue = if (isError) tokens.imageCardBorderError else tokens.imageCardBorder,
        animationSpec = tween(motion.durationMid, easing = NativeUploadEasing),
        label = "nativeUploadCardBorder",
    )
    // Remembered so clickable keeps one source across recompositions. Because indication is null,
    // pressing the card draws no ripple or press highlight.
    val interaction = remember { MutableInteractionSource() }
    val showUploadOverlay = file.status == NativeUploadFileStatus.Uploading

    Box(
        modifier = Modifier
            .size(96.dp)
            .onPointerEvent(PointerEventType.Enter) { hovered = true }
            .onPointerEvent(PointerEventType.Exit) { hovered = false }
            .background(
                Color.Transparent,
                RoundedCornerShape(metrics.radiusSmall),
            )
            .drawWithContent { nativeUploadSolidBorderContent(borderColor, metrics.radiusSmall, this) }
            .then(
                if (previewable && !disabled) {
                    // The clickable pointer icon uses the same condition as the clickable's
                    // enabled flag, so the cursor signals a click only when one will actually
                    // fire.
                    Modifier.pointerHoverIcon(nativeClickablePointerIcon(true))
                } else {
                    Modifier
                },
            )
            .clickable(
                interactionSource = interaction,
                indication = null,
                enabled = previewable && !disabled,
            ) { onPreview(file) },
        contentAlignment = Alignment.Center,
    ) {
        // This is the thumbnail layer. At 0.18 alpha during hover it fades so the actions drawn
        // above it stand out.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .alpha(if (hovered) 0.18f else 1f),
            contentAlignment = Alignment.Center,
        ) {
            NativeUploadFileIcon(
                file = file,
                listType = NativeUploadListType.ImageCard,
                renderIcon = renderIcon,
                shouldUseThumbnailSource = shouldUseThumbnailSource,
                createThumbnailSource = createThumbnailSource,
            )
        }
        // The scrim is drawn after the thumbnail and before the actions, so it sits between them.
        // Its black alpha is 0.28 on a dark palette and 0.1 on a light one.
        if (hovered) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        Color.Black.copy(
                            alpha = if (NativeThemeDefaults.palette.isDark) 0.28f else 0.1f,
                        ),
                    ),
            )
        }
        // The actions stay composed at all times. When the card is not hovered they get alpha 0
        // and interactive false instead of being removed, so hovering only changes their
        // visibility and input.
        NativeUploadActions(
            file = file,
            disabled = disabled,
            showCancelButton = showCancelButton,
            showRemoveButton = showRemoveButton,
            showRetryButton = showRetryButton,
            showDownloadButton = showDownloadButton,
            showOpenFolderButton = showOpenFolderButton,
            showPreviewButton = canPreview,
            alpha = if (hovered) 1f else 0f,
            interactive = hovered,
            onRemove = onRemove,
            onRetry = onRetry,
            onDownload = onDownload,
            onOpenContainingFolder = onOpenContainingFolder,
            onPreview = onPreview,
        )
        // The overlay is shown only while the status is Uploading. It is pinned to the bottom edge
        // with an 8 dp inset and animates on enter and exit.
        AnimatedVisibility(
            visible = showUploadOverlay,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(horizontal = 8.dp, vertical = 8.dp),
        ) {
            // The indicator receives the whole file, so it reads its progress from the same
            // NativeUploadFileInfo the card renders.
            fileCardProgress(file)
        }
    }
}

/**
 * These are the same control points as Compose's FastOutSlowInEasing, used only for the border
 * color tween.
 */
private val NativeUploadEasing = CubicBezierEasing(0.4f, 0f, 0.2f, 1f)
