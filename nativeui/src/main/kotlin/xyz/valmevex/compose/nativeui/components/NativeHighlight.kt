/*
 * Renders a string with each occurrence of a set of search patterns emphasized.
 * nativeHighlightSegments splits the text into alternating plain and matched pieces using one
 * alternation regex, and nativeHighlightRanges turns those pieces into character offsets. The
 * composable applies the text style to matched pieces through an AnnotatedString. It paints the
 * mark background separately with drawBehind, using the TextLayoutResult that onTextLayout stored
 * during an earlier layout pass. Until that first layout result arrives and triggers
 * recomposition, no background is drawn.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.text.selection.DisableSelection
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.takeOrElse
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.ResolvedTextDirection
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults
import kotlin.math.max
import kotlin.math.min

/**
 * A null text is treated as an empty string. The selectable flag wraps the same Text in either
 * SelectionContainer or DisableSelection.
 */
@Composable
fun NativeHighlight(
    text: String? = null,
    patterns: List<String> = emptyList(),
    modifier: Modifier = Modifier,
    caseSensitive: Boolean = false,
    autoEscape: Boolean = true,
    highlightStyle: SpanStyle = SpanStyle(),
    highlightTag: String? = "mark",
    highlightClass: String? = null,
    selectable: Boolean = true,
    style: TextStyle = LocalTextStyle.current,
    softWrap: Boolean = true,
    overflow: TextOverflow = TextOverflow.Clip,
    maxLines: Int = Int.MAX_VALUE,
) {
    // Tag and class are accepted but have no effect on rendering here.
    @Suppress("UNUSED_VARIABLE")
    val semanticHighlightTag = highlightTag
    @Suppress("UNUSED_VARIABLE")
    val semanticHighlightClass = highlightClass
    val tokens = NativeThemeDefaults.semantic.highlight

    val inputText = text.orEmpty()
    val segments = remember(inputText, patterns, caseSensitive, autoEscape) {
        nativeHighlightSegments(
            text = inputText,
            patterns = patterns,
            caseSensitive = caseSensitive,
            autoEscape = autoEscape,
        )
    }
    val ranges = remember(segments) { nativeHighlightRanges(segments) }
    // The background is taken out of the span style so it can be painted as full line-height
    // boxes. When the caller gives no background, the theme mark color is used.
    val resolvedHighlightBackground = highlightStyle.background.takeOrElse { tokens.markColor }
    // The theme mark text color is the base, and the caller's style overrides it. The background
    // is cleared so the span does not paint a second box of its own.
    val resolvedHighlightStyle = SpanStyle(color = tokens.markTextColor).merge(
        highlightStyle.copy(
            background = Color.Unspecified,
        ),
    )
    val annotated = remember(segments, resolvedHighlightStyle) {
        buildAnnotatedString {
            segments.forEach { segment ->
                if (segment.isMatch) {
                    withStyle(resolvedHighlightStyle) {
                        append(segment.text)
                    }
                } else {
                    append(segment.text)
                }
            }
        }
    }
    // Keyed on every input that changes the layout, so a change resets this to null instead of
    // keeping geometry from the old text.
    var textLayoutResult by remember(inputText, style, softWrap, overflow, maxLines) {
        mutableStateOf<TextLayoutResult?>(null)
    }

    // The mark background is drawn per line behind the text, using the layout of the last text pass.
    val textModifier = modifier.nativeHighlightBackground(
        layoutResult = textLayoutResult,
        ranges = ranges,
        color = resolvedHighlightBackground,
    )

    val body = @Composable {
        Text(
            text = annotated,
            modifier = textModifier,
            onTextLayout = { textLayoutResult = it },
            style = style,
            softWrap = softWrap,
            overflow = overflow,
            maxLines = maxLines,
        )
    }
    if (selectable) {
        SelectionContainer { body() }
    } else {
        DisableSelection { body() }
    }
}

