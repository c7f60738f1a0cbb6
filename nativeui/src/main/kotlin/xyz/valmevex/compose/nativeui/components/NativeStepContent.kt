/*
 * Lays out the text side of one step: a title row, sometimes followed by a splitor line, and under
 * it a description or custom content block. Top and start paddings come from the size spec and
 * tokens, chosen by orientation and content placement. The title and description colors animate
 * toward the current status tokens. Each animated color is provided as LocalContentColor and also
 * passed as a State to the child composable.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.theme.NativeStepsStatusTokens
import xyz.valmevex.compose.nativeui.theme.NativeStepsTokens
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * Same control points as Compose's FastOutSlowInEasing, shared by the step color animations.
 */
private val NativeStepsEasing = CubicBezierEasing(0.4f, 0f, 0.2f, 1f)

// Lays out one step's header row (title and optional splitor) and its description.
@Composable
internal fun NativeStepContent(
    step: NativeStepSpec,
    statusTokens: NativeStepsStatusTokens,
    spec: NativeStepsSizeSpec,
    tokens: NativeStepsTokens,
    vertical: Boolean,
    contentPlacement: NativeStepsContentPlacement,
    isLast: Boolean,
    splitorColor: Color,
    modifier: Modifier = Modifier,
) {
    // Example: an indicator of 24dp and a header font of 16sp at font scale 1 give a gap of (24 -
    // 16) / 2 = 4dp. A font larger than the indicator clamps the gap to 0.
    val density = LocalDensity.current
    // Centers the header text vertically against the indicator.
    val indicatorToContentGap = with(density) {
        ((spec.indicatorSize.toPx() - spec.headerFontSize.toPx()) / 2f).coerceAtLeast(0f).toDp()
    }
    val titleTopPadding = indicatorToContentGap
    val descriptionTopPadding =
        if (vertical) tokens.verticalDescriptionMarginTop else tokens.descriptionMarginTop
    // Only Right placement indents the content from the indicator; with Bottom placement the
    // content sits under the indicator with no start gap.
    val contentStartPadding =
        if (contentPlacement == NativeStepsContentPlacement.Right) {
            tokens.contentMarginLeft
        } else {
            0.dp
        }
    // Status changes animate over the theme's mid duration, and the label names the animation for
    // tooling.
    val titleColorState = animateColorAsState(
        targetValue = statusTokens.headerTextColor,
        animationSpec =
            tween(
                durationMillis = NativeThemeDefaults.motion.durationMid,
                easing = NativeStepsEasing,
            ),
        label = "nativeStepsTitleColor",
    )
    val titleColorValue by titleColorState
    val descriptionColorState = animateColorAsState(
        targetValue = statusTokens.descriptionTextColor,
        animationSpec =
            tween(
                durationMillis = NativeThemeDefaults.motion.durationMid,
                easing = NativeStepsEasing,
            ),
        label = "nativeStepsDescriptionColor",
    )
    val descriptionColorValue by descriptionColorState

    Column(
        modifier = modifier.padding(start = contentStartPadding),
    ) {
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(top = titleTopPadding),
            verticalAlignment = Alignment.Top,
        ) {
            CompositionLocalProvider(
                LocalContentColor provides titleColorValue,
            ) {
                NativeStepContentTitle(
                    spec = spec,
                    tokens = tokens,
                    titleColor = titleColorState,
                    step = step,
                )
            }

            // The splitor is drawn here only for horizontal steps with content on the right that
            // are not the last step. weight(1f) stretches it over the rest of the row, and its
            // vertical offset is half the header font size.
            if (!vertical && contentPlacement == NativeStepsContentPlacement.Right && !isLast) {
                NativeStepSplitor(
                    splitorColor,
                    tokens,
                    Modifier.weight(1f),
                    spec.headerFontSize.toDpOrZero() / 2f,
                )
            }
        }

        // With neither content nor a non-blank description, this block and its top padding are
        // skipped.
        if (step.content != null || !step.description.isNullOrBlank()) {
            Column(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .padding(top = descriptionTopPadding),
            ) {
                CompositionLocalProvider(
                    LocalContentColor provides descriptionColorValue,
                ) {
                    // The Column's own scope is passed, so a custom content slot can use
                    // ColumnScope modifiers.
                    NativeStepDescription(
                        step = step,
                        contentScope = this,
                        token = tokens,
                        descriptionColor = descriptionColorState,
                    )
                }
            }
        }
    }
}
