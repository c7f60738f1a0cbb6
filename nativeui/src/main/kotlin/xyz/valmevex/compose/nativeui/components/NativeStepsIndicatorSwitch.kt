/*
 * Renders the inside of a step indicator and the step's title. NativeStepsIndicatorSwitch passes
 * the whole content state to NativeIconSwitchTransition, which switches content when that state
 * changes. For the target state's kind, it draws the caller's icon, the built-in check or close
 * icon, or the step number. Colours arrive as State and are read inside the content.
 * NativeStepContentTitle provides a merged text style, then shows the custom title content or a
 * one-line text.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import xyz.valmevex.compose.nativeui.theme.NativeStepsTokens

// Indicator body: switches between the index text and the finish, error or custom icon.
@Composable
internal fun NativeStepsIndicatorSwitch(
    contentState: NativeStepsIndicatorContentState,
    spec: NativeStepsSizeSpec,
    finishIcon: (@Composable () -> Unit)?,
    errorIcon: (@Composable () -> Unit)?,
    step: NativeStepSpec,
    textColor: State<Color>
) {
    // The content area is indicatorIconSize square, and the full state object is the transition
    // target. A change of kind, or of index alone, therefore triggers the switch.
    NativeIconSwitchTransition(
        contentState,
        Modifier.size(spec.indicatorIconSize),
        NativeStepsIconSwitchDurationMillis,
        label = "nativeStepsIndicatorIconSwitch"
    ) { targetState ->
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            when (targetState.kind) {
                // Icons supplied by the caller take precedence, and the built-in icons are drawn
                // in the indicator text colour.
                NativeStepsIndicatorKind.Finish -> finishIcon?.invoke() ?: NativeStepCheckIcon(textColor.value)
                NativeStepsIndicatorKind.Error -> errorIcon?.invoke() ?: NativeStepCloseIcon(textColor.value)
                // Custom is chosen only when the step reports an icon, but a null step.icon still
                // falls back to the number.
                NativeStepsIndicatorKind.Custom -> {
                    step.icon?.invoke()
                        ?: NativeStepIndexText(
                            index = targetState.index,
                            color = textColor.value,
                            spec = spec
                        )
                }
                NativeStepsIndicatorKind.Index -> {
                    NativeStepIndexText(
                        index = targetState.index,
                        color = textColor.value,
                        spec = spec
                    )
                }
            }
        }
    }
}

// Step header: custom title content, or a single-line ellipsized title.
@Composable
internal fun NativeStepContentTitle(
    spec: NativeStepsSizeSpec,
    tokens: NativeStepsTokens,
    titleColor: State<Color>,
    step: NativeStepSpec
) {
    // The merged style lets Text inside custom titleContent inherit the title colour, size and
    // weight. Setting the line height equal to the font size keeps the header row tight.
    ProvideTextStyle(
        value = LocalTextStyle.current.merge(
            TextStyle(
                color = titleColor.value,
                fontSize = spec.headerFontSize,
                fontWeight = FontWeight(tokens.stepHeaderFontWeight),
                lineHeight = spec.headerFontSize
            )
        )
    ) {
        if (step.titleContent != null) {
            step.titleContent.invoke()
        } else {
            // A null title shows as empty text. Long titles stay on one line and end in an
            // ellipsis.
            Text(
                text = step.title.orEmpty(),
                color = titleColor.value,
                fontSize = spec.headerFontSize,
                fontWeight = FontWeight(tokens.stepHeaderFontWeight),
                lineHeight = spec.headerFontSize,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}
