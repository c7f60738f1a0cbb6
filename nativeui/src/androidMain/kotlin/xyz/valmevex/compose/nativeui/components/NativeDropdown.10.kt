/*
 * Turns key presses into moves through a keyboard tree or into select and close actions, draws the
 * triangular pointer that points in the direction chosen for the popup placement, and sets up the
 * panel's visibility, scale and shadow along with its hover tracking. The key handler stores the
 * focus position in keyboardPendingPath and closes the popup through setShow using the shared
 * NativeDropdownControlContext. The hover modifiers run their callbacks or change their flag only
 * while interactive is true.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Job

// Keyboard navigation of the popup menu, the dropdown arrow, and the popup panel's
// graphics layer and pointer hover handling.

// State shared by the dropdown's show/hide handling.
data class NativeDropdownControlContext(
    val disabled: Boolean,
    val mergedShow: Boolean,
    val show: Boolean?,
    val onShowChange: ((Boolean) -> Unit)?,
    val innerShow: MutableState<Boolean>,
    val trigger: NativeDropdownTrigger,
    val hoverClockStart: Long,
    val hoverKeepAliveUntilMs: MutableState<Long>,
    val closeJob: MutableState<Job?>,
    val triggerHovered: MutableState<Boolean>,
    val menuPanelHovered: MutableState<Boolean>,
    val menuHoverCount: MutableState<Int>,
    val nestedMenuHoverCount: MutableState<Int>,
)

@Composable
private fun NativeDropdownArrow(
    placement: NativePopupPlacement,
    color: Color,
    borderColor: Color,
) {
    /**
     * The triangle fills the whole canvas, with its base on one edge and its tip at the middle of
     * the opposite edge. For a 12x6 canvas pointing Up, the points are (0,6), (6,0) and (12,6).
     * The fill is drawn first so the 1px round-capped border stroke is drawn on top of it.
     */
    Canvas(modifier = Modifier.fillMaxSize()) {
        val path = Path()
        val width = size.width
        val height = size.height
        when (nativeDropdownArrowDirectionForPlacement(placement)) {
            NativeDropdownArrowDirection.Up -> {
                path.moveTo(0f, height)
                path.lineTo(width / 2f, 0f)
                path.lineTo(width, height)
            }
            NativeDropdownArrowDirection.Down -> {
                path.moveTo(0f, 0f)
                path.lineTo(width / 2f, height)
                path.lineTo(width, 0f)
            }
            NativeDropdownArrowDirection.Left -> {
                path.moveTo(width, 0f)
                path.lineTo(0f, height / 2f)
                path.lineTo(width, height)
            }
            NativeDropdownArrowDirection.Right -> {
                path.moveTo(0f, 0f)
                path.lineTo(width, height / 2f)
                path.lineTo(0f, height)
            }
        }
        path.close()
        drawPath(path = path, color = color)
        drawPath(
            path = path,
            color = borderColor,
            style = Stroke(width = 1f, cap = StrokeCap.Round),
        )
    }
}

/**
 * Returns true when the event is consumed. Key-up events, and every event while keyboard is false,
 * pass through untouched. The four arrow keys always report as consumed after asking moveKeyboard
 * to update the pending path.
 */
internal fun handlePopupKeyEvent(
    control: NativeDropdownControlContext,
    keyboard: Boolean,
    keyboardTree: NativeDropdownKeyboardTree,
    keyboardPendingPath: MutableState<List<Any?>>,
    onSelect: ((Any?, NativeDropdownOption) -> Unit)?,
    event: KeyEvent,
): Boolean {
    if (!keyboard || event.type != KeyEventType.KeyDown) {
        return false
    }
    return when (event.key) {
        Key.DirectionDown -> {
            moveKeyboard(keyboardTree, keyboardPendingPath, NativeDropdownKeyboardDirection.Down)
            true
        }
        Key.DirectionUp -> {
            moveKeyboard(keyboardTree, keyboardPendingPath, NativeDropdownKeyboardDirection.Up)
            true
        }
        Key.DirectionRight -> {
            moveKeyboard(keyboardTree, keyboardPendingPath, NativeDropdownKeyboardDirection.Right)
            true
        }
        Key.DirectionLeft -> {
            moveKeyboard(keyboardTree, keyboardPendingPath, NativeDropdownKeyboardDirection.Left)
            true
        }
        Key.Enter,
        Key.NumPadEnter,
        -> {
            // The target comes from the last entry of the pending path, so an empty path looks up
            // null. Enter is consumed whenever a target exists. Only a leaf target is selected and
            // closes the popup, so Enter on a non-leaf is swallowed without any action.
            val target = keyboardTree.targetFor(keyboardPendingPath.value.lastOrNull())
            if (target != null && keyboardTree.isLeaf(target.key)) {
                onSelect?.invoke(target.key, target.option)
                setShow(control, keyboardPendingPath, false)
            }
            target != null
        }
        // Escape is always reported as consumed, even when the popup is already hidden. The close
        // runs only when the dropdown is currently visible.
        Key.Escape -> {
            if (nativeDropdownIsVisible(control.disabled, control.mergedShow)) {
                setShow(control, keyboardPendingPath, false)
            }
            true
        }
        else -> false
    }
}

private fun GraphicsLayerScope.applyPanelGraphicsLayer(
    panelTransformOrigin: TransformOrigin,
    panelShape: RoundedCornerShape,
    panelAlpha: State<Float>,
    panelScale: State<Float>,
) {
    // The animated alpha is snapped to either fully hidden or fully opaque, so 0.5 renders as 1.
    // As a result the panel does not visibly fade, and only the scale animates until alpha drops
    // to 0.001 or below.
    this.alpha = if (panelAlpha.value <= 0.001f) 0f else 1f
    scaleX = panelScale.value
    scaleY = panelScale.value
    transformOrigin = panelTransformOrigin
    // The shadow elevation is converted to pixels using the layer's density. With clip set to
    // false, the shape only outlines the shadow and does not crop the panel's content.
    shadowElevation = 4.dp.toPx()
    shape = panelShape
    clip = false
}

/**
 * Move calls onPointerEnter too, so the enter callback fires repeatedly while the pointer moves
 * over the element, and callers must tolerate repeated calls.
 */
private fun Modifier.appendPointerHover(
    interactive: Boolean,
    onPointerEnter: () -> Unit,
    onPointerExit: () -> Unit,
): Modifier = this
    .nativeOnPointerEvent(PointerEventType.Enter) {
        if (interactive) onPointerEnter()
    }
    .nativeOnPointerEvent(PointerEventType.Move) {
        if (interactive) onPointerEnter()
    }
    .nativeOnPointerEvent(PointerEventType.Exit) {
        if (interactive) onPointerExit()
    }

// Tracks whether the pointer is over the menu content.
private fun Modifier.trackMenuHovered(
    interactive: Boolean,
    menuHovered: MutableState<Boolean>,
): Modifier = this
    .nativeOnPointerEvent(PointerEventType.Enter) {
        // While interactive is false, the flag is left untouched, so a value set earlier stays in
        // place.
        if (interactive) menuHovered.value = true
    }
    .nativeOnPointerEvent(PointerEventType.Exit) {
        if (interactive) menuHovered.value = false
    }
