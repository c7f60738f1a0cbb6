/*
 * Checks one form value against a list of declarative rules. validateRule first transforms the
 * value, then runs built-in checks in a fixed order: required, whitespace, type, allowed values,
 * pattern, length, min and max. It returns the first failure as an error built from the rule, with
 * a formatted fallback message, and otherwise defers to the rule's custom validator.
 * validateRuleGroup applies validateRule across several rules, either one at a time or all
 * concurrently.
 */
package xyz.valmevex.compose.nativeui.components

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

private suspend fun validateRule(
    value: Any?,
    label: String?,
    path: String?,
    messages: NativeFormValidateMessages,
    rule: NativeFormRule
): NativeFormValidationError? {
    // If the transform returns null, the elvis puts the raw value back, so a transform cannot turn
    // a value into null.
    val normalizedValue = rule.transform?.invoke(value) ?: value
    // Label wins over path, then the literal "field". This only feeds fallback messages; the error
    // itself still receives the raw label and path.
    val displayLabel = label ?: path ?: "field"

    // Only this check acts on an empty value. Every later built-in check skips empty values, so an
    // empty optional field passes them all and only a custom validator can reject it.
    if (rule.required && isEmptyValue(normalizedValue, rule.type)) {
        return createValidationError(
            path = path,
            label = label,
            rule = rule,
            fallbackMessage = formatValidateMessage(messages.required, displayLabel)
        )
    }
    // Fires only for non-empty, all-blank strings. For example, "   " fails here, while "" is left
    // to the required check.
    if (rule.whitespace && normalizedValue is String && normalizedValue.isNotEmpty() && normalizedValue.isBlank()) {
        return createValidationError(
            path = path,
            label = label,
            rule = rule,
            fallbackMessage = formatValidateMessage(messages.whitespace, displayLabel)
        )
    }
    if (rule.type != null &&
        !isEmptyValue(normalizedValue, rule.type) &&
        !matchesDeclaredType(normalizedValue, rule.type)
    ) {
        return createValidationError(
            path = path,
            label = label,
            rule = rule,
            fallbackMessage = formatValidateMessage(messages.type, displayLabel)
        )
    }
    if (rule.allowedValues != null &&
        !isEmptyValue(normalizedValue, rule.type) &&
        normalizedValue !in rule.allowedValues
    ) {
        return createValidationError(
            path = path,
            label = label,
            rule = rule,
            fallbackMessage = formatValidateMessage(messages.enum, displayLabel)
        )
    }
    // Non-string values skip the pattern check entirely, even when a pattern is set.
    if (rule.pattern != null &&
        !isEmptyValue(normalizedValue, rule.type) &&
        normalizedValue is String &&
        !rule.pattern.matches(normalizedValue)
    ) {
        return createValidationError(
            path = path,
            label = label,
            rule = rule,
            fallbackMessage = formatValidateMessage(messages.pattern, displayLabel)
        )
    }
    if (rule.len != null &&
        !isEmptyValue(normalizedValue, rule.type) &&
        !matchesNativeFormLengthConstraint(normalizedValue, rule.len)
    ) {
        // Length, min and max messages also receive the limit itself as an extra formatting
        // argument.
        return createValidationError(
            path = path,
            label = label,
            rule = rule,
            fallbackMessage = formatValidateMessage(messages.len, displayLabel, rule.len)
        )
    }
    if (rule.min != null &&
        !isEmptyValue(normalizedValue, rule.type) &&
        !matchesMinConstraint(normalizedValue, rule.min)
    ) {
        return createValidationError(
            path = path,
            label = label,
            rule = rule,
            fallbackMessage = formatValidateMessage(messages.min, displayLabel, rule.min)
        )
    }
    if (rule.max != null &&
        !isEmptyValue(normalizedValue, rule.type) &&
        !matchesNativeFormMaxConstraint(normalizedValue, rule.max)
    ) {
        return createValidationError(
            path = path,
            label = label,
            rule = rule,
            fallbackMessage = formatValidateMessage(messages.max, displayLabel, rule.max)
        )
    }

    // The return exits validateRule with this validator's normalized result, even on success. So
    // asyncValidator runs only when no validator is set.
    rule.validator?.let { validator ->
        return normalizeValidationResult(
            result = validator(rule, normalizedValue),
            path = path,
            label = label,
            rule = rule,
            fallbackMessage = formatValidateMessage(messages.validationFailed, displayLabel)
        )
    }
    rule.asyncValidator?.let { validator ->
        return normalizeValidationResult(
            result = validator(rule, normalizedValue),
            path = path,
            label = label,
            rule = rule,
            fallbackMessage = formatValidateMessage(messages.validationFailed, displayLabel)
        )
    }

    // Null means the value passed this rule.
    return null
}

// With [first] set, rules run in order and stop at the first error; otherwise all run concurrently.
internal suspend fun validateRuleGroup(
    first: Boolean,
    value: Any?,
    label: String?,
    path: String?,
    messages: NativeFormValidateMessages,
    rules: List<NativeFormRule>
): List<NativeFormValidationError> {
    if (first) {
        // The return inside let leaves validateRuleGroup, so later rules do not run after a
        // failure.
        rules.forEach { rule ->
            validateRule(value, label, path, messages, rule)?.let { return listOf(it) }
        }
        return emptyList()
    }
    // coroutineScope waits for every rule. awaitAll keeps rule order, so errors are listed in the
    // order of their rules. If one check throws, the others are cancelled and the exception
    // propagates.
    return coroutineScope {
        rules.map { rule ->
            async {
                validateRule(value, label, path, messages, rule)
            }
        }.awaitAll().filterNotNull()
    }
}
