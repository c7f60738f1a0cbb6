/*
 * Draws one message surface: an optional status icon, an optional header with title and timestamp,
 * the body text or caller-supplied content, and an optional close button, laid side by side in a
 * rounded, shadowed row. The widths of the icon and close slots are subtracted from the fixed
 * surface maximum to cap the text column, so long text wraps or ellipsizes instead of pushing the
 * close button out. Colours and corner radius come from the shared theme palette and metrics, and
 * the surface colour switches on the palette's dark flag.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * Maximum width of the coloured surface itself, not counting the shadow insets around it.
 */
private val NativeMessageSurfaceMaxWidth = 420.dp

/**
 * Space kept around the surface for the shadow; with all three at zero the outer box is exactly as
 * wide as the surface.
 */
internal val NativeMessageShadowHorizontalInset = 0.dp
internal val NativeMessageShadowTopInset = 0.dp
internal val NativeMessageShadowBottomInset = 0.dp

@Composable
internal fun NativeMessageBody(
    content: String,
    title: String?,
    timestampText: String?,
    type: NativeMessageType,
    iconColor: Color,
    closeIconColor: Color,
    closeIconHoverColor: Color,
    showIcon: Boolean,
    icon: (@Composable () -> Unit)?,
    spinProps: NativeMessageSpinProps,
    closable: Boolean,
    multiline: Boolean,
    maxLines: Int,
    renderContent: (@Composable ColumnScope.() -> Unit)?,
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val palette = NativeThemeDefaults.palette
    val metrics = NativeThemeDefaults.metrics
    val shape = RoundedCornerShape(metrics.radiusSmall)
    // With type Default and no custom icon, nothing is drawn and no width is reserved, even when
    // showIcon is true.
    val hasIcon = showIcon && (icon != null || type != NativeMessageType.Default)
    // Beyond showing the header row, this flag switches the row and the icon to top alignment.
    val headerVisible = title != null || timestampText != null
    val surfaceColor = if (palette.isDark) {
        Color(0xFF48484E)
    } else {
        Color.White
    }
    // Icon slot plus its trailing gap
    val reservedIconSpace = if (hasIcon) {
        // 20.dp icon box plus the 10.dp spacer drawn after it.
        30.dp
    } else {
        0.dp
    }
    // Close button plus its leading gap
    val reservedCloseSpace = if (closable) {
        26.dp
    } else {
        0.dp
    }
    // 40.dp covers the horizontal padding on both sides of the surface
    val contentMaxWidth = (
        NativeMessageSurfaceMaxWidth -
            40.dp -
            reservedIconSpace -
            reservedCloseSpace
        ).coerceAtLeast(0.dp)
    val textAlignment = Alignment.Start

    // The shadow modifier comes before the inset padding, so it is applied to the full outer box,
    // insets included.
    Box(
        modifier = modifier
            .widthIn(
                max = NativeMessageSurfaceMaxWidth +
                    NativeMessageShadowHorizontalInset * 2,
            )
            .nativeMessageSubtleShadow(metrics.radiusSmall, palette.isDark)
            .padding(
                start = NativeMessageShadowHorizontalInset,
                top = NativeMessageShadowTopInset,
                end = NativeMessageShadowHorizontalInset,
                bottom = NativeMessageShadowBottomInset,
            ),
    ) {
        // The background is drawn before the padding, so the 20.dp horizontal padding stays inside
        // the coloured shape and matches the 40.dp subtracted above.
        Row(
            modifier = Modifier
                .widthIn(max = NativeMessageSurfaceMaxWidth)
                .background(surfaceColor, shape)
                .padding(
                    horizontal = 20.dp,
                    vertical = 10.dp,
                ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = if (multiline || headerVisible) {
                Alignment.Top
            } else {
                Alignment.CenterVertically
            },
        ) {
            if (hasIcon) {
                // When top-aligned, the 1.dp top padding moves the icon down slightly relative to
                // the first text line.
                Box(
                    modifier = Modifier
                        .size(20.dp)
                        .padding(
                            top = if (multiline || headerVisible) {
                                1.dp
                            } else {
                                0.dp
                            },
                        ),
                    contentAlignment = Alignment.Center,
                ) {
                    NativeMessageIconSlot(
                        type,
                        iconColor,
                        icon,
                        spinProps,
                    )
                }
                Box(modifier = Modifier.size(10.dp))
            }
            // Capping this column at contentMaxWidth is what keeps the close button inside the
            // surface.
            Column(
                modifier = Modifier.widthIn(max = contentMaxWidth),
                verticalArrangement = Arrangement.spacedBy(2.dp),
                horizontalAlignment = textAlignment,
            ) {
                // Same condition as headerVisible.
                if (title != null || timestampText != null) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        if (title != null) {
                            Text(
                                text = title,
                                color = palette.text,
                                fontSize = 14.sp,
                                lineHeight = 22.sp,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1,
                            )
                        } else {
                            // With no title, this weighted spacer fills the row so the timestamp
                            // still sits at the end.
                            Box(modifier = Modifier.weight(1f))
                        }
                        if (timestampText != null) {
                            Text(
                                text = timestampText,
                                color = palette.textMuted,
                                fontSize = 12.sp,
                                lineHeight = 20.sp,
                            )
                        }
                    }
                }
                // When renderContent is supplied, the content string and the maxLines and
                // multiline text settings are ignored.
                if (renderContent != null) {
                    renderContent()
                } else {
                    Text(
                        text = content,
                        color = palette.text,
                        fontSize = 14.sp,
                        lineHeight = 22.sp,
                        overflow = if (multiline) {
                            TextOverflow.Clip
                        } else {
                            TextOverflow.Ellipsis
                        },
                        maxLines = if (multiline) {
                            Int.MAX_VALUE
                        } else {
                            // Multiline mode removes the line limit; otherwise a maxLines of 0 or
                            // less is raised to 1, so the body always shows at least one
                            // ellipsized line.
                            maxLines.coerceAtLeast(1)
                        },
                    )
                }
            }
            // The 10.dp gap before the button is part of the 26.dp reserved for the close slot.
            if (closable) {
                Box(modifier = Modifier.size(10.dp))
                NativeMessageCloseButton(
                    closeIconColor,
                    closeIconHoverColor,
                    onClose,
                )
            }
        }
    }
}
