/*
 * Offers a NativeFormItem overload that takes one validation rule instead of a list, and a private
 * lookup that turns a NativeSize into a fixed NativeFormItemMetrics. The overload adds no logic
 * beyond building the list and passing every other argument through unchanged.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import xyz.valmevex.compose.nativeui.core.NativeSize

// Single-rule form item: wraps the rule in a list and forwards everything to the list-based overload.
@Composable
fun NativeFormItem(
  modifier: Modifier = Modifier,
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
  renderFeedback: (@Composable (validationMessage: String, validationStatus: NativeFormValidationStatus) -> Unit)? = null,
  labelModifier: Modifier = Modifier,
  contentModifier: Modifier = Modifier,
  feedbackModifier: Modifier = Modifier,
  controller: NativeFormItemController? = null,
  content: @Composable NativeFormItemState.() -> Unit,
) {
  // The named argument rules selects the list-based overload rather than this one, so the call
  // does not recurse. The list always holds exactly one rule, and every other argument, defaults
  // included, reaches the list overload as given.
  NativeFormItem(
    modifier = modifier,
    label = label,
    path = path,
    value = value,
    rules = listOf(rule),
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

/**
 * The when expression has no else branch, so adding a value to NativeSize stops this from
 * compiling until that value gets its own metrics.
 */
private fun nativeFormItemMetrics(size: NativeSize): NativeFormItemMetrics = when (size) {
  NativeSize.Medium -> NativeFormItemMetrics(34.dp, 26.dp, 14.sp, 14.sp, 24.dp, 14.sp)
  // Tiny matches Small in every argument except the first, 24.dp against 28.dp.
  NativeSize.Tiny -> NativeFormItemMetrics(24.dp, 24.dp, 13.sp, 14.sp, 24.dp, 13.sp)
  NativeSize.Small -> NativeFormItemMetrics(28.dp, 24.dp, 13.sp, 14.sp, 24.dp, 13.sp)
  // Large matches Medium in the third and sixth arguments (14.sp) and is larger in the other four,
  // for example 40.dp against 34.dp in the first.
  NativeSize.Large -> NativeFormItemMetrics(40.dp, 28.dp, 14.sp, 15.sp, 26.dp, 14.sp)
}
