/*
 * Draws the circular marker of one step, plus a helper that prints a step number. The circle's
 * fill, border and text colors each animate toward the status tokens. The text color is both
 * provided as LocalContentColor and passed as a State to NativeStepsIndicatorSwitch, which renders
 * what sits inside the circle.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import xyz.valmevex.compose.nativeui.theme.NativeStepsStatusTokens
import xyz.valmevex.compose.nativeui.theme.NativeStepsTokens
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * Same curve as the easing in the other step files; each file keeps its own private copy.
 */
private val NativeStepsEasing = CubicBezierEasing(0.4f, 0.0f, 0.2f, 1.0f)

@Composable
internal fun NativeStepIndicator(
    index: Int,
    step: NativeStepSpec,
    status: NativeStepStatus,
    statusTokens: NativeStepsStatusTokens,
    spec: NativeStepsSizeSpec,
    tokens: NativeStepsTokens,
    finishIcon: (@Composable () -> Unit)?,
    errorIcon: (@Composable () -> Unit)?,
) {
    val motion = NativeThemeDefaults.motion
    // All three colors share one duration and easing, so they change together when the status
    // changes.
    val indicatorColor by animateColorAsState(
        targetValue = statusTokens.indicatorColor,
        animationSpec = tween(motion.durationMid, easing = NativeStepsEasing),
        label = "nativeStepsIndicatorColor",
    )
    val borderColor by animateColorAsState(
        targetValue = statusTokens.indicatorBorderColor,
        animationSpec = tween(motion.durationMid, easing = NativeStepsEasing),
        label = "nativeStepsIndicatorBorderColor",
    )
    val textColorState = animateColorAsState(
        targetValue = statusTokens.indicatorTextColor,
        animationSpec = tween(motion.durationMid, easing = NativeStepsEasing),
        label = "nativeStepsIndicatorTextColor",
    )
    val textColor by textColorState
    // Picks what the circle shows from the status, the index and whether the step brings its own
    // icon.
    val contentState = nativeStepsIndicatorContentState(
        status = status,
        index = index,
        hasCustomIcon = step.icon != null,
    )

    // Background and border share CircleShape and the spec's indicator size, and the content is
    // centered in the circle.
    Box(
        modifier = Modifier
            .size(spec.indicatorSize)
            .background(
                color = indicatorColor,
                shape = CircleShape,
            )
            .border(
                width = tokens.indicatorBorderWidth,
                color = borderColor,
                shape = CircleShape,
            ),
        contentAlignment = Alignment.Center,
    ) {
        CompositionLocalProvider(LocalContentColor provides textColor) {
            NativeStepsIndicatorSwitch(
                contentState = contentState,
                spec = spec,
                finishIcon = finishIcon,
                errorIcon = errorIcon,
                step = step,
                textColor = textColorState,
            )
        }
    }
}

/**
 * Shows index exactly as passed, with no offset added. The line height follows the icon size, so a
 * number takes the same single-line box as an icon.
 */
@Composable
internal fun NativeStepIndexText(
    index: Int,
    color: Color,
    spec: NativeStepsSizeSpec,
) {
    Text(
        text = index.toString(),
        color = color,
        fontSize = spec.indicatorIndexFontSize,
        textAlign = TextAlign.Center,
        lineHeight = spec.indicatorIconSize.toSpLineHeight(),
        maxLines = 1,
    )
}