private fun Modifier.nativeHighlightBackground(
    layoutResult: TextLayoutResult?,
    ranges: List<NativeHighlightRange>,
    color: Color,
): Modifier {
    // Returns the modifier unchanged when there is no layout yet, nothing matched, or the color is
    // fully transparent, so no draw pass is added.
    if (layoutResult == null || ranges.isEmpty() || color.alpha == 0f) return this
    return drawBehind {
        for (range in ranges) {
            // Ranges can be newer than the stored layout, so they are clamped to its text. For
            // example, a range 5 to 9 over a 7-character layout becomes 5 to 7.
            val rangeStart = range.start.coerceIn(0, layoutResult.layoutInput.text.length)
            val rangeEnd = range.endExclusive.coerceIn(rangeStart, layoutResult.layoutInput.text.length)
            if (rangeStart >= rangeEnd) continue

            val firstLine = layoutResult.getLineForOffset(rangeStart)
            // The end is exclusive, so the line of the last covered character is used.
            val lastLine = layoutResult.getLineForOffset(rangeEnd - 1)
            for (line in firstLine..lastLine) {
                val lineStart = if (line == firstLine) rangeStart else layoutResult.getLineStart(line)
                // Middle lines are covered edge to edge. visibleEnd = false keeps trailing
                // whitespace inside the line.
                val lineEnd = if (line == lastLine) rangeEnd else layoutResult.getLineEnd(line, visibleEnd = false)
                if (lineStart >= lineEnd) continue

                val startX = layoutResult.getHorizontalPosition(lineStart, true)
                // An offset at the line end belongs to the next line, so the line edge is used there.
                val endX = if (lineEnd < layoutResult.getLineEnd(line, visibleEnd = false)) {
                    layoutResult.getHorizontalPosition(lineEnd, true)
                } else if (layoutResult.getParagraphDirection(lineStart) == ResolvedTextDirection.Rtl) {
                    layoutResult.getLineLeft(line)
                } else {
                    layoutResult.getLineRight(line)
                }
                // In right-to-left text startX can lie right of endX, so the edges are ordered
                // before sizing the rectangle.
                val left = min(startX, endX)
                val right = max(startX, endX)
                val top = layoutResult.getLineTop(line)
                val bottom = layoutResult.getLineBottom(line)
                if (right > left && bottom > top) {
                    drawRect(
                        color = color,
                        topLeft = Offset(left, top),
                        size = Size(right - left, bottom - top),
                    )
                }
            }
        }
    }
}

/**
 * Converts segments to offsets by summing their lengths. For example, plain "ab", matched "cd" and
 * plain "e" give one range from 2 to 4. Empty matched segments produce no range.
 */
internal fun nativeHighlightRanges(
    segments: List<NativeHighlightSegment>,
): List<NativeHighlightRange> {
    val result = mutableListOf<NativeHighlightRange>()
    var cursor = 0
    segments.forEach { segment ->
        val end = cursor + segment.text.length
        if (segment.isMatch && cursor < end) {
            result += NativeHighlightRange(start = cursor, endExclusive = end)
        }
        cursor = end
    }
    return result
}

internal fun nativeHighlightSegments(
    text: String,
    patterns: List<String>,
    caseSensitive: Boolean = false,
    autoEscape: Boolean = true,
): List<NativeHighlightSegment> {
    if (text.isEmpty()) return emptyList()
    // Empty patterns are dropped because they would match the empty string at every position.
    val validPatterns = patterns.filter { it.isNotEmpty() }
    if (validPatterns.isEmpty()) return listOf(NativeHighlightSegment(text, isMatch = false))
    // With autoEscape each pattern matches literally. Without it, raw regex syntax is used, and
    // invalid syntax lands in the catch below, which returns the whole text unmatched. At a given
    // position, an earlier alternative wins, so patterns "a" and "ab" on "ab" highlight only "a".
    val query = validPatterns.joinToString("|") { if (autoEscape) Regex.escape(it) else it }
    val regex = try {
        Regex(
            "($query)",
            if (caseSensitive) emptySet() else setOf(RegexOption.IGNORE_CASE),
        )
    } catch (_: IllegalArgumentException) {
        return listOf(NativeHighlightSegment(text, isMatch = false))
    }
    val result = mutableListOf<NativeHighlightSegment>()
    var cursor = 0
    regex.findAll(text).forEach { match ->
        val value = match.value
        // Raw patterns such as "x*" can match empty text. Those matches are skipped.
        if (value.isEmpty()) {
            return@forEach
        }
        if (match.range.first < cursor) return@forEach
        if (match.range.first > cursor) {
            result += NativeHighlightSegment(text.substring(cursor, match.range.first), isMatch = false)
        }
        result += NativeHighlightSegment(value, isMatch = true)
        // range.last is inclusive, so the cursor moves one past it.
        cursor = match.range.last + 1
    }
    if (cursor < text.length) {
        result += NativeHighlightSegment(text.substring(cursor), isMatch = false)
    }
    return result.ifEmpty { listOf(NativeHighlightSegment(text, isMatch = false)) }
}
