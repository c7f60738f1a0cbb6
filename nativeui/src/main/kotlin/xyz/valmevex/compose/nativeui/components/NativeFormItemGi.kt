/*
 * Places one form field in a grid cell by nesting NativeFormItem inside NativeGridItem, so a form
 * laid out on a grid needs no separate wrapper for each field. Arguments are split by destination:
 * modifier, span, offset, suffix and the two responsive values go only to the grid cell, and every
 * other argument goes only to the form item. Control runs one way, from this function into the
 * grid item and then into the form item, with nothing computed or stored here. The caller's
 * content lambda runs last, inside the form item, and its receiver is the NativeFormItemState that
 * the form item supplies.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import xyz.valmevex.compose.nativeui.core.NativeSize

// Form item that is laid out as a grid item and passes its settings on to the
// item's inner content.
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
    rule: List<NativeFormRule>? = emptyList(),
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
    labelContent: @Composable (() -> Unit)? = null,
    renderFeedback: @Composable ((message: String?, status: NativeFormValidationStatus?) -> Unit)? = null,
    labelModifier: Modifier = Modifier,
    contentModifier: Modifier = Modifier,
    feedbackModifier: Modifier = Modifier,
    controller: NativeFormItemController? = null,
    content: @Composable (NativeFormItemState.() -> Unit),
) {
    // Only the outer modifier reaches the grid cell, so sizing or padding passed as modifier wraps
    // the whole field, while labelModifier, contentModifier and feedbackModifier shape its parts
    // inside the form item. With the defaults span = 1, offset = 0 and both responsive values
    // null, the field sits in the cell with only the fixed placement values given.
    NativeGridItem(
        modifier = modifier,
        span = span,
        offset = offset,
        suffix = suffix,
        spanResponsive = spanResponsive,
        offsetResponsive = offsetResponsive,
    ) {
        // Every form setting is handed on unchanged, including nulls, so callers get the same
        // defaults as calling NativeFormItem directly; a null rule list counts as no rules. The
        // content lambda keeps its NativeFormItemState receiver.
        NativeFormItem(
            label = label,
            path = path,
            value = value,
            rule = rule.orEmpty(),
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
}
