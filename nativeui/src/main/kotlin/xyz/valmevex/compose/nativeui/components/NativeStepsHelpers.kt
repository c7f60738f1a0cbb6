/*
 * Provides small helpers for the steps component. Some draw the connector and the default check
 * and close icons. Others resolve data: nativeStepsResolveStatus picks each step's status,
 * statusTokens turns a status into its colour group, and nativeStepsIndicatorContentState turns it
 * into the kind of indicator content to show. nativeStepsSizeSpec maps the four NativeSize values
 * onto two sets of dimensions. The last two helpers convert between sp and dp using the current
 * density.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.isUnspecified
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.theme.NativeStepsStatusTokens
import xyz.valmevex.compose.nativeui.theme.NativeStepsTokens

// Draws the connector line between adjacent steps.
@Composable
internal fun NativeStepSplitor(
    color: Color,
    tokens: NativeStepsTokens,
    modifier: Modifier = Modifier,
    verticalOffset: Dp
) {
    // The bar is splitorWidth thick and takes its length from the caller's modifier. It is inset
    // by splitorMarginHorizontal on both sides and pushed down by verticalOffset.
    Box(
        modifier = modifier
            .padding(start = tokens.splitorMarginHorizontal, top = verticalOffset, end = tokens.splitorMarginHorizontal)
            .height(tokens.splitorWidth)
            .background(color)
    )
}

// Draws a compact check icon inside the native indicator.
@Composable
internal fun NativeStepCheckIcon(
    color: Color
) {
    // Every coordinate is a fraction of the canvas, so the check scales with its box. The stroke
    // is 16% of the shorter side, for example 3.2px on a 20px canvas. Both segments meet at (0.40,
    // 0.72), the bottom corner of the check.
    Canvas(modifier = Modifier.fillMaxSize()) {
        drawLine(
            color = color,
            start = Offset(size.width * 0.15f, size.height * 0.52f),
            end = Offset(size.width * 0.40f, size.height * 0.72f),
            strokeWidth = size.minDimension * 0.16f,
            cap = StrokeCap.Round
        )
        drawLine(
            color = color,
            start = Offset(size.width * 0.40f, size.height * 0.72f),
            end = Offset(size.width * 0.84f, size.height * 0.24f),
            strokeWidth = size.minDimension * 0.16f,
            cap = StrokeCap.Round
        )
    }
}

// Draws a compact rounded close icon for the native error indicator.
@Composable
internal fun NativeStepCloseIcon(
    color: Color
) {
    // Two diagonals cross at the centre, each inset 26% from the edges, with a stroke 13% of the
    // shorter side.
    Canvas(modifier = Modifier.fillMaxSize()) {
        drawLine(
            color = color,
            start = Offset(size.width * 0.26f, size.height * 0.26f),
            end = Offset(size.width * 0.74f, size.height * 0.74f),
            strokeWidth = size.minDimension * 0.13f,
            cap = StrokeCap.Round
        )
        drawLine(
            color = color,
            start = Offset(size.width * 0.74f, size.height * 0.26f),
            end = Offset(size.width * 0.26f, size.height * 0.74f),
            strokeWidth = size.minDimension * 0.13f,
            cap = StrokeCap.Round
        )
    }
}

// Resolves indicator paint mode from the step status.
internal fun nativeStepsIndicatorContentState(
    status: NativeStepStatus,
    index: Int,
    hasCustomIcon: Boolean
): NativeStepsIndicatorContentState = when (status) {
    // Finish and Error ignore hasCustomIcon, so a step's own icon is never shown in those states.
    NativeStepStatus.Finish -> NativeStepsIndicatorContentState(
        kind = NativeStepsIndicatorKind.Finish,
        index = index
    )

    NativeStepStatus.Error -> NativeStepsIndicatorContentState(
        kind = NativeStepsIndicatorKind.Error,
        index = index
    )

    // For Process and Wait, the step's custom icon replaces the number when one exists.
    NativeStepStatus.Process,
    NativeStepStatus.Wait -> NativeStepsIndicatorContentState(
        kind = if (hasCustomIcon) {
            NativeStepsIndicatorKind.Custom
        } else {
            NativeStepsIndicatorKind.Index
        },
        index = index
    )
}

// Resolves per-size typography and indicator dimensions.
internal fun nativeStepsSizeSpec(
    size: NativeSize,
    tokens: NativeStepsTokens
): NativeStepsSizeSpec = when (size) {
    // Tiny shares the Small tokens and Large shares the Medium tokens, so only two visual sizes
    // exist.
    NativeSize.Tiny,
    NativeSize.Small -> NativeStepsSizeSpec(
        headerFontSize = tokens.stepHeaderFontSizeSmall,
        indicatorIndexFontSize = tokens.indicatorIndexFontSizeSmall,
        indicatorSize = tokens.indicatorSizeSmall,
        indicatorIconSize = tokens.indicatorIconSizeSmall
    )

    NativeSize.Medium,
    NativeSize.Large -> NativeStepsSizeSpec(
        headerFontSize = tokens.stepHeaderFontSizeMedium,
        indicatorIndexFontSize = tokens.indicatorIndexFontSizeMedium,
        indicatorSize = tokens.indicatorSizeMedium,
        indicatorIconSize = tokens.indicatorIconSizeMedium
    )
}

// Resolves status colors from one status token input.
internal fun NativeStepsTokens.statusTokens(status: NativeStepStatus): NativeStepsStatusTokens = when (status) {
    // Each status maps to its own group of colour tokens on the receiver.
    NativeStepStatus.Finish -> finish
    NativeStepStatus.Error -> error
    NativeStepStatus.Process -> process
    NativeStepStatus.Wait -> wait
}

// Resolves one step status in priority order:
// explicit step status -> position relative to current -> Process.
fun nativeStepsResolveStatus(
    stepStatus: NativeStepStatus?,
    current: Int?,
    stepsStatus: NativeStepStatus,
    index: Int
): NativeStepStatus {
    // An explicit per-step status wins even when current would place the step elsewhere.
    if (stepStatus != null) {
        return stepStatus
    }

    // index and current are compared directly, so they must count from the same base. For example,
    // with current = 2, index 1 gives Finish, index 2 gives stepsStatus and index 3 gives Wait. A
    // null current gives Process for every step without an explicit status.
    return current?.let { currentIndex ->
        when {
            index < currentIndex -> NativeStepStatus.Finish
            index == currentIndex -> stepsStatus
            else -> NativeStepStatus.Wait
        }
    } ?: NativeStepStatus.Process
}

// Converts unspecified token values to zero dp.
@Composable
internal fun TextUnit.toDpOrZero(): Dp {
    // An unspecified TextUnit has no size to convert, so it becomes 0dp and callers can still use
    // it in arithmetic.
    if (isUnspecified) {
        return 0.dp
    }
    val density = LocalDensity.current
    // The result depends on the current density and font scale, so it changes when the user
    // changes the text size.
    return with(density) {
        toDp()
    }
}

// Converts a dp value to sp for use as a line height.
@Composable
internal fun Dp.toSpLineHeight(): TextUnit {
    // This is the reverse of toDpOrZero: it turns a dp size into sp so a line height can match a
    // fixed dimension.
    val density = LocalDensity.current
    return with(density) {
        this@toSpLineHeight.toSp()
    }
}
