/*
 * Draws the mention suggestion menu and its parts, and moves its keyboard highlight. movePending
 * steps the pending option through a list of enabled option indices and bumps a scroll counter.
 * NativeMentionMenu shows the options in a LazyColumn and scrolls to the pending index whenever
 * that index or the counter changes. Hovering the menu fades its scrollbar in and out. Each row
 * reports hover as a pending change and clicks as a selection.
 */
@file:JvmName("NativeMentionKt")

package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import kotlin.math.max

// Moves the pending highlight by `step` among the enabled options while the menu is open.
// Returns whether the pending option was moved.
private fun movePending(
    items: List<Int>,
    positions: Map<Int, Int>,
    showMenu: MutableState<Boolean>,
    pendingIndex: MutableIntState,
    scrollSignal: MutableLongState,
    step: Int,
): Boolean {
    // A closed menu or an empty list is not handled here, so the caller can let the key event pass
    // on.
    if (!showMenu.value) return false
    if (items.isEmpty()) return false

    val current = pendingIndex.intValue
    // positions maps an option index to its place in items; an option that is not in items, such
    // as a disabled one or none yet, gives -1.
    val currentPos = positions[current] ?: -1
    val nextPos = nativeMentionNextPendingPosition(currentPos, step, items.size)

    // items holds option indices, not places, so the pending state always stores an option index
    // taken from items.
    pendingIndex.intValue = items[nextPos]
    // Bumping the counter gives a new value even when the pending index does not change, so an
    // effect keyed on it runs again and scrolls the row back into view.
    scrollSignal.longValue = scrollSignal.longValue + 1L
    return true
}

@Composable
private fun NativeMentionResizeHandle(
    modifier: Modifier = Modifier,
    color: Color,
) {
    // Sizes here are raw pixels, not dp; the two strokes sit 2 px in from the bottom-right corner.
    Canvas(modifier = modifier) {
        val handleColor = color.copy(alpha = 0.72f)
        val stroke = 1.1f
        val right = size.width - 2f
        val bottom = size.height - 2f

        // For a 16×16 canvas, right = bottom = 14, so this stroke runs from (10, 14) to (14, 10).
        drawLine(
            color = handleColor,
            start = Offset(right - 4f, bottom),
            end = Offset(right, bottom - 4f),
            strokeWidth = stroke,
            cap = androidx.compose.ui.graphics.StrokeCap.Round,
        )
        // The longer parallel stroke; at 16×16 it runs from (6, 14) to (14, 6).
        drawLine(
            color = handleColor,
            start = Offset(right - 8f, bottom),
            end = Offset(right, bottom - 8f),
            strokeWidth = stroke,
            cap = androidx.compose.ui.graphics.StrokeCap.Round,
        )
    }
}

@Composable
private fun NativeMentionMenuOption(
    option: NativeMentionOption,
    pending: Boolean,
    itemHeight: Float,
    itemFontSize: TextUnit,
    renderLabel: (@Composable (NativeMentionRenderState) -> Unit)?,
    onPending: () -> Unit,
    onClick: () -> Unit,
) {
    // This color is used only by the default Text below; custom renderers choose their own colors.
    val textColor =
        if (option.disabled) {
            MaterialTheme.colorScheme.onSurface.copy(alpha = 0.38f)
        } else {
            MaterialTheme.colorScheme.onSurface
        }
    // The state is rebuilt only when the option or its disabled flag changes. index is always -1
    // here.
    val renderState =
        remember(option, option.disabled) {
            NativeMentionRenderState(
                option = option,
                value = option.value.toString(),
                index = -1,
                prefix = option.prefix,
            )
        }
    NativeInternalSelectOptionRow(
        pending = pending,
        disabled = option.disabled,
        height = itemHeight.dp,
        onPending = onPending,
        onClick = onClick,
    ) {
        Box(
            contentAlignment = Alignment.CenterStart,
        ) {
            // A renderLabel passed to the menu takes priority over the option's own render, and
            // the plain label is the last fallback.
            if (renderLabel != null) {
                renderLabel(renderState)
            } else if (option.render != null) {
                option.render.invoke(renderState)
            } else {
                Text(
                    text = option.label,
                    color = textColor,
                    fontSize = itemFontSize,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

@Composable
private fun NativeMentionMenu(
    options: List<NativeMentionOption>,
    pendingIndex: Int,
    pendingScrollSignal: Long,
    itemHeight: Float,
    itemFontSize: TextUnit,
    maxHeight: Float,
    scrollbarEnabled: Boolean,
    scrollbarWidth: Float,
    renderLabel: (@Composable (NativeMentionRenderState) -> Unit)?,
    onPendingChange: (Int) -> Unit,
    onOptionSelect: (NativeMentionOption) -> Unit,
) {
    val listState = rememberLazyListState()
    // Keying on the signal as well as the index lets a repeated move to the same index scroll
    // again.
    LaunchedEffect(pendingIndex, pendingScrollSignal) {
        // A negative index means nothing is pending, so the list keeps its scroll position.
        if (pendingIndex >= 0) {
            listState.animateScrollToItem(pendingIndex)
        }
    }
    val menuShape = RoundedCornerShape(6.dp)
    var menuHovered by remember { mutableStateOf(false) }
    Surface(
        modifier =
            Modifier
                .fillMaxWidth()
                .heightIn(min = itemHeight.dp, max = max(itemHeight, maxHeight).dp)
                .shadow(elevation = 5.dp, shape = menuShape, clip = false)
                .border(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.35f), menuShape)
                .clip(menuShape)
                .background(MaterialTheme.colorScheme.surface)
                .nativeOnPointerEvent(PointerEventType.Enter) { menuHovered = true }
                .nativeOnPointerEvent(PointerEventType.Exit) { menuHovered = false },
        color = MaterialTheme.colorScheme.surface,
        tonalElevation = 0.dp,
        shadowElevation = 5.dp,
        shape = menuShape,
    ) {
        val w = scrollbarWidth.dp
        val alpha =
            if (!scrollbarEnabled) {
                0f
            } else {
                val targetAlpha = if (menuHovered) 1f else 0f
                // The scrollbar fades in over 120 ms when the pointer enters and fades out more
                // slowly, over 360 ms, when it leaves.
                val duration = if (menuHovered) 120 else 360
                animateFloatAsState(
                    targetValue = targetAlpha,
                    animationSpec = tween(durationMillis = duration),
                    label = "scrollbarAlpha",
                ).value
            }
        Box(modifier = Modifier.fillMaxWidth()) {
            LazyColumn(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .heightIn(min = itemHeight.dp, max = max(itemHeight, maxHeight).dp)
                        .drawWithContent {
                            drawRect(color = Color.Transparent, blendMode = BlendMode.DstIn)
                            drawContent()
                        }
                        .padding(4.dp)
                        .nativeDesktopScrollbar(
                            state = listState,
                            thickness = w,
                            alpha = alpha,
                            radius = 2.dp,
                        ),
                state = listState,
            ) {
                // Keys come from option values, so every option in the list needs a distinct
                // value; LazyColumn rejects duplicate keys.
                itemsIndexed(
                    items = options,
                    key = { _, opt -> opt.value },
                ) { idx, opt ->
                    val pending = idx == pendingIndex
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        NativeMentionMenuOption(
                            option = opt,
                            pending = pending,
                            itemHeight = itemHeight,
                            itemFontSize = itemFontSize,
                            renderLabel = renderLabel,
                            onPending = { onPendingChange(idx) },
                            onClick = { onOptionSelect(opt) },
                        )
                    }
                }
            }
        }
    }
}
