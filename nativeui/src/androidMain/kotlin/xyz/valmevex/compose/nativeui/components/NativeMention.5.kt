/*
 * Supports a mention text field by finding the trigger prefix and typed pattern before the cursor,
 * splicing a chosen option into the text, and computing menu state. The start and end of the
 * context returned by deriveMentionContext are what nativeMentionSelectionResult later replaces.
 * The remaining helpers cover controlled versus uncontrolled values, focus transitions, popup
 * anchoring, cyclic keyboard highlighting, menu height and scrollbar visibility. Two private
 * composables draw a menu row and a resize handle.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import kotlin.math.max
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

@Composable
private fun NativeMentionMenuOption(
    option: NativeMentionOption,
    pending: Boolean,
    itemHeight: Dp,
    itemFontSize: TextUnit,
    renderLabel: @Composable (NativeMentionRenderState) -> Unit,
    onPending: () -> Unit,
    onClick: () -> Unit,
) {
    val textColor = if (option.disabled) NativeThemeDefaults.semantic.select.optionDisabledText else NativeThemeDefaults.palette.text
    val renderState = remember(option, pending, onClick) {
        NativeMentionRenderState(option = option, pending = pending, select = onClick)
    }
    NativeInternalSelectOptionRow(
        option.disabled,
        pending,
        itemHeight,
        onPending = onPending,
        onClick = onClick,
    ) {
        nativeMentionMenuOptionContent(renderLabel, renderState, option, textColor, itemFontSize)
    }
}

@Composable
private fun NativeMentionResizeHandle(
    modifier: Modifier = Modifier,
    color: Color,
) {
    Canvas(
        modifier = modifier
            .width(14.dp)
            .height(14.dp),
    ) {
        nativeMentionResizeHandleDraw(color)
    }
}

fun deriveMentionContext(
    text: String,
    selectionEnd: Int,
    separator: String,
    prefixes: List<String>,
): NativeMentionContext? {
    // Clamping keeps later index calls in range, and a cursor at 0, including any cursor in empty
    // text, yields no context.
    val safeEnd = selectionEnd.coerceIn(0, text.length)
    if (safeEnd == 0) return null
    val separatorIndex = if (separator.isEmpty()) -1 else text.lastIndexOf(separator, safeEnd - 1)
    val lineBreakIndex = max(text.lastIndexOf('\n', safeEnd - 1), text.lastIndexOf('\r', safeEnd - 1))
    // The search starts just after whichever comes later, the last separator or the last line
    // break, and starts at 0 when neither is found. For example, in "hi @bo" with cursor 6 and
    // separator " ", the search covers indices 5 down to 3.
    val searchSpaceStart =
        if (separatorIndex >= lineBreakIndex && separatorIndex >= 0) separatorIndex + separator.length else lineBreakIndex + 1
    // Empty prefixes are dropped because they would match at every index, and the longest prefixes
    // are tried first.
    val sortedPrefixes = prefixes
        .filter { it.isNotEmpty() }
        .distinct()
        .sortedByDescending { it.length }
    var matchedPrefix: String? = null
    var matchedPatternStart = -1
    // Keep the match whose pattern starts furthest right; on a tie, the longer prefix wins.
    for (start in safeEnd - 1 downTo searchSpaceStart) {
        for (prefix in sortedPrefixes) {
            val labelEnd = start + prefix.length
            // A prefix has to end at or before the cursor, and the match position recorded is
            // where the prefix ends. In "hi @bo", "@" at index 3 gives pattern "bo" with start 4
            // and end 6.
            if (labelEnd > safeEnd || !text.startsWith(prefix, start)) continue
            if (labelEnd < matchedPatternStart) continue
            if (labelEnd == matchedPatternStart && prefix.length <= (matchedPrefix ?: "").length) continue
            matchedPrefix = prefix
            matchedPatternStart = labelEnd
        }
    }
    val prefix = matchedPrefix ?: return null
    return NativeMentionContext(
        prefix = prefix,
        pattern = text.substring(matchedPatternStart, safeEnd),
        start = matchedPatternStart,
        end = safeEnd,
    )
}

internal fun nativeMentionIsControlled(
    value: String?,
    controlled: Boolean,
): Boolean = controlled || value != null

internal fun nativeMentionResolvedValue(
    value: String?,
    uncontrolledValue: String,
    controlled: Boolean,
): String = if (nativeMentionIsControlled(value, controlled)) value ?: "" else uncontrolledValue

internal fun nativeMentionSelectionResult(
    text: String,
    context: NativeMentionContext,
    optionValue: String,
    separator: String,
): NativeMentionSelectionResult {
    // Clamping the stored context guards against text that changed since the context was derived.
    val start = context.start.coerceIn(0, text.length)
    val end = context.end.coerceIn(start, text.length)
    val suffix = text.substring(end)
    // An existing separator right after the pattern is reused rather than doubled, and the cursor
    // moves past it. For example, "hi @bo" with start 4, end 6 and option "bob" becomes "hi @bob "
    // with cursor 8.
    val separatorAlreadyPresent = separator.isNotEmpty() && suffix.startsWith(separator)
    val replacement = optionValue + if (separatorAlreadyPresent) "" else separator
    val before = text.substring(0, start)
    return NativeMentionSelectionResult(
        text = before + replacement + suffix,
        cursor = start + replacement.length + if (separatorAlreadyPresent) separator.length else 0,
    )
}

/**
 * A null previous state means focus is not yet known, so starting unfocused reports nothing and
 * starting focused reports Focus.
 */
