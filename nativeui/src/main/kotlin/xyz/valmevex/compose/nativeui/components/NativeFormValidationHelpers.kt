/*
 * Validates form values: it runs item validations concurrently and merges their errors and
 * warnings, picks the rules that apply to a trigger, checks error-level rules before warning-level
 * ones, and turns rule outcomes into `NativeFormValidationError` values. The type, emptiness, size
 * and message helpers are small checks that rule validation can use. `resolvePathValue` reads a
 * field out of a nested model from a path string.
 */
package xyz.valmevex.compose.nativeui.components

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/**
 * Each match is either a run of characters other than dots and brackets (group 1) or bracketed
 * digits (group 2), so "a.b[0]" yields the tokens a, b and 0.
 */
private val NativeFormPathTokenRegex = Regex("([^.\\[\\]]+)|\\[(\\d+)\\]")

suspend fun validateNativeFormItemsConcurrently(
    validations: List<suspend () -> NativeFormValidationResult>,
): NativeFormValidationResult {
    if (validations.isEmpty()) {
        return NativeFormValidationResult()
    }

    // `coroutineScope` returns only after every async has finished, and `awaitAll` keeps input
    // order. If one validation throws, the others are cancelled and the exception propagates.
    val results = coroutineScope {
        validations
            .map { validation -> async { validation() } }
            .awaitAll()
    }
    val errors = results.flatMap { result -> result.errors }
    val warnings = results.flatMap { result -> result.warnings }
    return NativeFormValidationResult(errors = errors, warnings = warnings)
}

internal fun filterActiveNativeFormRules(
    rules: List<NativeFormRule>,
    trigger: String?,
    shouldRuleBeApplied: ((NativeFormRule) -> Boolean)?,
): List<NativeFormRule> {
    // A rule is kept only if it matches the trigger and also passes the optional predicate; a null
    // predicate keeps every trigger-matched rule.
    return rules
        .filter { rule -> shouldApplyNativeFormRule(rule, trigger) }
        .filter { rule -> shouldRuleBeApplied?.invoke(rule) ?: true }
}

internal suspend fun validateActiveNativeFormRules(
    value: Any?,
    path: String?,
    label: String?,
    activeRules: List<NativeFormRule>,
    validateMessages: NativeFormValidateMessages,
    first: Boolean,
): NativeFormValidationResult {
    val errors = mutableListOf<NativeFormValidationError>()
    val warnings = mutableListOf<NativeFormValidationError>()
    errors += validateRuleGroup(
        first = first,
        value = value,
        label = label,
        path = path,
        messages = validateMessages,
        rules = activeRules.filter { rule -> rule.level != NativeFormRuleLevel.Warning },
    )
    // Warning rules only run when no error-level rule failed.
    if (errors.isEmpty()) {
        warnings += validateRuleGroup(
            first = first,
            value = value,
            label = label,
            path = path,
            messages = validateMessages,
            rules = activeRules.filter { rule -> rule.level == NativeFormRuleLevel.Warning },
        )
    }
    // An error result never carries warnings; warnings are reported only when no error-level rule
    // failed.
    return when {
        errors.isNotEmpty() -> NativeFormValidationResult(errors = errors)
        else -> NativeFormValidationResult(warnings = warnings)
    }
}

private fun shouldApplyNativeFormRule(
    rule: NativeFormRule,
    trigger: String?,
): Boolean {
    // With no trigger, every rule applies. With a trigger, a rule that lists no triggers is
    // skipped, so a rule triggered only on "change" is skipped for "blur".
    if (trigger == null) {
        return true
    }
    if (rule.trigger.isEmpty()) {
        return false
    }
    return rule.trigger.contains(trigger)
}

internal fun createValidationError(
    path: String?,
    label: String?,
    rule: NativeFormRule,
    fallbackMessage: String,
): NativeFormValidationError {
    // Precedence is the rule's fixed message, then its rendered message, then the caller's
    // fallback.
    val message = rule.message ?: rule.renderMessage?.invoke() ?: fallbackMessage
    return NativeFormValidationError(
        path = path,
        label = label,
        message = message,
        level = rule.level,
        ruleKey = rule.key,
    )
}

