/*
 * Renders the body under a step title: either the step's custom content slot or its description
 * text. Both render inside a text style that carries the description color, font size and line
 * height.
 */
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
    // Merging into the current style keeps inherited attributes such as the font family, and lets
    // custom content pick up these three values.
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
            // orEmpty turns a null description into empty text; the shown caller reaches this
            // branch only with a non-blank description.
            Text(
                text = step.description.orEmpty(),
                color = descriptionColor.value,
                fontSize = token.descriptionFontSize,
                lineHeight = token.descriptionLineHeight
            )
        }
    }
}
