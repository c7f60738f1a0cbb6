/*
 * Helpers for a form component: small callbacks that keep a registry of form items and a map of
 * label widths, plus the validation and model-lookup logic. Validation runs each rule through
 * validateRule, with all error-level rules first and warning rules only afterwards. Rule outcomes
 * are turned into NativeFormValidationError values. Type, emptiness and size checks support the
 * rule checks. resolvePathValue reads a field's value out of a nested model by its path.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap

@Composable
private fun nativeFormIsolatedContentLambda0(
    content: @Composable () -> Unit,
) {
    content()
}

private fun nativeFormLambda60(
    controller: NativeFormController,
    scope: DisposableEffectScope,
): DisposableEffectResult = NativeFormLambda60OnDispose(controller)

private fun nativeFormLambda70(
    registeredItems: SnapshotStateList<NativeRegisteredFormItem>,
    item: NativeRegisteredFormItem,
) {
    // The contains check keeps the list free of duplicates, so registering the same item twice
    // adds it only once.
    if (!registeredItems.contains(item)) {
        registeredItems.add(item)
    }
}

private fun nativeFormLambda71(
    registeredItems: SnapshotStateList<NativeRegisteredFormItem>,
    item: NativeRegisteredFormItem,
) {
    // remove drops only the first equal entry; because adds skip duplicates, that is the only one.
    registeredItems.remove(item)
}

private fun nativeFormLambda72(
    labelWidths: SnapshotStateMap<Any, Int>,
    key: Any,
    width: Int,
) {
    // A later width for the same key overwrites the earlier one.
    labelWidths[key] = width
}

/**
 * Group 1 captures a name with no dots or brackets, and group 2 captures the digits inside
 * brackets. For example, "items[2].name" yields "items", index 2 and then "name".
 */
private val NativeFormPathTokenRegex = Regex("([^.\\[\\]]+)|\\[(\\d+)\\]")

private suspend fun validateActiveNativeFormRules(
    value: Any?,
    path: String,
    label: String,
    activeRules: List<NativeFormRule>,
    validateMessages: NativeFormValidateMessages,
    first: Boolean,
): NativeFormValidationResult {
    val validationErrors = mutableListOf<NativeFormValidationError>()
    val validationWarnings = mutableListOf<NativeFormValidationError>()

    // Every level other than Warning counts as an error rule here.
    val errorRules = activeRules.filter { it.level != NativeFormRuleLevel.Warning }
    for (rule in errorRules) {
        val error = validateRule(value, label, path, validateMessages, rule)
        if (error != null) {
            validationErrors.add(error)
        }
        // When first is set, validation stops at the first failing rule and returns just that
        // error.
        if (first && error != null) {
            return NativeFormValidationResult(errors = validationErrors)
        }
    }
    // Warning rules only run when no error rule failed.
    if (validationErrors.isNotEmpty()) {
        return NativeFormValidationResult(errors = validationErrors)
    }

    val warningRules = activeRules.filter { it.level == NativeFormRuleLevel.Warning }
    for (rule in warningRules) {
        val error = validateRule(value, label, path, validateMessages, rule)
        if (error != null) {
            validationWarnings.add(error)
        }
        // As with errors, first makes the first failing warning end the run.
        if (first && error != null) {
            return NativeFormValidationResult(
                warnings = validationWarnings,
            )
        }
    }

    return NativeFormValidationResult(warnings = validationWarnings)
}

private fun shouldApplyNativeFormRule(
    rule: NativeFormRule,
    trigger: String?,
): Boolean {
    // A null trigger applies every rule. Otherwise a rule with no triggers is skipped, and trigger
    // "blur" matches only rules whose trigger list contains "blur".
    if (trigger == null) return true
    if (rule.trigger.isEmpty()) return false
    return rule.trigger.contains(trigger)
}

private fun createValidationError(
    path: String,
    label: String,
    rule: NativeFormRule,
    fallbackMessage: String,
): NativeFormValidationError {
    // The message comes from the rule's fixed message, then from renderMessage, and last from the
    // fallback.
    val message = rule.message
        ?: rule.renderMessage?.invoke()
        ?: fallbackMessage

    return NativeFormValidationError(
        path = path,
        label = label,
        message = message,
        level = rule.level,
        code = rule.key,
    )
}

