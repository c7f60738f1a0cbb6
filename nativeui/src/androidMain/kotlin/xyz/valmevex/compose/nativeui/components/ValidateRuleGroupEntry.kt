/*
 * Checks one rule of a rule group against a value and returns validateRule's error, or null.
 */
package xyz.valmevex.compose.nativeui.components

import kotlinx.coroutines.CoroutineScope

// 规则组内单条规则的校验，在子协程中运行。
private suspend fun CoroutineScope.validateRuleGroupEntry(
    value: Any?,
    label: String,
    path: String,
    validateMessages: NativeFormValidateMessages,
    rule: NativeFormRule
): NativeFormValidationError? {
    return validateRule(value, label, path, validateMessages, rule)
}
