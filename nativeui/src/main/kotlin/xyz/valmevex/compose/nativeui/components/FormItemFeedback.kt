/*
 * Shows the animated validation message under a form item, and finds and runs the validation rules
 * for a field path. FormItemFeedback picks a colour from the status, then draws either plain text
 * or a caller's renderer. resolveRulesForPath walks a nested rules map, and normalizeRulesNode
 * reduces the node it reaches to a rule list. validateNativeFormRules keeps only the active rules
 * before running them.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import xyz.valmevex.compose.nativeui.theme.NativeThemeDefaults

/**
 * Each match is either a key segment (group 1, a run with no dots or brackets) or a numeric index
 * (group 2), so "user.tags[1]" yields "user", "tags" and "[1]".
 */
private val NativeFormPathTokenRegex = Regex("([^.\\[\\]]+)|\\[(\\d+)\\]")

@Composable
internal fun FormItemFeedback(
    feedback: String?,
    status: NativeFormValidationStatus?,
    metrics: NativeFormItemMetrics,
    textAlign: TextAlign,
    modifier: Modifier = Modifier,
    fillWidth: Boolean = true,
    renderFeedback: (@Composable (feedback: String?, status: NativeFormValidationStatus?) -> Unit)? = null,
) {
    val palette = NativeThemeDefaults.palette
    // Success uses the same muted colour as no status, so only errors and warnings are tinted.
    val color = when (status) {
        null -> palette.textMuted
        NativeFormValidationStatus.Error -> palette.error
        NativeFormValidationStatus.Warning -> palette.warning
        NativeFormValidationStatus.Success -> palette.textMuted
    }
    // A custom renderer counts as feedback even when the text is blank, so it stays visible.
    val hasFeedback = !feedback.isNullOrBlank() || renderFeedback != null
    // The minimum height reserves space even while nothing is shown, so the fields below do not
    // shift when a message appears.
    Box(
        modifier = modifier
            .then(if (fillWidth) Modifier.fillMaxWidth() else Modifier)
            .heightIn(min = metrics.feedbackHeight),
        contentAlignment = Alignment.TopStart,
    ) {
        // The offset -it/5 puts the content a fifth of its height above its place, e.g. -4 px for
        // 20 px tall text.
        AnimatedVisibility(
            visible = hasFeedback,
            enter = fadeIn(tween(300)) + slideInVertically(tween(300)) { -it / 5 },
            exit = fadeOut(tween(200)) + slideOutVertically(tween(200)) { -it / 5 },
        ) {
            if (renderFeedback != null) {
                Box(
                    modifier = Modifier.then(if (fillWidth) Modifier.fillMaxWidth() else Modifier),
                ) {
                    renderFeedback(feedback, status)
                }
            } else {
                // The line height is 1.25 times the font size, e.g. 12 sp gives 15 sp.
                Text(
                    text = feedback.orEmpty(),
                    modifier = Modifier.then(if (fillWidth) Modifier.fillMaxWidth() else Modifier),
                    color = color,
                    fontSize = metrics.feedbackFontSize,
                    lineHeight = (metrics.feedbackFontSize.value * 1.25f).sp,
                    textAlign = textAlign,
                    maxLines = 2,
                )
            }
        }
    }
}

// Looks the path up as a direct key first, then walks its tokens (e.g. "a.b[0]") through nested maps, lists and arrays.
internal fun resolveRulesForPath(
    rules: Map<String, Any?>?,
    path: String?,
): List<NativeFormRule> {
    if (rules == null || path.isNullOrBlank()) return emptyList()

    val directRules = normalizeRulesNode(rules[path])
    // A non-empty direct hit wins, so a flat key "user.tags" takes precedence over the nested
    // walk.
    if (directRules.isNotEmpty()) return directRules

    var current: Any? = rules
    NativeFormPathTokenRegex.findAll(path).forEach { match ->
        val keyToken = match.groups[1]?.value
        val indexToken = match.groups[2]?.value
        // After a missed step, current stays null and the result is empty; e.g. {"user": {"tags":
        // [a, b]}} with "user.tags[1]" ends at b.
        current = when {
            keyToken != null -> (current as? Map<*, *>)?.get(keyToken)
            indexToken != null -> when (val container = current) {
                is List<*> -> container.getOrNull(indexToken.toIntOrNull() ?: return@forEach)
                is Array<*> -> container.getOrNull(indexToken.toIntOrNull() ?: return@forEach)
                else -> null
            }
            else -> current
        }
    }
    return normalizeRulesNode(current)
}

private fun normalizeRulesNode(node: Any?): List<NativeFormRule> {
    // Lists and arrays keep only their rule elements, and any other node, such as an intermediate
    // map, gives no rules.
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
    validateMessages: NativeFormValidateMessages = NativeFormValidateMessages(),
    trigger: String? = null,
    first: Boolean = false,
    shouldRuleBeApplied: ((NativeFormRule) -> Boolean)? = null,
): NativeFormValidationResult {
    // Both early returns give an empty result without running any rule; trigger and
    // shouldRuleBeApplied go only to the filter.
    if (rules.isEmpty()) return NativeFormValidationResult()
    val activeRules = filterActiveNativeFormRules(rules, trigger, shouldRuleBeApplied)
    if (activeRules.isEmpty()) return NativeFormValidationResult()
    return validateActiveNativeFormRules(
        value = value,
        path = path,
        label = label,
        activeRules = activeRules,
        validateMessages = validateMessages,
        first = first,
    )
}
