/*
 * Forms one grid cell's form item and draws the validation feedback below a form item inside an
 * animated visibility scope. The grid content function passes every argument unchanged to
 * NativeFormItem. Two offset helpers return one fixed value for the feedback's enter and exit. The
 * feedback content picks a custom renderer first, then plain text, and draws nothing otherwise.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import xyz.valmevex.compose.nativeui.core.NativeSize

// Grid cell content of NativeFormItemGi: the form item itself, keeping its own default modifier.
@Composable
private fun NativeGridItemScope.NativeFormItemGiContent(
    label: String?,
    path: String?,
    value: Any?,
    rule: List<Any?>?,
    rulePath: String?,
    required: Boolean,
    feedback: String?,
    first: Boolean,
    ignorePathChange: Boolean,
    labelWidth: NativeFormLabelWidth,
    labelPlacement: NativeFormLabelPlacement,
    labelAlign: NativeFormLabelAlign,
    size: NativeSize,
    disabled: Boolean?,
    showFeedback: Boolean?,
    showLabel: Boolean?,
    showRequireMark: Boolean?,
    requireMarkPlacement: NativeFormRequireMarkPlacement,
    validationStatus: NativeFormValidationStatus,
    feedbackTextAlign: TextAlign,
    labelContent: (@Composable () -> Unit)?,
    renderFeedback: (@Composable (String?, NativeFormValidationStatus) -> Unit)?,
    labelModifier: Modifier,
    contentModifier: Modifier,
    feedbackModifier: Modifier,
    controller: NativeFormItemController,
    content: @Composable (Any?) -> Unit
) {
    // Every parameter is passed by name with no defaults or changes, so new NativeFormItem
    // parameters must be added here too. Nothing from the grid scope receiver is read in this
    // body.
    NativeFormItem(
        label = label,
        path = path,
        value = value,
        rule = rule,
        rulePath = rulePath,
        required = required,
        feedback = feedback,
        first = first,
        ignorePathChange = ignorePathChange,
        labelWidth = labelWidth,
        labelPlacement = labelPlacement,
        labelAlign = labelAlign,
        size = size,
        disabled = disabled,
        showFeedback = showFeedback,
        showLabel = showLabel,
        showRequireMark = showRequireMark,
        requireMarkPlacement = requireMarkPlacement,
        validationStatus = validationStatus,
        feedbackTextAlign = feedbackTextAlign,
        labelContent = labelContent,
        renderFeedback = renderFeedback,
        labelModifier = labelModifier,
        contentModifier = contentModifier,
        feedbackModifier = feedbackModifier,
        controller = controller,
        content = content
    )
}

// Fixed offsets of the feedback transitions, independent of the measured height.
private fun feedbackEnterOffset(fullHeight: Int): Int = -3

/**
 * Exit uses the same value as enter and also ignores fullHeight, so tall and short feedback move
 * by the same amount.
 */
private fun feedbackExitOffset(fullHeight: Int): Int = -3

// Visible content of the feedback: the custom renderer if given, otherwise the feedback text when it isn't blank.
@Composable
private fun AnimatedVisibilityScope.FormItemFeedbackContent(
    fillWidth: Boolean,
    renderFeedback: (@Composable (String?, NativeFormValidationStatus) -> Unit)?,
    feedback: String?,
    status: NativeFormValidationStatus,
    metrics: NativeFormItemMetrics,
    color: Color,
    textAlign: TextAlign
) {
    // Width filling is applied to both the Box and the Text. Without it on the Text, the text
    // wraps its content and textAlign has no visible effect.
    Box(
        modifier = Modifier
            .then(if (fillWidth) Modifier.fillMaxWidth() else Modifier)
            .padding(start = 2.dp, top = 4.dp)
    ) {
        // The custom renderer is called even when feedback is null or blank, so it decides how
        // empty input looks. The color, textAlign and metrics are not passed to it.
        if (renderFeedback != null) {
            renderFeedback(feedback, status)
        } else if (!feedback.isNullOrBlank()) {
            // The line height is 1.25 times the feedback font size. For example, 12 sp gives 15
            // sp.
            Text(
                text = feedback,
                modifier = if (fillWidth) Modifier.fillMaxWidth() else Modifier,
                color = color,
                fontSize = metrics.feedbackFontSize,
                textAlign = textAlign,
                lineHeight = (metrics.feedbackFontSize.value * 1.25f).sp
            )
        }
    }
}