internal fun nativeMentionFocusTransition(
    previous: Boolean?,
    focused: Boolean,
): NativeMentionFocusTransition =
    when {
        previous == focused -> NativeMentionFocusTransition.None
        previous == null && !focused -> NativeMentionFocusTransition.None
        focused -> NativeMentionFocusTransition.Focus
        else -> NativeMentionFocusTransition.Blur
    }

/**
 * Moves the cursor rectangle into field coordinates by adding padding and subtracting scroll, and
 * toInt truncates each edge.
 */
internal fun nativeMentionAnchorRect(
    cursorRect: Rect,
    horizontalPaddingPx: Float,
    verticalPaddingPx: Float,
    horizontalScrollPx: Int,
    verticalScrollPx: Int,
): IntRect =
    IntRect(
        left = (cursorRect.left + horizontalPaddingPx - horizontalScrollPx).toInt(),
        top = (cursorRect.top + verticalPaddingPx - verticalScrollPx).toInt(),
        right = (cursorRect.right + horizontalPaddingPx - horizontalScrollPx).toInt(),
        bottom = (cursorRect.bottom + verticalPaddingPx - verticalScrollPx).toInt(),
    )

internal fun nativeMentionNextPendingPosition(
    currentPosition: Int,
    offset: Int,
    targetCount: Int,
): Int {
    if (targetCount <= 0) return -1
    // An out-of-range current position, such as -1, jumps to the first item when moving forward
    // and to the last item otherwise.
    if (currentPosition !in 0 until targetCount) return if (offset >= 0) 0 else targetCount - 1
    // Wraps around the list, so current 2 with offset 1 and count 3 gives 0, and current 0 with
    // offset -1 gives 2.
    return (currentPosition + offset).floorMod(targetCount)
}

/**
 * Both values are floored at zero, and the requested height can never exceed the theme cap.
 */
internal fun nativeMentionResolvedMenuMaxHeight(
    requested: Dp,
    themeCap: Dp,
): Dp = requested.coerceAtLeast(0.dp).coerceAtMost(themeCap.coerceAtLeast(0.dp))

internal fun nativeMentionScrollbarVisible(
    enabled: Boolean,
    hovered: Boolean,
    scrollInProgress: Boolean,
): Boolean = enabled && (hovered || scrollInProgress)

internal fun nativeMentionLineHeightDp(lineHeight: TextUnit, density: Density): Dp = with(density) { lineHeight.toDp() }

private fun mentionMenuTransformOrigin(placement: NativeMentionPlacement) =
    nativePopupTransformOrigin(placement.toNativePopupPlacement())

/**
 * Unlike %, this stays in 0 until divisor for a positive divisor, so -1 floorMod 3 is 2.
 */
private fun Int.floorMod(divisor: Int): Int = ((this % divisor) + divisor) % divisor
