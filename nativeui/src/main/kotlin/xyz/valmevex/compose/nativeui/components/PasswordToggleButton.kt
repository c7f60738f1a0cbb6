/*
 * Draws a 16 dp eye button for showing or hiding a password field. The caller owns the visible
 * flag, and the button never changes it. It reports intent through onToggle in Click mode or
 * through onPressChange(true/false) in MouseDown mode, so the caller must pass the new state back
 * in. Caller-supplied icons replace the bundled eye drawables, and the bundled ones switch to a
 * hover variant while the pointer is over the button.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.generated.resources.Res
import xyz.valmevex.compose.nativeui.generated.resources.input_eye_hide
import xyz.valmevex.compose.nativeui.generated.resources.input_eye_hide_d
import xyz.valmevex.compose.nativeui.generated.resources.input_eye_show
import xyz.valmevex.compose.nativeui.generated.resources.input_eye_show_d
import org.jetbrains.compose.resources.painterResource

/**
 * Side length in dp of the square hit area that holds the icon.
 */
private const val PASSWORD_ACTION_BUTTON_SIZE = 16

// Password show/hide toggle: either toggles on click, or reports press state while the mouse is held down.
@OptIn(ExperimentalComposeUiApi::class)
@Composable
internal fun PasswordToggleButton(
    visible: Boolean,
    showOn: NativePasswordShowOn,
    visibleIcon: (@Composable () -> Unit)?,
    invisibleIcon: (@Composable () -> Unit)?,
    onToggle: () -> Unit,
    onPressChange: (Boolean) -> Unit,
) {
    // Remembered so hover state survives recomposition; Click mode passes this same source to
    // clickable, whose hover events drive the hovered flag.
    val interactionSource = remember { MutableInteractionSource() }
    val hovered by interactionSource.collectIsHoveredAsState()

    // Picks one of four drawables: visibility selects the open or closed eye, and hover selects
    // the plain or hover variant; for example, visible and hovered gives EyeShowHoverIcon.
    val iconRes = if (visible) {
        if (hovered) EyeShowHoverIcon else EyeShowIcon
    } else {
        if (hovered) EyeHideHoverIcon else EyeHideIcon
    }

    val actionModifier = when (showOn) {
        // indication = null turns off the press highlight, so the icon swap is the only visual
        // feedback.
        NativePasswordShowOn.Click -> Modifier.clickable(
            interactionSource = interactionSource,
            indication = null,
            onClick = onToggle,
        )

        NativePasswordShowOn.MouseDown -> Modifier
            .onPointerEvent(PointerEventType.Press) {
                onPressChange(true)
            }
            .onPointerEvent(PointerEventType.Release) {
                onPressChange(false)
            }
            .onPointerEvent(PointerEventType.Exit) {
                onPressChange(false)
            }
    }

    Box(
        modifier = Modifier
            .size(PASSWORD_ACTION_BUTTON_SIZE.dp)
            .then(actionModifier)
            .pointerHoverIcon(PointerIcon.Hand),
        contentAlignment = Alignment.Center,
    ) {
        val customIcon = if (visible) {
            visibleIcon
        } else {
            invisibleIcon
        }

        // A custom icon for the current state takes precedence, and hover only affects the bundled
        // drawables.
        if (customIcon != null) {
            customIcon()
        } else {
            Image(
                painter = painterResource(iconRes),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
            )
        }
    }
}

/**
 * Resource handles are resolved once at file level, and painterResource loads the chosen one
 * during composition.
 */
private val EyeShowIcon = Res.drawable.input_eye_show
private val EyeShowHoverIcon = Res.drawable.input_eye_show_d
private val EyeHideIcon = Res.drawable.input_eye_hide
private val EyeHideHoverIcon = Res.drawable.input_eye_hide_d
