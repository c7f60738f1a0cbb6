/*
 * Describes one modal as a value object holding its text, size and position, its mask, close and
 * drag behaviour, its lifecycle callbacks, and optional composable slots for the body, footer and
 * actions. As a data class it compares by all properties and supports copy, so a changed modal is
 * built with copy rather than by mutating this one.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp

/**
 * Only id has no default, and show starts true. The three handlers onClose, onPositiveClick and
 * onNegativeClick return a Boolean, while the other callbacks return Unit.
 */
data class NativeModalItem(
    val id: Long,
    val show: Boolean = true,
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
)
