/*
 * Holds the settings a caller gives for one modal dialog: preset, texts, width, position, mask and
 * close behaviour, dragging, callbacks and composable slots. toItem turns them into a
 * NativeModalItem that starts out shown, under an id chosen by the caller of toItem.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp

/**
 * As a data class, copy can change one field while keeping the rest. The defaults give a Card
 * modal at the default maximum width, with a mask, closable by mask click and Esc, not draggable,
 * drag limits set to the window, and the transform origin taken from the mouse.
 */
data class NativeModalOptions(
    val id: Long = 0L,
    val preset: NativeModalPreset = NativeModalPreset.Card,
    val title: String? = null,
    val content: String? = null,
    val positiveText: String? = null,
    val negativeText: String? = null,
    val width: Dp = NativeModalDefaultMaxWidth,
    val position: NativeModalPosition? = null,
    val showMask: Boolean = true,
    val maskClosable: Boolean = true,
    val closeOnEsc: Boolean = true,
    val closable: Boolean = true,
    val draggable: Boolean = false,
    val dragBounds: NativeModalDragBounds = NativeModalDragBounds.Window,
    val transformOrigin: NativeModalTransformOrigin = NativeModalTransformOrigin.Mouse,
    val onClose: (() -> Boolean)? = null,
    val onPositiveClick: (() -> Boolean)? = null,
    val onNegativeClick: (() -> Boolean)? = null,
    val onMaskClick: (() -> Unit)? = null,
    val onEsc: (() -> Unit)? = null,
    val onAfterEnter: (() -> Unit)? = null,
    val onBeforeLeave: (() -> Unit)? = null,
    val onAfterLeave: (() -> Unit)? = null,
    val body: (@Composable NativeModalScope.() -> Unit)? = null,
    val footer: (@Composable BoxScope.() -> Unit)? = null,
    val action: (@Composable RowScope.() -> Unit)? = null,
) {
    /**
     * Copies every setting field one to one and sets show to true. The item's id comes from the
     * argument, not from this object's id property. The callback and slot lambdas are the same
     * instances, not copies.
     */
    internal fun toItem(id: Long): NativeModalItem =
        NativeModalItem(
            id = id,
            show = true,
            preset = preset,
            title = title,
            content = content,
            positiveText = positiveText,
            negativeText = negativeText,
            width = width,
            position = position,
            showMask = showMask,
            maskClosable = maskClosable,
            closeOnEsc = closeOnEsc,
            closable = closable,
            draggable = draggable,
            dragBounds = dragBounds,
            transformOrigin = transformOrigin,
            onClose = onClose,
            onPositiveClick = onPositiveClick,
            onNegativeClick = onNegativeClick,
            onMaskClick = onMaskClick,
            onEsc = onEsc,
            onAfterEnter = onAfterEnter,
            onBeforeLeave = onBeforeLeave,
            onAfterLeave = onAfterLeave,
            body = body,
            footer = footer,
            action = action,
        )
}
