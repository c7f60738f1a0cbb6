/*
 * Places one form item in a grid cell so it can take part in a responsive grid layout. The grid
 * placement arguments (span, offset, suffix and their responsive forms) go to NativeGridItem, and
 * every other argument is passed unchanged to NativeFormItem inside that cell. The caller's
 * content receives the item state that NativeFormItem produces. No state is held here; validation,
 * label and feedback handling all happen in NativeFormItem.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import xyz.valmevex.compose.nativeui.core.NativeSize

// Lays out a single form item inside a native grid item, with its
// label, content, feedback and controller.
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
    rule: List<NativeFormRule> = emptyList(),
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
    renderFeedback: (@Composable (String, NativeFormValidationStatus) -> Unit)? = null,
    labelModifier: Modifier = Modifier,
    contentModifier: Modifier = Modifier,
    feedbackModifier: Modifier = Modifier,
    controller: NativeFormItemController? = null,
    content: @Composable (NativeFormItemState) -> Unit,
) {
    // The outer modifier styles the grid cell, not the form item; the label, content and feedback
    // parts are styled through their own modifiers. Fixed span and offset are passed alongside
    // their responsive versions, and NativeGridItem decides how the two combine.
    NativeGridItem(
        modifier = modifier,
        span = span,
        offset = offset,
        suffix = suffix,
        spanResponsive = spanResponsive,
        offsetResponsive = offsetResponsive
    ) {
        // Nullable settings such as size, disabled or showLabel keep their null here, so resolving
        // them is left to NativeFormItem. The trailing lambda only relays the item state to
        // content.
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
        ) { itemState ->
            content(itemState)
        }
    }
}
