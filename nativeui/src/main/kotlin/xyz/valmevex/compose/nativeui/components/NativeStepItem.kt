/*
 * Builds one step of a steps component. It resolves the step's status, picks the status tokens and
 * animates the splitor color. It then arranges NativeStepIndicator and NativeStepContent in one of
 * three layouts. These are a vertical row with a divider drawn behind it, a horizontal column with
 * the content under an indicator-and-splitor row, or a horizontal row with the content beside the
 * indicator. One modifier chain carries the hover icon, click handling and button semantics in
 * every layout, and a click reports this step's index through onUpdateCurrent.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import xyz.valmevex.compose.nativeui.theme.NativeStepsTokens
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

private val NativeStepsEasing = CubicBezierEasing(0.4f, 0f, 0.2f, 1f)

// Draws one step as an indicator and its content, laid out vertically,
// or with the content at the bottom, or beside the indicator.
@Composable
internal fun NativeStepItem(
    step: NativeStepSpec,
    index: Int,
    isLast: Boolean,
    current: Int?,
    stepsStatus: NativeStepStatus,
    spec: NativeStepsSizeSpec,
    tokens: NativeStepsTokens,
    vertical: Boolean,
    contentPlacement: NativeStepsContentPlacement,
    onUpdateCurrent: ((Int) -> Unit)?,

    finishIcon: (@Composable () -> Unit)?,
    errorIcon: (@Composable () -> Unit)?,
    modifier: Modifier = Modifier,
) {
    // The step's own status, the current index, the whole component's status and this step's index
    // together decide the status shown.
    val status = nativeStepsResolveStatus(
        step.status,
        current,
        stepsStatus,
        index,
    )
    // These tokens feed the colors used below for the splitor and, through the child composables,
    // the indicator and text.
    val statusTokens = tokens.statusTokens(status)
    // Kept as a State: the vertical layout passes the State itself to the divider drawing, while
    // the other layouts read its current value.
    val splitorColor = animateColorAsState(
        targetValue = statusTokens.splitorColor,
        animationSpec = tween(NativeThemeDefaults.motion.durationMid, easing = NativeStepsEasing),
        label = "nativeStepsSplitorColor"
    )
    // A step is clickable only when it has a callback and is not disabled.
    val interactive = onUpdateCurrent != null && !step.disabled
    val interactionSource = remember { MutableInteractionSource() }
    // A disabled step shows the disabled pointer even without a callback, while an enabled step
    // without a callback gets no hover icon.
    val pointerIcon = when {
        step.disabled -> NativePointerIcons.Disabled
        interactive -> PointerIcon.Hand
        else -> null
    }
    // Click handling and the Button role are added only when the step is interactive; indication
    // is null, so a press shows no ripple.
    val stepModifier = modifier
        .then(if (vertical) Modifier.fillMaxWidth() else Modifier)
        .then(if (pointerIcon != null) Modifier.pointerHoverIcon(pointerIcon) else Modifier)
        .then(
            if (interactive) Modifier
                .clickable(interactionSource, indication = null) { onUpdateCurrent?.invoke(index) }
                .semantics { role = Role.Button }
            else Modifier
        )
    if (vertical) {
        // The last step gets no bottom margin, so the list ends flush.
        val itemMarginBottom = if (isLast) 0.dp else tokens.verticalItemMarginBottom
        // defaultMinSize keeps the row at least as tall as the indicator. drawBehind follows
        // padding in the chain, so the divider draws within the row's size, excluding the bottom
        // margin.
        Row(
            modifier = stepModifier
                .padding(bottom = itemMarginBottom)
                .defaultMinSize(minHeight = spec.indicatorSize)
                .drawBehind { nativeStepItemDrawDivider(isLast, spec, tokens, splitorColor) },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            NativeStepIndicator(
                index = index,
                step = step,
                status = status,
                statusTokens = statusTokens,
                spec = spec,
                tokens = tokens,
                finishIcon = finishIcon,
                errorIcon = errorIcon,
            )
            // weight(1f) gives the content the width left after the indicator.
            NativeStepContent(
                step = step,
                statusTokens = statusTokens,
                spec = spec,
                tokens = tokens,
                vertical = true,
                contentPlacement = contentPlacement,
                isLast = isLast,
                splitorColor = splitorColor.value,
                modifier = Modifier.weight(1f),
            )
        }
    } else if (contentPlacement == NativeStepsContentPlacement.Bottom) {
        Column(
            modifier = stepModifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                NativeStepIndicator(
                    index = index,
                    step = step,
                    status = status,
                    statusTokens = statusTokens,
                    spec = spec,
                    tokens = tokens,
                    finishIcon = finishIcon,
                    errorIcon = errorIcon,
                )
                // The last step has no splitor. This row centers its children vertically, so no
                // offset is needed here, unlike the splitor that NativeStepContent draws beside
                // the title.
                if (!isLast) {
                    NativeStepSplitor(
                        color = splitorColor.value,
                        tokens = tokens,
                        modifier = Modifier.weight(1f),
                        verticalOffset = 0.dp,
                    )
                }
            }
            NativeStepContent(
                step = step,
                statusTokens = statusTokens,
                spec = spec,
                tokens = tokens,
                vertical = false,
                contentPlacement = contentPlacement,
                isLast = isLast,
                splitorColor = splitorColor.value,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    } else {
        // With content on the right, the splitor is drawn by NativeStepContent after the title
        // rather than here.
        Row(
            modifier = stepModifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            NativeStepIndicator(
                index = index,
                step = step,
                status = status,
                statusTokens = statusTokens,
                spec = spec,
                tokens = tokens,
                finishIcon = finishIcon,
                errorIcon = errorIcon,
            )
            NativeStepContent(
                step = step,
                statusTokens = statusTokens,
                spec = spec,
                tokens = tokens,
                vertical = false,
                contentPlacement = contentPlacement,
                isLast = isLast,
                splitorColor = splitorColor.value,
                modifier = Modifier.weight(1f),
            )
        }
    }
}
