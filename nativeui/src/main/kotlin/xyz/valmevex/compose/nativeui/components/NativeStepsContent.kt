/*
 * Lays out the items of a steps component and draws the vertical line that links them.
 * nativeStepsContent reads the width it was given from the BoxWithConstraints scope and picks an
 * orientation through nativeStepsResolveVertical. It fixes where step content sits, then emits one
 * NativeStepItem per step inside a Column or a Row. Each item gets a one-based index and a flag
 * marking the last step. In a row, every item gets an equal weight of the width.
 * nativeStepItemDrawDivider runs in an item's draw scope and draws the vertical connector for
 * every item except the last.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import xyz.valmevex.compose.nativeui.core.NativeResponsiveMode
import xyz.valmevex.compose.nativeui.core.NativeSize
import xyz.valmevex.compose.nativeui.theme.NativeStepsTokens

// Body of NativeSteps inside its BoxWithConstraints: lays the steps out in a row or a column.
@Composable
internal fun nativeStepsContent(
    vertical: Boolean,
    responsive: NativeResponsiveMode?,
    contentPlacement: NativeStepsContentPlacement?,
    steps: List<NativeStepSpec>,
    current: Int?,
    status: NativeStepStatus?,
    spec: NativeStepsSizeSpec,
    tokens: NativeStepsTokens,
    onUpdateCurrent: ((Int) -> Unit)?,
    finishIcon: (@Composable () -> Unit)?,
    errorIcon: (@Composable () -> Unit)?,
    scope: BoxWithConstraintsScope,
) {
    // The scope supplies maxWidth, the incoming width constraint, so the orientation can change
    // with the available width when responsive mode allows it.
    with(scope) {
        // A null responsive mode is passed on as Off.
        val resolvedVertical = nativeStepsResolveVertical(
            explicitVertical = vertical,
            responsive = responsive ?: NativeResponsiveMode.Off,
            width = maxWidth,
        )
        // Vertical layout always places the content to the right of the indicator.
        val resolvedContentPlacement =
            if (resolvedVertical) NativeStepsContentPlacement.Right else contentPlacement ?: NativeStepsContentPlacement.Right

        // Both branches pass the same arguments except for the vertical flag and, in the row, the
        // weight modifier.
        if (resolvedVertical) {
            Column(
                modifier = Modifier.fillMaxWidth(),
            ) {
                // index + 1 makes the displayed numbers start at 1. isLast is true only for the
                // final step, whose item has no following connector. A null status falls back to
                // Process for every item. An empty steps list emits nothing.
                steps.forEachIndexed { index, step ->
                    NativeStepItem(
                        step = step,
                        index = index + 1,
                        isLast = index == steps.lastIndex,
                        current = current,
                        stepsStatus = status ?: NativeStepStatus.Process,
                        spec = spec,
                        tokens = tokens,
                        vertical = true,
                        contentPlacement = resolvedContentPlacement,
                        onUpdateCurrent = onUpdateCurrent,
                        finishIcon = finishIcon,
                        errorIcon = errorIcon,
                    )
                }
            }
        } else {
            // Top alignment keeps items of different heights on a shared top edge, so their
            // indicators line up.
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Top,
            ) {
                // weight(1f) on every item splits the row width equally. For example, four steps
                // in 400dp each get 100dp.
                steps.forEachIndexed { index, step ->
                    NativeStepItem(
                        step = step,
                        index = index + 1,
                        isLast = index == steps.lastIndex,
                        current = current,
                        stepsStatus = status ?: NativeStepStatus.Process,
                        spec = spec,
                        tokens = tokens,
                        vertical = false,
                        contentPlacement = resolvedContentPlacement,
                        onUpdateCurrent = onUpdateCurrent,
                        finishIcon = finishIcon,
                        errorIcon = errorIcon,
                        modifier = Modifier.weight(1f),
                    )
                }
            }
        }
    }
}

/**
 * Exposes the modified element to accessibility services with the Button role.
 */
private fun Modifier.nativeStepItemSemantics(): Modifier = semantics {
    role = Role.Button
}

// Draws the vertical connector below the indicator, extended past the item by the overshoot.
internal fun DrawScope.nativeStepItemDrawDivider(
    isLast: Boolean,
    spec: NativeStepsSizeSpec,
    tokens: NativeStepsTokens,
    splitorColor: State<Color>,
) {
    // The last item has nothing below it to connect to, so it draws no line.
    if (!isLast) {
        // lineX equals the indicator radius, so the line passes through the centre of an indicator
        // drawn from the left edge. For example, a 24dp indicator at density 2 is 48px wide, so
        // the line sits at x = 24px and starts at y = 48px, just under the indicator.
        val dotRadius = spec.indicatorSize.toPx() / 2f
        val lineX = dotRadius
        val startY = spec.indicatorSize.toPx()
        val extra = tokens.verticalSplitorOvershoot.toPx()
        // The line runs past the item's bottom edge by the overshoot so it reaches into the next
        // item.
        val endY = size.height + extra

        // This skips drawing when the item is too short for any line below its indicator. For
        // example, an item 40px tall with zero overshoot has endY 40, which is less than a startY
        // of 48.
        if (endY > startY) {
            drawLine(
                color = splitorColor.value,
                start = Offset(lineX, startY),
                end = Offset(lineX, endY),
                strokeWidth = tokens.splitorWidth.toPx(),
                cap = StrokeCap.Butt,
            )
        }
    }
}
