/*
 * Renders a clickable upload area that is also a drag-and-drop target for files. Pointer
 * enter/exit and drag enter/exit/end/drop events set two remembered flags, and those flags pick
 * the target of an animated border color. A dashed outline is drawn over the content in that
 * color. Dropped events become a file list through nativeUploadReadDroppedFiles, and the list
 * reaches the caller only when it is non-empty and the area is enabled.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.draganddrop.dragAndDropTarget
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.draganddrop.DragAndDropEvent
import androidx.compose.ui.draganddrop.DragAndDropTarget
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.dp
import java.io.File
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * Cubic-bezier curve used only by the border color tween below.
 */
private val NativeUploadEasing = CubicBezierEasing(0.4f, 0.0f, 0.2f, 1.0f)

// Dashed drop area that highlights on hover or drag-over and passes dropped files to a callback.
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun NativeUploadDragger(
    modifier: Modifier = Modifier,
    disabled: Boolean = false,
    onClick: () -> Unit,
    onFilesDropped: (List<File>) -> Unit = {},
    content: @Composable () -> Unit,
) {
    val tokens = NativeThemeDefaults.semantic.upload
    val metrics = NativeThemeDefaults.metrics
    val motion = NativeThemeDefaults.motion
    var hovered by remember { mutableStateOf(false) }
    var dragOver by remember { mutableStateOf(false) }
    // The drop target and acceptance lambda are remembered once, so they read the callback through
    // this holder; without it they would keep calling the first callback passed in.
    val latestFilesDropped = rememberUpdatedState(onFilesDropped)
    // Same reason as above, so drags honor the current disabled value after recomposition rather
    // than the initial one.
    val latestDisabled = rememberUpdatedState(disabled)
    val dropTarget = remember {
        object : DragAndDropTarget {
            override fun onEntered(event: DragAndDropEvent) {
                // While disabled, a drag entering the area leaves the highlight off.
                if (!latestDisabled.value) {
                    dragOver = true
                }
            }

            override fun onExited(event: DragAndDropEvent) {
                // Clearing here and in onEnded means a drag that leaves or is cancelled does not
                // leave the border highlighted.
                dragOver = false
            }

            override fun onEnded(event: DragAndDropEvent) {
                dragOver = false
            }

            override fun onDrop(event: DragAndDropEvent): Boolean {
                // Reset before any check, so the highlight also clears when the drop is rejected.
                dragOver = false
                if (latestDisabled.value) return false
                val files = event.nativeUploadReadDroppedFiles()
                // An empty list returns false, reporting the drop as not consumed, and the
                // callback is not invoked.
                if (files.isEmpty()) return false
                latestFilesDropped.value(files)
                return true
            }
        }
    }
    // Remembered once and reads the latest disabled flag, so a disabled area declines to start a
    // drag-and-drop session.
    val shouldAcceptDrop = remember {
        { _: DragAndDropEvent -> !latestDisabled.value }
    }
    val borderColor by animateColorAsState(
        targetValue = when {
            disabled -> tokens.draggerBorder
            hovered || dragOver -> tokens.draggerBorderHover
            else -> tokens.draggerBorder
        },
        animationSpec = tween(
            durationMillis = motion.durationMid,
            easing = NativeUploadEasing,
        ),
        label = "nativeUploadDraggerBorder",
    )

    Box(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = 150.dp)
            .background(
                color = tokens.draggerBackground,
                shape = RoundedCornerShape(metrics.radiusSmall),
            )
            .drawWithContent { nativeUploadDashedBorderContent(borderColor, metrics.radiusSmall, this) }
            .onPointerEvent(PointerEventType.Enter) {
                // Hover is tracked even when disabled; the color rule above ignores it in that
                // case.
                hovered = true
            }
            .onPointerEvent(PointerEventType.Exit) {
                hovered = false
            }
            .dragAndDropTarget(
                shouldStartDragAndDrop = shouldAcceptDrop,
                target = dropTarget,
            )
            .pointerHoverIcon(nativeClickablePointerIcon(interactive = !disabled))
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                enabled = !disabled,
                onClick = onClick,
            ),
        contentAlignment = Alignment.Center,
    ) {
        // Inner box pads the caller's content by 24dp and keeps it centered within the minimum
        // 150dp height.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(24.dp),
            contentAlignment = Alignment.Center,
        ) {
            content()
        }
    }
}