private fun normalizeValidationResult(
    result: Any?,
    path: String,
    label: String,
    rule: NativeFormRule,
    fallbackMessage: String,
): NativeFormValidationError? {
    return when (result) {
        // null, Unit and true mean the rule passed. A result of any other unlisted type that is
        // not a NativeFormValidationError also becomes null.
        null, Unit, true -> null
        false -> createValidationError(path, label, rule, fallbackMessage)
        is String -> NativeFormValidationError(
            path = path,
            label = label,
            message = result,
            level = rule.level,
            code = rule.key,
        )
        is Throwable -> NativeFormValidationError(
            path = path,
            label = label,
            message = result.message ?: fallbackMessage,
            level = rule.level,
            code = rule.key,
        )
        else -> result as? NativeFormValidationError
    }
}

private fun isEmptyValue(
    value: Any?,
    declaredType: String?,
): Boolean = when {
    value == null -> true
    value is String -> value.isBlank()
    value is Collection<*> -> value.isEmpty()
    value is Array<*> -> value.isEmpty()
    // With declared type "array", a non-null value that is not a collection or array counts as
    // empty. For example, the number 5 does.
    declaredType == "array" && value !is Collection<*> && value !is Array<*> -> true
    else -> false
}

private fun matchesDeclaredType(
    value: Any?,
    declaredType: String,
): Boolean {
    if (value == null) return true
    // The type name is compared case-insensitively, and unknown names accept any value. "number"
    // also accepts numeric strings such as "3.5".
    return when (declaredType.lowercase()) {
        "array" -> value is Collection<*> || value is Array<*>
        "string" -> value is String
        "number" -> value is Number || (value is String && value.toDoubleOrNull() != null)
        "boolean" -> value is Boolean
        else -> true
    }
}

private fun matchesMinConstraint(value: Any?, min: Int): Boolean {
    // Null always fails a minimum. Strings and collections compare their length, and numbers
    // compare their value, so 4.5 fails min 5.
    if (value == null) return false
    return when (value) {
        is String -> value.length >= min
        is Collection<*> -> value.size >= min
        is Array<*> -> value.size >= min
        is Number -> value.toDouble() >= min
        else -> true
    }
}

private fun matchesNativeFormMaxConstraint(value: Any?, max: Int): Boolean {
    if (value == null) return false
    return when (value) {
        is String -> value.length <= max
        is Collection<*> -> value.size <= max
        is Array<*> -> value.size <= max
        is Number -> value.toDouble() <= max
        else -> true
    }
}

private fun matchesNativeFormLengthConstraint(value: Any?, len: Int): Boolean {
    if (value == null) return false
    return when (value) {
        is String -> value.length == len
        is Collection<*> -> value.size == len
        is Array<*> -> value.size == len
        is Number -> value.toDouble() == len.toDouble()
        else -> true
    }
}

private fun formatValidateMessage(
    template: String,
    label: String,
    min: Int? = null,
): String {
    // Every %s becomes the label, and every %d becomes min or is removed when min is null. For
    // example, "%s must be at least %d" with "Age" and 18 gives "Age must be at least 18".
    return template
        .replace("%s", label)
        .replace("%d", min?.toString() ?: "")
}

// Walks dotted names and [index] segments through maps, lists and arrays.
private fun resolvePathValue(model: Any?, path: String): Any? {
    var current: Any? = model
    NativeFormPathTokenRegex.findAll(path).forEach { match ->
        val nameToken = match.groups[1]?.value
        val indexToken = match.groups[2]?.value
        // Names descend only through maps, and indexes only through lists and arrays. A mismatch
        // gives null, and every later token then also yields null.
        current = when {
            nameToken != null -> when (val value = current) {
                is Map<*, *> -> value[nameToken]
                else -> null
            }

            indexToken != null -> {
                // An index too large for Int makes toIntOrNull return null, so that token is
                // skipped and the current value is kept. An index out of range gives null through
                // getOrNull.
                val index = indexToken.toIntOrNull() ?: return@forEach
                when (val value = current) {
                    is List<*> -> value.getOrNull(index)
                    is Array<*> -> value.getOrNull(index)
                    else -> null
                }
            }

            else -> current
        }
    }
    return current
}
