package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.BoxWithConstraints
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

@Composable
fun NativeSteps(
    modifier: Modifier = Modifier,
    current: Int? = null,
    status: NativeStepStatus = NativeStepStatus.Process,
    size: NativeSize = NativeSize.Medium,
    vertical: Boolean = false,
    responsive: NativeResponsiveMode = NativeResponsiveMode.Off,
    contentPlacement: NativeStepsContentPlacement = NativeStepsContentPlacement.Right,
    onUpdateCurrent: (Int) -> Unit = {},
    finishIcon: @Composable () -> Unit = {},
    errorIcon: @Composable () -> Unit = {},
    steps: List<NativeStepSpec>,
) {
    val theme = nativeTheme
    val spec = nativeStepsSizeSpec(size)
    val tokens = theme.stepsTokens

    BoxWithConstraints(
        modifier = modifier,
    ) {
        // The orientation can depend on maxWidth, so the same steps may switch between row and
        // column as the available width changes.
        val resolvedVertical = nativeStepsResolveVertical(
            explicitVertical = vertical,
            responsive = responsive,
            width = maxWidth,
        )
        // Vertical layout always places the content to the right of the indicator.
        val resolvedContentPlacement =
            if (resolvedVertical) NativeStepsContentPlacement.Right else contentPlacement

        if (resolvedVertical) {
            Column(
                modifier = Modifier.fillMaxWidth(),
            ) {
                // An empty `steps` list renders an empty container.
                steps.forEachIndexed { index, step ->
                    NativeStepItem(
                        step = step,
                        index = index + 1,
                        isLast = index == steps.lastIndex,
                        current = current,
                        status = status,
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
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Top,
            ) {
                steps.forEachIndexed { index, step ->
                    NativeStepItem(
                        step = step,
                        index = index + 1,
                        isLast = index == steps.lastIndex,
                        current = current,
                        status = status,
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

@Composable
fun NativeSteps(
    modifier: Modifier = Modifier,
    current: Int? = null,
    status: NativeStepStatus = NativeStepStatus.Process,
    size: NativeSize = NativeSize.Medium,
    vertical: Boolean = false,
    responsive: NativeResponsiveMode = NativeResponsiveMode.Off,
    contentPlacement: NativeStepsContentPlacement = NativeStepsContentPlacement.Right,
    onUpdateCurrent: (Int) -> Unit = {},
    finishIcon: @Composable () -> Unit = {},
    errorIcon: @Composable () -> Unit = {},
    content: NativeStepsScope.() -> Unit,
) {
    // The builder is rebuilt each time this composes, so `content` runs again each time and should
    // only declare steps.
    val builder = NativeStepsScopeImp()
    builder.apply(content)
    val steps = builder.build()

    NativeSteps(
        modifier = modifier,
        current = current,
        status = status,
        size = size,
        vertical = vertical,
        responsive = responsive,
        contentPlacement = contentPlacement,
        onUpdateCurrent = onUpdateCurrent,
        finishIcon = finishIcon,
        errorIcon = errorIcon,
        steps = steps,
    )
}

private fun Modifier.nativeStepItemSemantics(): Modifier = semantics {
    role = Role.Button
}

// Draws the vertical connector below the indicator, extended past the item by the overshoot.
private fun DrawScope.nativeStepItemDrawDivider(
    isLast: Boolean,
    spec: NativeStepsSizeSpec,
    tokens: NativeStepsTokens,
    splitorColor: State<Color>,
) {
    // The last step gets no connector, so nothing trails after the final indicator.
    if (!isLast) {
        val dotRadius = spec.indicatorSize.toPx() / 2f
        // The line is centred on an indicator that sits at the item's left edge.
        val lineX = dotRadius
        val startY = spec.indicatorSize.toPx()
        val extra = tokens.verticalSplitorOvershoot.toPx()
        // The connector runs past the bottom of this item by the overshoot so it reaches the next
        // item's indicator. For example, at density 1 with indicatorSize 24, an item height of 60
        // and an overshoot of 8, the line goes from y=24 to y=68 at x=12.
        val endY = size.height + extra

        // Nothing is drawn when the item is too short for the line to extend below the indicator.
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
