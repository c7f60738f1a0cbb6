package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.TextStyle
import xyz.valmevex.compose.nativeui.theme.NativeStepsTokens

@Composable
internal fun NativeStepDescription(
    step: NativeStepSpec,
    contentScope: ColumnScope,
    token: NativeStepsTokens,
    descriptionColor: State<Color>
) {
    // The merged style reaches custom content too, not just the fallback text.
    ProvideTextStyle(
        value = LocalTextStyle.current.merge(
            TextStyle(
                color = descriptionColor.value,
                fontSize = token.descriptionFontSize,
                lineHeight = token.descriptionLineHeight
            )
        )
    ) {
        // A custom content slot takes the place of the plain description text.
        if (step.content != null) {
            step.content(contentScope)
        } else {
            // A null description renders as empty text.
            Text(
                text = step.description.orEmpty(),
                color = descriptionColor.value,
                fontSize = token.descriptionFontSize,
                lineHeight = token.descriptionLineHeight
            )
        }
    }
}

// Draws a check mark scaled to the canvas size.
private fun DrawScope.drawCheckIcon(color: Color) {
    // Stroke is 14% of the shorter side, never under 1.5 px: a 24 px canvas gives 3.36, and an 8
    // px canvas gives 1.12, raised to 1.5.
    val stroke = (this.size.minDimension * 0.14F).coerceAtLeast(1.5F)
    drawLine(
        color = color,
        start = Offset(this.size.width * 0.18F, this.size.height * 0.52F),
        end = Offset(this.size.width * 0.42F, this.size.height * 0.76F),
        strokeWidth = stroke,
        cap = StrokeCap.Round
    )
    // Starts where the first stroke ends, so the two segments share the vertex, and round caps
    // hide the joint.
    drawLine(
        color = color,
        start = Offset(this.size.width * 0.42F, this.size.height * 0.76F),
        end = Offset(this.size.width * 0.84F, this.size.height * 0.24F),
        strokeWidth = stroke,
        cap = StrokeCap.Round
    )
}

// Draws a cross scaled to the canvas size.
private fun DrawScope.drawCloseIcon(color: Color) {
    // Same stroke rule as the check mark, so both icons share a weight.
    val stroke = (this.size.minDimension * 0.14F).coerceAtLeast(1.5F)
    drawLine(
        color = color,
        start = Offset(this.size.width * 0.24F, this.size.height * 0.24F),
        end = Offset(this.size.width * 0.76F, this.size.height * 0.76F),
        strokeWidth = stroke,
        cap = StrokeCap.Round
    )
    // Mirrors the first diagonal; both cross at the canvas centre.
    drawLine(
        color = color,
        start = Offset(this.size.width * 0.76F, this.size.height * 0.24F),
        end = Offset(this.size.width * 0.24F, this.size.height * 0.76F),
        strokeWidth = stroke,
        cap = StrokeCap.Round
    )
}
