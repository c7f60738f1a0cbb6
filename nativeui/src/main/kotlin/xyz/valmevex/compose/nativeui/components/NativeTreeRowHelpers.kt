/*
 * Helpers for tree rows: they turn a row-local secondary-click position into root coordinates,
 * draw a one-dp divider along a row's bottom edge, report the pointer position when the secondary
 * button is held, and stack animated items in a full-width column keyed by node.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.isSecondaryPressed
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.theme.NativeTreeTokens

// Reports a secondary click in root coordinates when the row bounds are known.
internal fun onRowSecondaryClick(
    nodeProps: NativeTreeNodeProps?,
    rowBoundsInRoot: MutableState<Rect?>,
    localPosition: Offset,
) {
  val rowBounds = rowBoundsInRoot.value
  // Example: row bounds left 10, top 40 and local (5, 3) give root (15, 43).
  val rootPosition =
      if (rowBounds != null) {
        Offset(rowBounds.left + localPosition.x, rowBounds.top + localPosition.y)
      } else {
        // Without recorded bounds, the local position is passed on unchanged.
        localPosition
      }
  // Nothing happens if either the props or their callback is null.
  nodeProps?.onSecondaryClick?.invoke(rootPosition)
}

@Composable
private fun rowContentFirst(content: @Composable () -> Unit, renderState: NativeTreeRenderState) {
  content()
}

@Composable
private fun rowContentSecond(content: @Composable () -> Unit, renderState: NativeTreeRenderState) {
  content()
}

internal fun drawRowDivider(
    disabled: Boolean,
    node: NativeTreeNodeRecord,
    tokens: NativeTreeTokens,
    contentColor: Color,
    drawScope: DrawScope,
) {
  val strokeWidth = with(drawScope) { 1.dp.toPx() }
  // Half the stroke is subtracted so the line stays inside the bottom edge: height 40 and stroke 2
  // give y 39, covering 38 to 40.
  val y = drawScope.size.height - strokeWidth / 2f
  drawScope.drawLine(
      color = if (disabled || node.disabled) tokens.textDisabled else contentColor,
      start = Offset(0f, y),
      end = Offset(drawScope.size.width, y),
      strokeWidth = strokeWidth,
  )
}

internal fun secondaryPressHandler(
    onSecondaryClick: (Offset) -> Unit,
    scope: AwaitPointerEventScope,
    event: PointerEvent,
) {
  if (event.buttons.isSecondaryPressed) {
    // Only the first pointer change's position is reported.
    onSecondaryClick(event.changes.first().position)
  }
}

@Composable
internal fun AnimatedVisibilityScope.animatedMotionItems(
    motion: NativeTreeMotion,
    content: @Composable (NativeTreeVisibleNode) -> Unit,
) {
  Column(modifier = Modifier.fillMaxWidth()) {
    motion.items.forEach { item ->
      key(item.node.key) {
        content(item)
      }
    }
  }
}
