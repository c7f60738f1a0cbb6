/*
 * Private helpers for one form item: laying out a form's items, clearing an item's validation
 * state, reporting auto label widths to a shared form context, and validating the item's value.
 * Validation reads rules, value, path, label, messages and the first-error flag from State holders
 * when it runs, so a suspended call uses their latest values. It writes status and feedback into
 * the same two MutableStates that clearing resets to null.
 */
package xyz.valmevex.compose.nativeui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Inline forms wrap their items in a flow row; otherwise items are stacked in a column.
@Composable
private fun nativeFormBody(isInline: Boolean, modifier: Modifier, content: @Composable () -> Unit) {
    if (isInline) {
        FlowRow(
            modifier = modifier,
            horizontalArrangement = Arrangement.spacedBy(18.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            content()
        }
    } else {
        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.Top,
        ) {
            content()
        }
    }
}

/**
 * Sets both item states to null, which is the same no-status, no-message outcome that validation
 * writes when nothing fails.
 */
private fun clearNativeFormItemValidation(
    itemValidation: MutableState<NativeFormValidationStatus?>,
    itemFeedback: MutableState<String?>,
) {
    itemValidation.value = null
    itemFeedback.value = null
}

// Only auto-width labels report their measured width to the form.
private fun reportNativeFormItemMeasuredLabelWidth(
    labelWidth: NativeFormLabelWidth,
    context: NativeFormContext?,
    labelKey: Any,
    measuredLabelWidth: MutableIntState,
    widthPx: Int = measuredLabelWidth.intValue,
) {
    // widthPx defaults to the stored measurement, and a width of zero or less is never reported. A
    // null context or a null callback makes the call do nothing.
    if (labelWidth == NativeFormLabelWidth.Auto && widthPx > 0) {
        context?.reportLabelWidth?.invoke(labelKey, widthPx)
    }
}

// Runs the rules active for the trigger and stores the resulting status and first message.
private suspend fun validateNativeFormItemNow(
    latestActiveRules: State<List<NativeFormRule>>,
    latestValue: State<Any?>,
    latestPath: State<String>,
    latestLabel: State<String>,
    latestValidateMessages: State<NativeFormValidateMessages>,
    latestFirstError: State<Boolean>,
    itemValidation: MutableState<NativeFormValidationStatus?>,
    itemFeedback: MutableState<String?>,
    trigger: String,
    shouldRuleBeApplied: (NativeFormRule) -> Boolean,
): NativeFormValidationResult {
    val activeRules = filterActiveNativeFormRules(
        rules = latestActiveRules.value,
        trigger = trigger,
        shouldRuleBeApplied = shouldRuleBeApplied,
    )
    // With no active rules, this returns an empty result without touching itemValidation or
    // itemFeedback, so any earlier status stays shown.
    if (activeRules.isEmpty()) {
        return NativeFormValidationResult()
    }
    val result = validateActiveNativeFormRules(
        value = latestValue.value,
        path = latestPath.value,
        label = latestLabel.value,
        activeRules = activeRules,
        validateMessages = latestValidateMessages.value,
        first = latestFirstError.value,
    )
    // Errors take priority over warnings, so one error and two warnings give Error.
    itemValidation.value = when {
        result.errors.isNotEmpty() -> NativeFormValidationStatus.Error
        result.warnings.isNotEmpty() -> NativeFormValidationStatus.Warning
        else -> null
    }
    // The feedback is the first error's message, or else the first warning's message, or null when
    // there are neither.
    itemFeedback.value = result.errors.firstOrNull()?.message
        ?: result.warnings.firstOrNull()?.message
    return result
}
