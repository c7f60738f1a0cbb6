/*
 * Draws the 28dp leading glyph of a notification by type: a spinner while loading, a drawable
 * tinted with the given color for Info, Success, Warning and Error, and nothing for Default. The
 * composable checks Loading first, then asks the private mapper for a drawable.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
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

@Composable
internal fun NativeNotificationGlyph(type: NativeNotificationType, color: Color) {
    // Loading must be checked before the lookup, because the mapper returns null for it and the
    // glyph would otherwise draw nothing.
    if (type == NativeNotificationType.Loading) {
        NativeLoadingSpinner(size = 28.dp, color = color, strokeWidth = 3f)
        return
    }

    // A null resource, as for Default, returns early and emits no content at all.
    val iconResource = notificationIconResource(type) ?: return
    Image(
        painter = painterResource(iconResource),
        contentDescription = null,
        modifier = Modifier.size(28.dp),
        colorFilter = ColorFilter.tint(color),
    )
}

private fun notificationIconResource(type: NativeNotificationType): DrawableResource? =
    when (type) {
        NativeNotificationType.Default -> null
        NativeNotificationType.Info -> Res.drawable.message_info
        NativeNotificationType.Success -> Res.drawable.message_success
        NativeNotificationType.Warning -> Res.drawable.message_warning
        NativeNotificationType.Error -> Res.drawable.message_error
        // Never reached from the composable, which has already drawn the spinner for Loading.
        NativeNotificationType.Loading -> null
    }
