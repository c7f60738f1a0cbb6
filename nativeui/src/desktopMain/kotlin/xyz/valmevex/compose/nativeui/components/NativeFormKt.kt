/*
 * Offers a composable form-item overload for callers with exactly one validation rule, passing
 * every other argument straight through to NativeFormItemGi_sZI8tgw_2. It keeps no state, so what
 * the item shows and validates is decided by that call.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import xyz.valmevex.compose.nativeui.core.NativeSize

// Single-rule variant: wraps the rule in a list and forwards everything else unchanged.
@Composable
fun NativeFormItemGi_sZI8tgw(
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
    renderFeedback: (@Composable (String, NativeFormValidationStatus) -> Unit)? = null,
    labelModifier: Modifier = Modifier,
    contentModifier: Modifier = Modifier,
    feedbackModifier: Modifier = Modifier,
    controller: NativeFormItemController? = null,
    content: @Composable (NativeFormItemState) -> Unit
) {
    // Arguments go by position, so their order must match the target's parameter list exactly.
    // Several neighbors share a type (span and offset are Int, the three trailing Modifiers, the
    // Boolean flags), so a reordering there would compile but swap their values. The defaults
    // declared above apply only to callers of this overload. A caller passing rule r gets
    // listOf(r), a one-element list built anew on each recomposition.
    NativeFormItemGi_sZI8tgw_2(
        modifier,
        span,
        offset,
        suffix,
        spanResponsive,
        offsetResponsive,
        label,
        path,
        value,
        listOf(rule),
        rulePath,
        required,
        feedback,
        first,
        ignorePathChange,
        labelWidth,
        labelPlacement,
        labelAlign,
        size,
        disabled,
        showFeedback,
        showLabel,
        showRequireMark,
        requireMarkPlacement,
        validationStatus,
        feedbackTextAlign,
        labelContent,
        renderFeedback,
        labelModifier,
        contentModifier,
        feedbackModifier,
        controller,
        content
    )
}
