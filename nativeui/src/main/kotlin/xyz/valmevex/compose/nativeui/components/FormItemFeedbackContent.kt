/*
 * Renders the feedback line under a form item and checks a field value against a single validation
 * rule. The composable prefers a caller-supplied renderer and otherwise shows non-blank feedback
 * text with sizes from the item metrics. Validation first applies the rule's optional transform,
 * then runs the built-in checks in a fixed order and stops at the first one that fails. That
 * failure becomes an error built with a fallback message from the validate-message templates. If
 * every built-in check passes, a custom validator's result is normalized into the returned error.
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

// Animated content of a form item's feedback line: a custom renderer when given,
// otherwise the feedback text when it is not blank.
@Composable
private fun AnimatedVisibilityScope.FormItemFeedbackContent(
  fillWidth: Boolean,
  renderFeedback: (@Composable (String?, NativeFormValidationStatus) -> Unit)?,
  feedback: String?,
  status: NativeFormValidationStatus,
  metrics: NativeFormItemMetrics,
  color: Color,
  textAlign: TextAlign,
) {
  // Width filling is applied to both the Box and the Text, so a non-start textAlign has the full
  // row width to align within.
  Box(
    modifier = Modifier
      .then(if (fillWidth) Modifier.fillMaxWidth() else Modifier)
      .padding(start = 2.dp, top = 4.dp),
  ) {
    // A custom renderer is called even when feedback is null or blank, so it can draw something
    // from the status alone.
    if (renderFeedback != null) {
      renderFeedback(feedback, status)
    } else if (!feedback.isNullOrBlank()) {
      // Line height scales with the font, so a 12sp feedback size gives a 15sp line.
      Text(
        text = feedback,
        modifier = if (fillWidth) Modifier.fillMaxWidth() else Modifier,
        color = color,
        fontSize = metrics.feedbackFontSize,
        textAlign = textAlign,
        lineHeight = (metrics.feedbackFontSize.value * 1.25f).sp,
      )
    }
  }
}

// Checks one rule against a field value in order and returns the first validation error found.
private suspend fun validateRule(
  value: Any?,
  label: String?,
  path: String?,
  validateMessages: NativeFormValidateMessages,
  rule: NativeFormRule,
): NativeFormValidationError? {
  // If the transform returns null, the original value is checked instead because of the elvis
  // fallback.
  val nextValue = rule.transform?.invoke(value) ?: value
  // The message label falls back from label to path to the literal "field".
  val requiredLabel = label ?: path ?: "field"

  if (rule.required && isEmptyValue(nextValue, rule.type)) {
    return createValidationError(
      path = path,
      label = label,
      rule = rule,
      fallbackMessage = formatValidateMessage(validateMessages.required, requiredLabel),
    )
  }

  // Only non-empty all-whitespace strings fail here, so "   " fails but "" does not, leaving empty
  // strings to the required check.
  if (rule.whitespace && nextValue is String && nextValue.isNotEmpty() && nextValue.isBlank()) {
    return createValidationError(
      path = path,
      label = label,
      rule = rule,
      fallbackMessage = formatValidateMessage(validateMessages.whitespace, requiredLabel),
    )
  }

  // From here on, each built-in check skips values that isEmptyValue treats as empty, so an
  // optional empty field passes them.
  if (rule.type != null && !isEmptyValue(nextValue, rule.type) && !matchesDeclaredType(nextValue, rule.type)) {
    return createValidationError(
      path = path,
      label = label,
      rule = rule,
      fallbackMessage = formatValidateMessage(validateMessages.type, requiredLabel),
    )
  }

  // Membership is tested with the collection's contains, which compares values by equality.
  if (rule.allowedValues != null && !isEmptyValue(nextValue, rule.type) && !rule.allowedValues.contains(nextValue)) {
    return createValidationError(
      path = path,
      label = label,
      rule = rule,
      fallbackMessage = formatValidateMessage(validateMessages.enum, requiredLabel),
    )
  }

  // Non-String values are never tested against the pattern.
  if (rule.pattern != null && !isEmptyValue(nextValue, rule.type) && nextValue is String && !rule.pattern.matches(nextValue)) {
    return createValidationError(
      path = path,
      label = label,
      rule = rule,
      fallbackMessage = formatValidateMessage(validateMessages.pattern, requiredLabel),
    )
  }

  // The length, min and max checks pass their bound to the message formatter as an extra argument.
  if (rule.len != null && !isEmptyValue(nextValue, rule.type) && !matchesNativeFormLengthConstraint(nextValue, rule.len)) {
    return createValidationError(
      path = path,
      label = label,
      rule = rule,
      fallbackMessage = formatValidateMessage(validateMessages.len, requiredLabel, rule.len),
    )
  }

  if (rule.min != null && !isEmptyValue(nextValue, rule.type) && !matchesMinConstraint(nextValue, rule.min)) {
    return createValidationError(
      path = path,
      label = label,
      rule = rule,
      fallbackMessage = formatValidateMessage(validateMessages.min, requiredLabel, rule.min),
    )
  }

  if (rule.max != null && !isEmptyValue(nextValue, rule.type) && !matchesNativeFormMaxConstraint(nextValue, rule.max)) {
    return createValidationError(
      path = path,
      label = label,
      rule = rule,
      fallbackMessage = formatValidateMessage(validateMessages.max, requiredLabel, rule.max),
    )
  }

  // When a synchronous validator exists, its result is returned directly, so asyncValidator never
  // runs for this rule.
  if (rule.validator != null) {
    return normalizeValidationResult(
      result = rule.validator.invoke(rule, nextValue),
      path = path,
      label = label,
      rule = rule,
      fallbackMessage = formatValidateMessage(validateMessages.validationFailed, requiredLabel),
    )
  }

  // This suspending call is why the whole function is suspend.
  if (rule.asyncValidator != null) {
    return normalizeValidationResult(
      result = rule.asyncValidator.invoke(rule, nextValue),
      path = path,
      label = label,
      rule = rule,
      fallbackMessage = formatValidateMessage(validateMessages.validationFailed, requiredLabel),
    )
  }

  // A null result means the value passed this rule.
  return null
}