internal fun normalizeValidationResult(
    result: Any?,
    path: String?,
    label: String?,
    rule: NativeFormRule,
    fallbackMessage: String,
): NativeFormValidationError? {
    // Null, `Unit` and true mean the rule passed. False uses the rule's message chain, a String is
    // itself the message, a `Throwable` supplies its own message, and a returned error passes
    // through unchanged; any other type counts as a pass.
    return when (result) {
        null, Unit, true -> null
        false -> createValidationError(path, label, rule, fallbackMessage)
        is String -> NativeFormValidationError(path, label, result, rule.level, rule.key)
        is Throwable -> NativeFormValidationError(
            path = path,
            label = label,
            message = result.message ?: fallbackMessage,
            level = rule.level,
            ruleKey = rule.key,
        )

        is NativeFormValidationError -> result
        else -> null
    }
}

/**
 * Whitespace-only strings count as empty. Any other non-null value that is not a collection or
 * array counts as empty when the declared type is "array".
 */
internal fun isEmptyValue(value: Any?, declaredType: String?): Boolean {
    return when (value) {
        null -> true
        is String -> value.isBlank()
        is Collection<*> -> value.isEmpty()
        is Array<*> -> value.isEmpty()
        else -> declaredType == "array" && value !is Collection<*> && value !is Array<*>
    }
}

/**
 * Null passes every type check. "number" also accepts numeric strings such as "3.5", and unknown
 * type names always pass.
 */
internal fun matchesDeclaredType(value: Any?, declaredType: String): Boolean {
    if (value == null) {
        return true
    }

    return when (declaredType.lowercase()) {
        "string" -> value is String
        "number" -> value is Number || value is String && value.toDoubleOrNull() != null
        "boolean" -> value is Boolean
        "array" -> value is Collection<*> || value is Array<*>
        else -> true
    }
}

/**
 * Strings and collections are measured by length, and numbers by value. Null fails, and any other
 * type passes, so "abc" meets min 3. The max and length checks below follow the same scheme.
 */
internal fun matchesMinConstraint(value: Any?, min: Int): Boolean {
    return when (value) {
        null -> false
        is String -> value.length >= min
        is Collection<*> -> value.size >= min
        is Array<*> -> value.size >= min
        is Number -> value.toDouble() >= min.toDouble()
        else -> true
    }
}

internal fun matchesNativeFormMaxConstraint(value: Any?, max: Int): Boolean {
    return when (value) {
        null -> false
        is String -> value.length <= max
        is Collection<*> -> value.size <= max
        is Array<*> -> value.size <= max
        is Number -> value.toDouble() <= max.toDouble()
        else -> true
    }
}

internal fun matchesNativeFormLengthConstraint(value: Any?, len: Int): Boolean {
    return when (value) {
        null -> false
        is String -> value.length == len
        is Collection<*> -> value.size == len
        is Array<*> -> value.size == len
        is Number -> value.toDouble() == len.toDouble()
        else -> true
    }
}

/**
 * Every %s becomes the label, and every %d becomes min or nothing, so "%s needs %d" with "Name"
 * and 3 gives "Name needs 3".
 */
internal fun formatValidateMessage(
    template: String,
    label: String,
    min: Int? = null,
): String {
    return template
        .replace("%s", label)
        .replace("%d", min?.toString().orEmpty())
}

// Walks a path such as "a.b[0]" through nested maps, lists and arrays.
internal fun resolvePathValue(
    model: Any?,
    path: String,
): Any? {
    // A name token reads a map key, and an index token reads a list or array element. Any mismatch
    // gives null, which later tokens keep, so { a: { b: [x] } } with "a.b[0]" gives x.
    var current = model
    NativeFormPathTokenRegex.findAll(path).forEach { match ->
        val nameToken = match.groups[1]?.value
        val indexToken = match.groups[2]?.value
        current = when {
            nameToken != null -> (current as? Map<*, *>)?.get(nameToken)

            indexToken != null -> {
                // An index that overflows Int skips its token, leaving the current value
                // unchanged.
                val index = indexToken.toIntOrNull() ?: return@forEach
                when (val currentValue = current) {
                    is List<*> -> currentValue.getOrNull(index)
                    is Array<*> -> currentValue.getOrNull(index)
                    else -> null
                }
            }

            else -> return@forEach
        }
    }
    return current
}
