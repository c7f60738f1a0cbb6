/*
 * Renders animated validation feedback under a form item and finds, filters and runs the
 * validation rules for a field path. FormItemFeedback picks a text color from the validation
 * status and slides the feedback in and out, handing the actual drawing to feedbackContent.
 * resolveRulesForPath looks a path up in a rules map, first as a flat key and then by walking
 * nested containers. normalizeRulesNode turns whatever that lookup finds into a rule list.
 * validateNativeFormRules keeps only the rules that pass the trigger check and the optional
 * predicate, then passes them to validateActiveNativeFormRules.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

// Splits a rule path such as "a.b[0].c" into name tokens (group 1) and index tokens (group 2).
private val NativeFormPathTokenRegex = Regex("""([^.\[\]]+)|\[(\d+)\]""")

@Composable
private fun FormItemFeedback(
    feedback: String?,
    status: NativeFormValidationStatus?,
    metrics: NativeFormItemMetrics,
    textAlign: TextAlign,
    modifier: Modifier = Modifier,
    fillWidth: Boolean = true,
    renderFeedback: (@Composable (feedback: String?, status: NativeFormValidationStatus?) -> Unit)?,
) {
    val palette = NativeThemeDefaults.palette
    val color =
        when (status) {
            NativeFormValidationStatus.ERROR -> palette.error
            NativeFormValidationStatus.WARNING -> palette.warning
            NativeFormValidationStatus.VALIDATING -> palette.textMuted
            null -> palette.textMuted
        }
    // A custom renderer counts as feedback even when the message is blank, so it stays visible.
    val hasFeedback = !feedback.isNullOrBlank() || renderFeedback != null
    Box(
        modifier =
            modifier
                .then(if (fillWidth) Modifier.fillMaxWidth() else Modifier)
                .heightIn(min = metrics.feedbackHeight),
    ) {
        // The slide offset equals the content's full height, so it enters from below in 300 ms and
        // leaves downward in 200 ms.
        AnimatedVisibility(
            visible = hasFeedback,
            enter =
                fadeIn(animationSpec = tween(durationMillis = 300)) +
                    slideInVertically(animationSpec = tween(durationMillis = 300)) { it },
            exit =
                fadeOut(animationSpec = tween(durationMillis = 200)) +
                    slideOutVertically(animationSpec = tween(durationMillis = 200)) { it },
        ) {
            feedbackContent(
                scope = this,
                fillWidth = fillWidth,
                renderFeedback = renderFeedback,
                feedback = feedback,
                status = status,
                metrics = metrics,
                color = color,
                textAlign = textAlign,
            )
        }
    }
}

// Looks up rules by the exact path first, then by walking nested maps, lists and arrays token by token.
private fun resolveRulesForPath(
    rules: Map<String, Any>?,
    path: String?,
): List<NativeFormRule> {
    if (rules == null || path.isNullOrBlank()) return emptyList()
    // An exact flat key such as "a.b[0].c" takes priority over the nested walk.
    val direct = normalizeRulesNode(rules[path])
    if (direct.isNotEmpty()) return direct
    var current: Any? = rules
    // For "user.tags[1]" the tokens are the names "user" and "tags" and then the index 1, so the
    // walk reads rules["user"]["tags"][1].
    for (match in NativeFormPathTokenRegex.findAll(path)) {
        val nameToken = match.groups[1]?.value
        val indexToken = match.groups[2]?.value
        current =
            when {
                // If a name token meets anything other than a map, current becomes null and stays
                // null for the rest of the walk.
                nameToken != null -> (current as? Map<*, *>)?.get(nameToken)
                indexToken != null -> {
                    // The regex only allows digits, so toIntOrNull fails only on overflow;
                    // continue then skips that token and leaves current unchanged.
                    when (current) {
                        is List<*> -> current.getOrNull(indexToken.toIntOrNull() ?: continue)
                        is Array<*> -> current.getOrNull(indexToken.toIntOrNull() ?: continue)
                        else -> null
                    }
                }

                else -> current
            }
    }
    return normalizeRulesNode(current)
}

private fun normalizeRulesNode(node: Any?): List<NativeFormRule> {
    // A single rule is wrapped in a list, and lists or arrays keep only their rule entries. Any
    // other node, such as a map left at the end of the walk, yields no rules.
    return when (node) {
        null -> emptyList()
        is NativeFormRule -> listOf(node)
        is List<*> -> node.filterIsInstance<NativeFormRule>()
        is Array<*> -> node.filterIsInstance<NativeFormRule>()
        else -> emptyList()
    }
}

suspend fun validateNativeFormRules(
    value: Any?,
    path: String?,
    label: String?,
    rules: List<NativeFormRule>,
    validateMessages: NativeFormValidateMessages,
    trigger: String?,
    first: Boolean,
    shouldRuleBeApplied: ((rule: NativeFormRule) -> Boolean)?,
): NativeFormValidationResult {
    if (rules.isEmpty()) {
        return NativeFormValidationResult()
    }
    // The trigger check runs first, then the caller's predicate. A null predicate accepts every
    // rule.
    val activeRules = filterActiveNativeFormRules(rules, trigger, shouldRuleBeApplied)
    if (activeRules.isEmpty()) {
        return NativeFormValidationResult()
    }
    return validateActiveNativeFormRules(
        value = value,
        path = path,
        label = label,
        activeRules = activeRules,
        validateMessages = validateMessages,
        first = first,
    )
}

private fun filterActiveNativeFormRules(
    rules: List<NativeFormRule>,
    trigger: String?,
    shouldRuleBeApplied: ((rule: NativeFormRule) -> Boolean)?,
): List<NativeFormRule> {
    val appliedRules = rules.filter { shouldApplyNativeFormRule(it, trigger) }
    return appliedRules.filter { shouldRuleBeApplied?.invoke(it) ?: true }
}
