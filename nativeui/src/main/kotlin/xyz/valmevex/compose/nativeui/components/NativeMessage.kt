/*
 * Holds shared settings for messages: a public default display time, private transition and layout
 * values, and easing curves. It also builds message items from options and picks the colour tokens
 * for each message type. Callers convert options with toNativeMessageItem, and theme code looks up
 * tokens with messageTokensOf.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.theme.NativeMessageTypeTokens

/**
 * Public default display time of 3,000 ms, for callers that set no duration of their own.
 */
const val NativeMessageDefaultDurationMillis = 3_000L

private const val NativeMessageTransitionMillis = 300

private val NativeMessageTransformOrigin = TransformOrigin(0.5f, 0f)

private val NativeMessageSurfaceMaxWidth = 720.dp

/**
 * Fixed order of the placements: the three top positions come first, then the three bottom ones.
 */
internal val NativeMessagePlacementRenderOrder =
  listOf(
    NativeMessagePlacement.Top,
    NativeMessagePlacement.TopLeft,
    NativeMessagePlacement.TopRight,
    NativeMessagePlacement.Bottom,
    NativeMessagePlacement.BottomLeft,
    NativeMessagePlacement.BottomRight,
  )

private val MessageEaseInOut = CubicBezierEasing(0.4f, 0f, 0.2f, 1f)

private val MessageEaseIn = CubicBezierEasing(0.4f, 0f, 1f, 1f)

private val MessageEaseOut = CubicBezierEasing(0f, 0f, 0.2f, 1f)

/**
 * Copies each option field into the item as it is. Only type has a fallback: if options.type is
 * null and fallbackType is Error, the item's type is Error.
 */
private fun NativeMessageOptions.toItem(
  id: Long,
  content: String,
  fallbackType: NativeMessageType,
): NativeMessageItem =
  NativeMessageItem(
    id = id,
    content = content,
    title = title,
    type = type ?: fallbackType,
    closable = closable,
    durationMillis = durationMillis,
    showIcon = showIcon,
    keepAliveOnHover = keepAliveOnHover,
    timestampText = timestampText,
    multiline = multiline,
    maxLines = maxLines,
    placement = placement,
    icon = icon,
    spinProps = spinProps,
    renderContent = renderContent,
    renderMessage = renderMessage,
    onClose = onClose,
    onLeave = onLeave,
    onAfterLeave = onAfterLeave,
  )

/**
 * Public entry point that forwards to the private toItem, so both give the same result.
 */
public fun NativeMessageOptions.toNativeMessageItem(
  id: Long,
  content: String,
  fallbackType: NativeMessageType,
): NativeMessageItem = toItem(id = id, content = content, fallbackType = fallbackType)

internal fun messageTokensOf(
  type: NativeMessageType,
  info: NativeMessageTypeTokens,
  success: NativeMessageTypeTokens,
  warning: NativeMessageTypeTokens,
  error: NativeMessageTypeTokens,
): NativeMessageTypeTokens =
  when (type) {
    // Default and Loading have no tokens of their own and use the info tokens.
    NativeMessageType.Default,
    NativeMessageType.Info,
    NativeMessageType.Loading -> info
    NativeMessageType.Success -> success
    NativeMessageType.Warning -> warning
    NativeMessageType.Error -> error
  }
