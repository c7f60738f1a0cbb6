/*
 * Draws the leading icon of a message: a caller-supplied icon, a loading spinner, or a tinted 20dp
 * drawable chosen by message type. NativeMessageIconSlot wraps that choice in a switch transition
 * keyed on type, custom-icon presence and color. It hands the built-in case to NativeMessageGlyph,
 * which asks messageIconResource for the drawable.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.unit.dp
import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.painterResource
import xyz.valmevex.compose.nativeui.generated.resources.Res
import xyz.valmevex.compose.nativeui.generated.resources.message_error
import xyz.valmevex.compose.nativeui.generated.resources.message_info
import xyz.valmevex.compose.nativeui.generated.resources.message_success
import xyz.valmevex.compose.nativeui.generated.resources.message_warning

// Animates between message icons whenever the type, the custom icon presence or the color changes.
@Composable
internal fun NativeMessageIconSlot(
    type: NativeMessageType,
    color: Color,
    icon: (@Composable () -> Unit)?,
    spinProps: NativeMessageSpinProps?,
) {
    NativeIconSwitchTransition(
        targetState = NativeMessageIconState(type, icon != null, color),
        durationMillis = 300,
        initialScale = 0.75f,
        targetScale = 0.75f,
        contentAlignment = Alignment.Center,
        label = "nativeMessageIconSwitch",
    ) { iconState ->
        if (iconState.hasCustomIcon && icon != null) {
            icon()
        } else {
            // Takes type and color from the transition state rather than the parameters, so an
            // outgoing glyph keeps its old look while it animates out.
            NativeMessageGlyph(
                type = iconState.type,
                color = iconState.color,
                spinProps = spinProps,
            )
        }
    }
}

@Composable
internal fun NativeMessageGlyph(
    type: NativeMessageType,
    color: Color,
    spinProps: NativeMessageSpinProps?,
) {
    if (type == NativeMessageType.Loading) {
        // Each spinner setting falls back on its own; for example, spinProps with only size set
        // still gets the message color, a 2.8f stroke and 1600 ms.
        NativeLoadingSpinner(
            size = spinProps?.size ?: 20.dp,
            color = spinProps?.color ?: color,
            strokeWidth = spinProps?.strokeWidth ?: 2.8f,
            durationMillis = spinProps?.durationMillis ?: 1600,
            scale = spinProps?.scale ?: 1f,
        )
        return
    }

    // Default maps to no drawable, so that type returns here and shows nothing.
    val iconResource = messageIconResource(type = type) ?: return
    val painter = painterResource(resource = iconResource)
    // The drawable is tinted with the message color and marked decorative by the null content
    // description.
    Image(
        painter = painter,
        contentDescription = null,
        modifier = Modifier.size(20.dp),
        colorFilter = ColorFilter.tint(color = color),
    )
}

private fun messageIconResource(type: NativeMessageType): DrawableResource? =
    when (type) {
        // Loading returns earlier as a spinner in NativeMessageGlyph, so it only needs a value
        // here to keep the when exhaustive.
        NativeMessageType.Default, NativeMessageType.Loading -> null
        NativeMessageType.Info -> Res.drawable.message_info
        NativeMessageType.Success -> Res.drawable.message_success
        NativeMessageType.Warning -> Res.drawable.message_warning
        NativeMessageType.Error -> Res.drawable.message_error
    }
