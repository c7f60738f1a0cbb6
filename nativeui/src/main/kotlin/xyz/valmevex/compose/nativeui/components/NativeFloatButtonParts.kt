/*
 * Draws and positions the parts of a float button: an optional description text block, a drawn X
 * close icon, and a box that holds the button either in normal layout flow or anchored to edges of
 * the space it is given. The description lays its token values over the ambient text style and
 * prefers custom content to the plain string. The position box keeps its measure policy across
 * recompositions and rebuilds it only when position or placement changes.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.theme.NativeFloatButtonTokens

@Composable
internal fun NativeFloatButtonDescription(
    description: String?,
    descriptionContent: (@Composable () -> Unit)?,
    tokens: NativeFloatButtonTokens,
    contentColor: Color,
) {
    if (description == null && descriptionContent == null) return

    // Token values override the matching fields of the inherited style, and fields they leave
    // unset, such as font family, still come from the ambient style.
    val textStyle = LocalTextStyle.current.merge(
        TextStyle(
            fontSize = tokens.descriptionFontSize,
            color = contentColor,
            fontWeight = FontWeight.Normal,
            lineHeight = tokens.descriptionLineHeight,
            textAlign = TextAlign.Center,
        ),
    )

    ProvideTextStyle(textStyle) {
        if (descriptionContent != null) {
            descriptionContent()
        } else {
            // The `!!` cannot fail here, because the early return has ruled out both sources being
            // null and descriptionContent is null on this branch.
            Text(text = description!!)
        }
    }
}

@Composable
internal fun NativeFloatButtonCloseIcon(
    modifier: Modifier,
    color: Color,
) {
    // The 13dp padding shrinks the drawing area, so the two corner-to-corner diagonals form an X
    // inside it. The round caps reach half a stroke width past each end.
    Canvas(
        modifier = modifier.padding(13.dp),
        onDraw = {
            val strokeWidth = 3.dp.toPx()
            drawLine(
                color = color,
                start = Offset(0f, 0f),
                end = Offset(size.width, size.height),
                strokeWidth = strokeWidth,
                cap = StrokeCap.Round,
            )
            drawLine(
                color = color,
                start = Offset(size.width, 0f),
                end = Offset(0f, size.height),
                strokeWidth = strokeWidth,
                cap = StrokeCap.Round,
            )
        },
    )
}

@Composable
internal fun NativeFloatButtonPositionBox(
    modifier: Modifier,
    position: NativeFloatButtonPosition,
    placement: NativeFloatButtonPlacement,
    content: @Composable () -> Unit,
) {
    val measurePolicy = remember(position, placement) {
        object : MeasurePolicy {
            override fun MeasureScope.measure(
                measurables: List<Measurable>,
                constraints: Constraints,
            ): MeasureResult {
                // Only the first child is measured and placed.
                val buttonMeasurable = measurables.firstOrNull()
                    ?: return layout(0, 0) {}
                // Dropping the minimums lets the button keep its own size even when the parent
                // forces the box to fill the space.
                val buttonPlaceable = buttonMeasurable.measure(
                    constraints.copy(minWidth = 0, minHeight = 0),
                )

                // Relative must report the button's own size so it's transparent to layout.
                if (position == NativeFloatButtonPosition.Relative ||
                    !constraints.hasBoundedWidth || !constraints.hasBoundedHeight
                ) {
                    // When either side is unbounded there is no full size to anchor into, so an
                    // absolute position falls back to the same in-flow sizing as Relative.
                    return layout(buttonPlaceable.width, buttonPlaceable.height) {
                        buttonPlaceable.place(0, 0)
                    }
                }

                // Anchor the button within the full bounded size of the box.
                val size = IntSize(constraints.maxWidth, constraints.maxHeight)
                // Left takes priority over right, and with neither set x is 0. For example, a
                // 400px box, a 100px button and right = 16px give x = 400 - 100 - 16 = 284.
                val x = placement.left?.roundToPx()
                    ?: placement.right?.let { size.width - buttonPlaceable.width - it.roundToPx() }
                    ?: 0
                // Top takes priority over bottom in the same way, and with neither set y is 0.
                val y = placement.top?.roundToPx()
                    ?: placement.bottom?.let { size.height - buttonPlaceable.height - it.roundToPx() }
                    ?: 0

                // An anchored button makes the box claim all of the bounded space, so offsets are
                // measured from its edges.
                return layout(size.width, size.height) {
                    buttonPlaceable.place(x, y)
                }
            }
        }
    }

    Layout(
        content = content,
        modifier = modifier,
        measurePolicy = measurePolicy,
    )
}
