/*
 * Renders one notification card as nested layers: an outer box that caps the width, adds the
 * shadow and leaves insets around the card; an inner fixed-width box that paints the type's
 * background; and a row holding a leading avatar or icon slot and the message area. The item and
 * its type tokens decide the colours, which icon is shown and whether the leading slot appears.
 * The resolved closable flag goes both to the message area and to the choice of drawing the close
 * button, while onClose reaches only that button.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.theme.NativeNotificationTypeTokens
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

// Draws the surface of one notification: its background, the optional avatar or icon,
// the message area and the optional close button.
@Composable
internal fun NativeNotificationSurface(
    item: NativeNotificationItem,
    typeTokens: NativeNotificationTypeTokens,
    closeIconColor: Color,
    closeIconHoverColor: Color,
    resolvedClosable: Boolean,
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val palette = NativeThemeDefaults.palette
    val metrics = NativeThemeDefaults.metrics
    val shape = RoundedCornerShape(metrics.radiusSmall)
    val surfaceColor = typeTokens.background
    // The leading slot is shown for a custom avatar, a custom icon, or a non-Default type with
    // showIcon set; a Default-type item with showIcon but neither avatar nor icon gets no slot.
    val hasAvatar =
        item.avatar != null ||
            item.icon != null ||
            (item.showIcon && item.type != NativeNotificationType.Default)

    // The max width adds both horizontal insets, so after the padding below the inner card still
    // has room for its full NativeNotificationWidth.
    Box(
        modifier = modifier
            .widthIn(max = NativeNotificationWidth + NativeNotificationHorizontalInset * 2)
            .nativeNotificationShadow(metrics.radiusSmall, isDark = palette.isDark)
            .padding(
                start = NativeNotificationHorizontalInset,
                top = NativeNotificationTopInset,
                end = NativeNotificationHorizontalInset,
                bottom = NativeNotificationBottomInset,
            ),
    ) {
        // The close button is also a child of this box, so it is laid over the row at the card's
        // top end instead of taking row space.
        Box(
            modifier = Modifier
                .width(NativeNotificationWidth)
                .background(surfaceColor, shape),
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                if (hasAvatar) {
                    Box(modifier = Modifier.size(28.dp), contentAlignment = Alignment.Center) {
                        // A supplied avatar wins; otherwise the icon animates for 300 ms whenever
                        // the type, the presence of a custom icon or the token icon colour
                        // changes.
                        item.avatar?.invoke() ?: run {
                            NativeIconSwitchTransition(
                                targetState =
                                    NativeNotificationIconState(
                                        item.type,
                                        item.icon != null,
                                        typeTokens.icon,
                                    ),
                                durationMillis = 300,
                                initialScale = 0.75f,
                                targetScale = 0.75f,
                                label = "nativeNotificationIconSwitch",
                            ) { iconState ->
                                NativeNotificationSurfaceIcon(
                                    item = item,
                                    iconState = iconState,
                                )
                            }
                        }
                    }
                    // Adds a 12 dp gap after the 28 dp slot.
                    Box(modifier = Modifier.size(12.dp))
                } else {
                    // Without a leading slot, only an 8 dp gap comes before the message area.
                    Box(modifier = Modifier.size(8.dp))
                }

                // weight(1f) gives the message area whatever width the slot and gap leave in the
                // row.
                NativeNotificationMain(
                    item = item,
                    closable = resolvedClosable,
                    modifier = Modifier.weight(1f),
                )
            }

            // Offsets the button 16 dp from the top and 12 dp from the end, matching the row's 16
            // dp top padding.
            if (resolvedClosable) {
                NativeNotificationCloseButton(
                    baseColor = closeIconColor,
                    hoverColor = closeIconHoverColor,
                    onClick = onClose,
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(top = 16.dp, end = 12.dp),
                )
            }
        }
    }
}
