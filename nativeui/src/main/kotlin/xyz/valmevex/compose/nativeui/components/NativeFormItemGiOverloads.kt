/*
 * Lets a caller attach one validation rule to a grid-placed form item without building a list,
 * while keeping the full set of layout, label, feedback and state parameters. The call forwards
 * each argument by name, so the defaults declared here, not those of the multi-rule form, apply
 * whenever a caller omits an argument; any parameter added to the multi-rule form takes its own
 * default through this path until it is also added here.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import xyz.valmevex.compose.nativeui.core.NativeSize

// Single-rule overload: wraps the rule in a list and forwards everything to the multi-rule form item.
@Composable
fun NativeFormItemGi(
    modifier: Modifier = Modifier,
    span: Int = 1,
    offset: Int = 0,
    suffix: Boolean = false,
    spanResponsive: NativeResponsiveInt? = null,
    offsetResponsive: NativeResponsiveInt? = null,
    label: String? = null,
    path: String? = null,
    value: Any? = null,
    rule: NativeFormRule,
    rulePath: String? = null,
    required: Boolean = false,
    feedback: String? = null,
    first: Boolean = false,
    ignorePathChange: Boolean = false,
    labelWidth: NativeFormLabelWidth? = null,
    labelPlacement: NativeFormLabelPlacement? = null,
    labelAlign: NativeFormLabelAlign? = null,
    size: NativeSize? = null,
    disabled: Boolean? = null,
    showFeedback: Boolean? = null,
    showLabel: Boolean? = null,
    showRequireMark: Boolean? = null,
    requireMarkPlacement: NativeFormRequireMarkPlacement? = null,
    validationStatus: NativeFormValidationStatus? = null,
    feedbackTextAlign: TextAlign = TextAlign.Start,
    labelContent: (@Composable () -> Unit)? = null,
    renderFeedback: (@Composable (String?, NativeFormValidationStatus?) -> Unit)? = null,
    labelModifier: Modifier = Modifier,
    contentModifier: Modifier = Modifier,
    feedbackModifier: Modifier = Modifier,
    controller: NativeFormItemController? = null,
    content: @Composable (state: NativeFormItemState) -> Unit,
) {
    // Passing a List in the rule argument makes this call resolve to the list-taking overload
    // rather than to this function, so it does not recurse. The single rule arrives there as a new
    // one-element list each time this composable runs, and the content lambda is handed over
    // unchanged.
    NativeFormItemGi(
        modifier = modifier,
        span = span,
        offset = offset,
        suffix = suffix,
        spanResponsive = spanResponsive,
        offsetResponsive = offsetResponsive,
        label = label,
        path = path,
        value = value,
        rule = listOf(rule),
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
        content = content,
    )
}
